/*
 * Glide bitmap transformation that crops the loaded image to a square the size of the shorter
 * output side. It keeps only the pixels where a mask drawable is opaque. The mask bitmap is
 * fetched once per instance from MaskCache, and resId alone identifies the transformation for
 * equality, hashing and the disk cache key.
 */
package com.allatra.ui.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideMaskTransformation extends BitmapTransformation {

    /**
     * ID_BYTES and resId are the inputs to the disk cache key.
     */
    private static final String ID = "com.allatra.libui.utils.GlideMaskTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);
    private final Paint paint = new Paint();
    private final Bitmap mask_src;
    private final int resId;

    public GlideMaskTransformation(int resId) {
        this.resId = resId;
        this.mask_src = MaskCache.getInstance().get(resId);
        // DST_IN keeps what is already on the canvas, scaled by the mask's alpha, so transparent
        // areas of the mask become transparent in the result.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // For a 200x100 output, minSize is 100, x is (100-200)/2 = -50 and y is 0. The image is
        // therefore drawn shifted left by 50, so the middle 100 columns of a 200-wide image fall
        // inside the square.
        int minSize = (outWidth > outHeight) ? outHeight : outWidth;
        int x = (outWidth > outHeight) ? (outHeight - outWidth) / 2 : 0;
        int y = (outWidth < outHeight) ? (outWidth - outHeight) / 2 : 0;

        // The mask is stretched to fill the square, without filtering.
        Bitmap mask = Bitmap.createScaledBitmap(mask_src, minSize, minSize, false);
        Bitmap result = Bitmap.createBitmap(minSize, minSize, Bitmap.Config.ARGB_8888);

        Canvas mCanvas = new Canvas(result);
        // The image must be drawn first so that the mask's DST_IN pass has a destination to cut.
        mCanvas.drawBitmap(toTransform, x, y, null);
        mCanvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * equals, hashCode and updateDiskCacheKey include resId and must stay consistent with each
     * other for Glide's cache lookups.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof GlideMaskTransformation && ((GlideMaskTransformation) o).resId == resId;
    }

    @Override
    public int hashCode() {
        return -416978806 + 31 * resId;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The ID bytes are followed by resId as decimal text (42 gives "42"), encoded with the
        // CHARSET inherited through Glide's Key interface.
        messageDigest.update(ID_BYTES);
        messageDigest.update(Integer.toString(resId).getBytes(CHARSET));
    }
}
