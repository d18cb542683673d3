/*
 * Turns a bitmap into a PNG byte array held in memory.
 */
package com.allatra.commons.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class MediaUtils {
    /**
     * The bitmap as PNG bytes.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }
}
