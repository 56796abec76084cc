// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), which is not served:
// the WebDAV client interface with the members the app calls.
package com.thegrizzlylabs.sardineandroid;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public interface Sardine {

    void setCredentials(String username, String password);

    /** PROPFIND depth 1: the folder itself and its members. */
    List<DavResource> list(String url) throws IOException;

    InputStream get(String url) throws IOException;

    void put(String url, File localFile, String contentType) throws IOException;

    void delete(String url) throws IOException;

    /** MKCOL */
    void createDirectory(String url) throws IOException;

    /** True when the resource is there, false on 404; other failures throw. */
    boolean exists(String url) throws IOException;
}
