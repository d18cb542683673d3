/*
 * String constants for the two sources isSourceAvailable recognises, with @StringDef letting lint
 * restrict annotated strings to them.
 */
package com.allatra.image

import androidx.annotation.StringDef

@StringDef(
    SourceType.SourceTypeCamera,
    SourceType.SourceTypeGallery
)
@Retention(AnnotationRetention.SOURCE)
annotation class SourceType {
    companion object {
        const val SourceTypeCamera = "Camera"
        const val SourceTypeGallery = "PhotoLibrary"
    }
}
