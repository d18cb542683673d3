/*
 * Process-wide cache of mask bitmaps decoded from drawable resources, keyed by resource id.
 * Entries are soft references, so the garbage collector may drop a bitmap under memory pressure,
 * and the next get then decodes it again.
 */
package com.allatra.ui.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;

import com.allatra.commons.CommonsCoreKt;

import java.lang.ref.SoftReference;

public class MaskCache {

    private static MaskCache INSTANCE;
    private SparseArray<SoftReference<Bitmap>> maskCache;

    private MaskCache() {
        maskCache = new SparseArray<>();
    }

    public static MaskCache getInstance() {
        // The single instance is created on the first call.
        if (INSTANCE == null) {
            INSTANCE = new MaskCache();
        }
        return INSTANCE;
    }

    public Bitmap get(int resId) {
        if (maskCache.get(resId) != null) {
            Bitmap maskBitmap = maskCache.get(resId).get();
            if (maskBitmap != null) {
                return maskBitmap;
            }
        }
        // Reached on a first request or after the soft reference was cleared; the new bitmap
        // replaces the old entry.
        Bitmap maskBitmap = BitmapFactory.decodeResource(CommonsCoreKt.getAppContext().getResources(), resId);
        maskCache.put(resId, new SoftReference<>(maskBitmap));
        return maskBitmap;
    }
}
