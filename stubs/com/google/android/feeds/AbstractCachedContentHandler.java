/* Stand-in for the "feeds" part of libs-for-android (no registry serves it): only the members the project calls.
   A content handler that answers from local content while its timestamp is younger than the threshold, and
   otherwise fetches the remote content and stamps it with the time of the fetch. */
package com.google.android.feeds;

import android.os.Bundle;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

public abstract class AbstractCachedContentHandler extends ContentHandler {

    private final long mLoadAlwaysTimeThreshold;

    protected AbstractCachedContentHandler(long loadAlwaysTimeThreshold, Bundle loadAlwaysLocalMetadata) {
        mLoadAlwaysTimeThreshold = loadAlwaysTimeThreshold;
    }

    /** The time the content was stored, 0 when it never was, and a negative value to force a fetch. */
    protected abstract long getTimestamp(URLConnection connection);

    protected abstract void setTimestamp(URLConnection connection, long timestamp);

    protected abstract Object getLocalContent(URLConnection connection) throws IOException;

    protected abstract Object getRemoteContent(URLConnection connection) throws IOException;

    @Override
    public Object getContent(URLConnection connection) throws IOException {
        long timestamp = getTimestamp(connection);
        long now = System.currentTimeMillis();
        if (timestamp > 0 && now - timestamp < mLoadAlwaysTimeThreshold) {
            return getLocalContent(connection);
        }
        Object content = getRemoteContent(connection);
        setTimestamp(connection, now);
        return content;
    }
}
