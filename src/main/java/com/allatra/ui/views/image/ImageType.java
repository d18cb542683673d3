/*
 * Values for ImageResource.imageType, checked only by lint; ImageData asks the resource for its
 * type when this field is empty.
 */
package com.allatra.ui.views.image;

import androidx.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@StringDef({ImageType.ImageTypeRaster, ImageType.ImageTypeUndefined, ImageType.ImageTypeBin})
public @interface ImageType {
    String ImageTypeRaster = "raster";
    String ImageTypeUndefined = "";
    String ImageTypeBin = "bin";
}
