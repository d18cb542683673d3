/*
 * Holds the single platform view for the current ImageResource. A CommandBatch becomes an SvgView
 * drawn by its renderer with the optional colour replacer; a GeneratedBitmap becomes an ImageView
 * stretched with FIT_XY. getView returns whichever exists, or null after clear.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.widget.ImageView;

public class ImageViewWrapper {
    private ImageView image;
    private SvgView svg;
    private Context context;
    private ImageResource resource;

    public ImageViewWrapper(Context context) {
        this.context = context;
    }

    /**
     * Any resource that is not a CommandBatch is cast to GeneratedBitmap, so another ImageResource
     * type throws ClassCastException.
     */
    public void setResource(ImageResource resource, ColorReplacer replacer) {
        clear();
        this.resource = resource;
        if (resource instanceof CommandBatch) {
            svg = new SvgView(context, ((CommandBatch)resource).createRenderer(replacer));
        } else {
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageResourceLoader.GeneratedBitmap bitmapHolder = (ImageResourceLoader.GeneratedBitmap) resource;
            image.setImageBitmap(bitmapHolder.BITMAP);
        }
    }

    public android.view.View getView() {
        if (image != null)
            return image;
        return svg;
    }

    /**
     * Only drops references; detaching the old view from its parent is left to the caller.
     */
    public void clear() {
        svg = null;
        image = null;
        resource = null;
    }

    public ImageResource getResource() {
        return resource;
    }
}
