/*
 * Runs WebActivity against a local HTTP server that answers every path with a page titled after
 * that path. Robolectric's WebView does not load pages, so pageLoaded stands in for the engine
 * after each load: it pushes a history entry, fetches the page and hands its title to the
 * activity's WebChromeClient. The test then checks the title bar and how the back key first walks
 * history and then finishes.
 */
package me.zhouzhuo810.accountbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import me.zhouzhuo810.accountbook.ui.act.WebActivity;
import me.zhouzhuo810.magpiex.ui.widget.TitleBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * J21: WebActivity is started by an intent with the extra "url" (nothing in the app opens it).
 * Robolectric's WebView does not fetch pages, so the test plays the web engine: it fetches each
 * page from a server on 127.0.0.1 and reports its title the way a WebView does.
 */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private HttpServer server;
    private String base;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash names the page: "/a" gives "a" and the title
            // "Page a".
            String name = exchange.getRequestURI().getPath().substring(1);
            byte[] body = ("<html><head><title>Page " + name + "</title></head><body><a href=\"b\">b</a></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // Body length is known up front, so it is sent as a fixed content length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** What a WebView does with a loaded page: history entry, then its title. */
    private static void pageLoaded(WebView webView) throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        // The history entry comes first, so goBack has something to return to once two pages have
        // loaded.
        shadowOf(webView).pushEntryToHistory(url);
        try (InputStream in = new URL(url).openStream()) {
            // The "\A" delimiter makes a single next() call read the whole body.
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            // 7 is the length of "<title>", so the substring starts just after that tag.
            String title = html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
            // Calls the client the activity installed, just as a real WebView reports a received
            // title.
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
        }
    }

    @Test
    public void showsThePageTitleAndWalksBackThroughHistory() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", base + "a");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView webView = web.findViewById(R.id.web_view);
        TitleBar titleBar = web.findViewById(R.id.title_bar);
        // The activity loads the url from its "url" extra when it is set up.
        assertEquals(base + "a", shadowOf(webView).getLastLoadedUrl());
        pageLoaded(webView);
        assertEquals("Page a", titleBar.getTvTitle().getText().toString());

        webView.loadUrl(base + "b");
        pageLoaded(webView);
        assertEquals("Page b", titleBar.getTvTitle().getText().toString());

        ShadowWebView shadow = shadowOf(webView);
        // With a and b in history, the first back press goes back once and keeps the activity
        // open.
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // With no page left to go back to, the second press finishes the activity.
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }
}
