/*
 * Lint-checked string names for image source kinds. ResourceImageView.setResource switches on
 * them: raster loads through Glide, bin loads a command batch, and undefined starts nothing.
 */
package com.allatra.libui.views.image;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({
        ImageType.ImageTypeUndefined, ImageType.ImageTypeRaster, ImageType.ImageTypeBin
})
@Retention(RetentionPolicy.SOURCE)
public @interface ImageType {
    String ImageTypeUndefined = "";
    String ImageTypeRaster = "raster";
    String ImageTypeBin = "bin";
}
