// Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), which is not served:
// one entry of a PROPFIND answer.
package com.thegrizzlylabs.sardineandroid;

import java.net.URI;
import java.util.Date;

public class DavResource {

    private final URI href;
    private final String displayName;
    private final Date modified;
    private final boolean directory;

    public DavResource(String href, String displayName, Date modified, boolean directory) {
        this.href = URI.create(href);
        this.displayName = displayName;
        this.modified = modified;
        this.directory = directory;
    }

    /** The decoded path of the href, e.g. "/AccountBook/a.json". */
    public String getPath() {
        return href.getPath();
    }

    public String getDisplayName() {
        return displayName;
    }

    public Date getModified() {
        return modified;
    }

    /**
     * Returns the flag the constructor got, while sardine-android decides it from the resource's
     * content type.
     */
    public boolean isDirectory() {
        return directory;
    }
}
