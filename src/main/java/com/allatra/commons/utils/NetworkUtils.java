/*
 * Holds network timeouts in milliseconds, numeric error codes shared with the audio players, and a
 * helper that wraps a connection's body stream according to its Content-Encoding. gzip gets a
 * GZIPInputStream, and deflate gets an Inflater chosen by sniffing the first two bytes. Any other
 * or missing encoding returns the raw stream.
 */
package com.allatra.commons.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class NetworkUtils {
    public static final int READ_CHUNK_TIMEOUT = 60 * 1000;//60 s
    public static final int READ_FIRST_CHUNK_TIMEOUT = 60 * 1000;//60 s
    public static final int CONNECTION_TIMEOUT = 90 * 1000;//90 s

    // Errors
    public static final int NETWORK_NO_ERROR = 0;
    /**
     * Codes 1 to 4 describe download failures, while 100 and 101 are passed to NativeAudioPlayer's
     * onPrepared and onFinish.
     */
    public static final int NETWORK_ERROR_UNKNOWN = 1;
    public static final int NETWORK_ERROR_DATA_CORRUPT = 2;
    public static final int NETWORK_ERROR_TIMEOUT = 3;
    public static final int NETWORK_ERROR_NO_CONNECTION = 4;
    public static final int ERROR_MEDIA_INIT_PLAYBACK = 100;
    public static final int ERROR_MEDIA_PLAY = 101;

    public static final boolean monitorNetworkQuality = true;

    public static InputStream getUncompressedInputStream(final URLConnection connection) throws IOException {
        final InputStream inputStream = connection.getInputStream();
        final String encoding = connection.getContentEncoding();

        // Calling equalsIgnoreCase on the constant makes a null encoding simply fail both checks.
        if ("gzip".equalsIgnoreCase(encoding)) {
            return new GZIPInputStream(inputStream);
        } else if ("deflate".equalsIgnoreCase(encoding)) {
            // Servers send deflate either zlib-wrapped or raw. A zlib header is a deflate method byte
            // and a flag byte that make a multiple of 31; without one, nowrap reads raw data.
            final BufferedInputStream buffered = new BufferedInputStream(inputStream);
            // mark(2) lets reset put back the two peeked bytes, so the inflater still reads the
            // zlib header when there is one.
            buffered.mark(2);
            final int method = buffered.read();
            final int flags = buffered.read();
            buffered.reset();
            // For example 0x78 0x9C has low nibble 8 and 30876 = 31 × 996, so it counts as zlib; a
            // read of -1 at end of stream fails the check and is treated as raw.
            final boolean zlib = (method & 0x0f) == 8 && flags >= 0 && ((method << 8) | flags) % 31 == 0;
            // Inflater's nowrap argument is true for raw data, hence the negation.
            final Inflater inflater = new Inflater(!zlib);
            return new InflaterInputStream(buffered, inflater);
        } else {
            return inputStream;
        }
    }
}
