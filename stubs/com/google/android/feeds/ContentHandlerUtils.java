/* Stand-in for the "feeds" part of libs-for-android: see AbstractCachedContentHandler. */
package com.google.android.feeds;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public final class ContentHandlerUtils {

    private ContentHandlerUtils() {
    }

    /** The connection's body as text, in the charset that its content type names (UTF-8 when none). */
    public static String toString(URLConnection connection) throws IOException {
        Charset charset = StandardCharsets.UTF_8;
        String type = connection.getContentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = Charset.forName(part.substring(8).trim());
                }
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), charset);
        }
    }
}
