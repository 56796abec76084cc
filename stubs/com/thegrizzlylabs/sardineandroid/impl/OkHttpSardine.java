// Stand-in for sardine-android's OkHttpSardine (com.thegrizzlylabs.sardineandroid.impl), which is
// not served: a small WebDAV client over OkHttp (PROPFIND, MKCOL, PUT, GET, DELETE) with basic auth.
package com.thegrizzlylabs.sardineandroid.impl;

import android.util.Xml;

import com.thegrizzlylabs.sardineandroid.DavResource;
import com.thegrizzlylabs.sardineandroid.Sardine;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OkHttpSardine implements Sardine {

    private static final String DAV = "DAV:";
    private static final String PROPFIND_BODY = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
            + "<D:propfind xmlns:D=\"DAV:\"><D:allprop/></D:propfind>";

    private final OkHttpClient client = new OkHttpClient();
    private String authorization;

    @Override
    public void setCredentials(String username, String password) {
        // Here this Basic header is sent with every request up front, while sardine-android's
        // two-argument setCredentials answers 401 challenges through an OkHttp authenticator.
        authorization = Credentials.basic(username == null ? "" : username, password == null ? "" : password);
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) {
            builder.header("Authorization", authorization);
        }
        return builder;
    }

    /** The response of a successful request, or of a 404 when notFoundOk; any other answer throws. */
    private Response execute(Request request, boolean notFoundOk) throws IOException {
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful() && !(notFoundOk && response.code() == HttpURLConnection.HTTP_NOT_FOUND)) {
            response.close();
            throw new IOException("Unexpected response (" + response.code() + " " + response.message() + ")");
        }
        return response;
    }

    private void executeAndClose(Request request) throws IOException {
        execute(request, false).close();
    }

    @Override
    public List<DavResource> list(String url) throws IOException {
        Request request = request(url).header("Depth", "1")
                .method("PROPFIND", RequestBody.create(MediaType.parse("text/xml; charset=utf-8"), PROPFIND_BODY))
                .build();
        try (Response response = execute(request, false)) {
            return parseMultistatus(response.body().byteStream());
        }
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = execute(request(url).get().build(), false);
        return response.body().byteStream();
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        executeAndClose(request(url).put(RequestBody.create(MediaType.parse(contentType), localFile)).build());
    }

    @Override
    public void delete(String url) throws IOException {
        executeAndClose(request(url).delete().build());
    }

    @Override
    public void createDirectory(String url) throws IOException {
        executeAndClose(request(url).method("MKCOL", null).build());
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response response = execute(request(url).header("Depth", "0").method("PROPFIND", null).build(), true)) {
            return response.code() != HttpURLConnection.HTTP_NOT_FOUND;
        }
    }

    /**
     * Only href, displayname, getlastmodified and a collection resourcetype are read, so the
     * content type, length and custom properties that sardine-android's resources carry are
     * dropped.
     */
    private static List<DavResource> parseMultistatus(InputStream in) throws IOException {
        List<DavResource> resources = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            String href = null;
            String displayName = null;
            String modified = null;
            boolean collection = false;
            StringBuilder text = new StringBuilder();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && DAV.equals(parser.getNamespace())) {
                    text.setLength(0);
                    if ("response".equals(parser.getName())) {
                        href = null;
                        displayName = null;
                        modified = null;
                        collection = false;
                    } else if ("collection".equals(parser.getName())) {
                        collection = true;
                    }
                } else if (event == XmlPullParser.TEXT) {
                    text.append(parser.getText());
                } else if (event == XmlPullParser.END_TAG && DAV.equals(parser.getNamespace())) {
                    String name = parser.getName();
                    if ("href".equals(name)) {
                        href = text.toString().trim();
                    } else if ("displayname".equals(name)) {
                        displayName = text.toString();
                    } else if ("getlastmodified".equals(name)) {
                        modified = text.toString().trim();
                    } else if ("response".equals(name) && href != null) {
                        resources.add(new DavResource(href, displayName, parseDate(modified), collection));
                    }
                    text.setLength(0);
                }
            }
        } catch (XmlPullParserException e) {
            throw new IOException(e);
        }
        return resources;
    }

    private static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        // Only the RFC 1123 pattern is tried here and anything else gives null, whereas
        // sardine-android's date parsing tries several formats.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(value);
        } catch (ParseException e) {
            return null;
        }
    }
}
