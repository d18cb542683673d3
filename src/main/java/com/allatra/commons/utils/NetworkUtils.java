package com.allatra.commons.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class NetworkUtils {
    /**
     * All timeouts are in milliseconds.
     */
    public static final int READ_CHUNK_TIMEOUT = 60 * 1000;//60 s
    public static final int READ_FIRST_CHUNK_TIMEOUT = 60 * 1000;//60 s
    public static final int CONNECTION_TIMEOUT = (int) (90 * 1000);//90 s

    // Errors
    public static final int NETWORK_NO_ERROR = 0;
    public static final int NETWORK_ERROR_UNKNOWN = 1;
    public static final int NETWORK_ERROR_DATA_CORRUPT = 2;
    public static final int NETWORK_ERROR_TIMEOUT = 3;
    public static final int NETWORK_ERROR_NO_CONNECTION = 4;
    /**
     * Media error codes start at 100, apart from the network codes, and are passed to onPrepared
     * and onFinish.
     */
    public static final int ERROR_MEDIA_INIT_PLAYBACK = 100;
    public static final int ERROR_MEDIA_PLAY = 101;

    public static final boolean monitorNetworkQuality = true;

    public static InputStream getUncompressedInputStream(final URLConnection connection) throws IOException {
        final InputStream inputStream = connection.getInputStream();
        final String encoding = connection.getContentEncoding();

        // A missing Content-Encoding is null, fails both checks, and returns the raw stream.
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GZIPInputStream(inputStream);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            // With nowrap set to true, the Inflater expects raw deflate data with no zlib header
            // or checksum.
            final Inflater inflater = new Inflater(true);
            return new InflaterInputStream(inputStream, inflater);
        } else {
            return inputStream;
        }
    }
}
