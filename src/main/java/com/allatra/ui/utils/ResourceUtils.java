/*
 * Loads and preloads images described by ImageResource and hands the result to a callback as a
 * Drawable. The type string from ImageResource.getType selects the path in both load and
 * preloadResource: Glide for "raster" files, or the UI core's batch storage for "bin" files.
 * Helpers map asset file lists to base names, wrap file names as ImageResource objects, turn
 * relative paths into asset URIs and classify file extensions as "bin" or "raster".
 */
package com.allatra.ui.utils;

import static com.bumptech.glide.request.target.Target.SIZE_ORIGINAL;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.URLUtil;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.UICore;
import com.allatra.ui.drawables.vector.CommandBatchDrawable;
import com.allatra.ui.resproviders.ImageResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

import rx.functions.Action1;

import timber.log.Timber;

public class ResourceUtils {
    private static final String JS_EXT = "js";

    /**
     * Maps each non-.js path to its base name, so "img/logo.png" becomes key "logo". When paths
     * share a base name, the later one in the list is kept.
     */
    public static Map<String, String> mapImageResources(List<String> resources) {
        Map<String, String> result = new HashMap<>();
        for (String s : resources) {
            if (!FilenameUtils.isExtension(s, JS_EXT)) {
                String name = FilenameUtils.getBaseName(s);
                result.put(name, s);
            }
        }
        return result;
    }

    public static List<ImageResource> getResourcesByFileNames(String[] filesNames) {
        List<ImageResource> imageResources = new ArrayList<>();
        for (String filesName : filesNames) {
            imageResources.add(new ImageResource(filesName));
        }
        return imageResources;
    }

    public static void load(View view, ImageResource imageResource, Action1<Drawable> onLoadCallback) {
        // A 0x0 size makes the two-argument overload load at the original size.
        load(view, imageResource, new Point(0, 0), onLoadCallback);
    }

    public static void load(View view, ImageResource imageResource, Point size, Action1<Drawable> onLoadCallback) {
        // Nothing is loaded, and the callback is never called, when the resource or its URL is
        // null.
        if (imageResource == null || imageResource.getUrl(view) == null) {
            return;
        }
        // The caller's Point is changed in place. A non-positive width or height sets both to
        // SIZE_ORIGINAL, so Glide loads the image at its original dimensions.
        if (size.x <= 0 || size.y <= 0) {
            size.x = SIZE_ORIGINAL;
            size.y = SIZE_ORIGINAL;
        }
        String type = imageResource.getType(view);
        switch (type) {
            case "raster":
                RequestBuilder<Drawable> requestBuilder = Glide.with(view.getContext())
                        .load(getValidImageUri(imageResource.getUrl(view)))
                        .apply(new RequestOptions()
                                .override(size.x, size.y));
                // Only "circle" adds a mask transformation; any other mask value loads the image
                // unmasked.
                switch (imageResource.mask) {
                    case "circle":
                        requestBuilder.apply(RequestOptions
                                .bitmapTransform(new GlideMaskTransformation(R.drawable.circle_mask)));
                        break;
                }
                // The anonymous target uses the same size as the override and only forwards a
                // successfully loaded drawable to the callback.
                requestBuilder
                        .into(new SimpleTarget(size.x, size.y) {
                            @Override
                            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                onLoadCallback.call(resource);
                            }
                        });
                break;
            case "bin":
                // Binary resources are read through the batch storage, and the loaded command
                // batch is wrapped in a CommandBatchDrawable together with its ImageResource.
                UICore.INSTANCE.getBatchStorage().load(imageResource.getUrl(view), commandBatch -> {
                    CommandBatchDrawable drawable = new CommandBatchDrawable(commandBatch, imageResource);
                    onLoadCallback.call(drawable);
                });
                break;
            default:
                Assertions.fail("Unknown image type %s!", type);
                break;
        }
    }

    /**
     * Warms the caches without a callback. Glide preloads raster images at original size, "bin"
     * files go through batch storage with a callback that ignores the result, and any other type
     * is ignored.
     */
    public static void preloadResource(View view, ImageResource imageResource) {
        if (imageResource == null) {
            return;
        }
        String type = imageResource.getType(view);
        switch (type) {
            case "raster":
                Glide.with(view.getContext())
                        .load(getValidImageUri(imageResource.getUrl(view)))
                        .apply(new RequestOptions()
                                .override(SIZE_ORIGINAL, SIZE_ORIGINAL))
                        .preload();
                break;
            case "bin":
                UICore.INSTANCE.getBatchStorage().load(imageResource.getUrl(view), o -> {
                    // Do nothing
                });
                break;
        }
    }

    public static Uri getValidImageUri(String url) {
        if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url)) {
            return Uri.parse(url);
        } else {
            return Uri.withAppendedPath(Uri.parse("file:///android_asset/"), url);
        }
    }

    public static String getImageTypeByExt(String ext) {
        if (ext == null) {
            return "";
        }
        // Captures the text after the last dot: "photo.JPG" gives "jpg", and "file." gives an
        // empty extension.
        Pattern pattern = Pattern.compile("\\.([^\\.]*)$");
        Matcher matcher = pattern.matcher(ext);
        // matcher.find() runs inside this call and must stay before group(1). When assertTrue
        // returns true, the method returns an empty string.
        if (Assertions.assertTrue(matcher.find(), "Wrong url format! " + ext)) {
            return "";
        }
        ext = matcher.group(1).toLowerCase();
        String type;
        // These are whole-string matches. "bin" becomes "bin" and the listed image extensions
        // become "raster"; anything else, such as "svg", is logged and still treated as raster.
        if (ext.matches("bin")) {
            type = "bin";
        } else if (ext.matches("bmp|png|gif|jpg|jpeg")) {
            type = "raster";
        } else {
            Timber.w("Unsupported file type: %s.", ext);
            type = "raster";
        }
        return type;
    }
}
