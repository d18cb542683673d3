/*
 * Turns image resource descriptions into Drawables: raster files go through Glide, and "bin" files
 * go through the batch storage into a CommandBatchDrawable. load and preloadResource branch on the
 * resource's type string, which getImageTypeByExt derives from the file extension as "bin" or
 * "raster". getValidImageUri turns a relative path into an Android asset URI before Glide sees it.
 * mapImageResources and getResourcesByFileNames build lookups and lists from plain file names.
 */
package com.allatra.libui.utils;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.URLUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.LibUICore;
import com.allatra.libui.drawables.vector.ColorReplacer;
import com.allatra.libui.drawables.vector.CommandBatchDrawable;
import com.allatra.libui.resproviders.ImageResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;

import rx.functions.Action1;

public class ResourceUtils {
    private static final String JS_EXT = "js";

    /**
     * Keys are base names without directory or extension, and values are the full paths, so
     * "img/a.png" becomes "a" mapped to "img/a.png". Files ending in .js are skipped. When two
     * paths share a base name, the later one overwrites the earlier.
     */
    public static Map<String, String> mapImageResources(List<String> res) {
        Map<String, String> map = new HashMap<>();

        for (String f : res) {
            if (!FilenameUtils.isExtension(f, JS_EXT)) {
                map.put(FilenameUtils.getBaseName(f), f);
            }
        }

        return map;
    }

    public static List<ImageResource> getResourcesByFileNames(String[] fileName) {
        List<ImageResource> resources = new ArrayList<>();

        for (String f : fileName) {
            resources.add(new ImageResource(f));
        }

        return resources;
    }

    /**
     * The zero Point falls into the original-size branch of the overload below.
     */
    public static void load(View parent, ImageResource resource, Action1<Drawable> onLoaded) {
        load(parent, resource, new Point(0, 0), onLoaded);
    }

    public static void load(View parent, ImageResource resource, @NonNull Point dim, Action1<Drawable> onLoaded) {
        // With no resource or no URL, nothing loads and onLoaded is never called.
        if (resource == null || resource.getUrl(parent) == null) {
            return;
        }

        // Non-positive dimensions mean "use the image's original size"
        if (dim.x <= 0 || dim.y <= 0) {
            // This writes into the caller's Point, so a Point passed in is changed to
            // SIZE_ORIGINAL on both axes.
            dim.x = dim.y = Target.SIZE_ORIGINAL;
        }

        String type = resource.getType(parent);

        // A null type would make this String switch throw a NullPointerException.
        switch (type) {
            case "raster":
                Glide.with(parent.getContext())
                        .load(getValidImageUri(resource.getUrl(parent)))
                        .apply(new RequestOptions().override(dim.x, dim.y))
                        .into(new SimpleTarget<Drawable>(dim.x, dim.y) {
                            // Only onResourceReady is overridden, so onLoaded fires only after a
                            // successful load.
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                onLoaded.call(resource);
                            }
                        });
                break;

            case "bin":
                LibUICore.getBatchStorage().load(resource.getUrl(parent), batch -> {
                    // Every load creates a new drawable whose renderer swaps colors according to
                    // the resource's replaceColors.
                    CommandBatchDrawable drawable = new CommandBatchDrawable(batch.createRenderer(new ColorReplacer(resource.replaceColors)));
                    onLoaded.call(drawable);
                });
                break;

            default:
                // For an unknown type, onLoaded is not called.
                Assertions.fail("Unknown image type %s!", type);
        }
    }

    public static void preloadResource(View parent, ImageResource resource) {
        if (resource == null) {
            return;
        }

        // Unlike load, this does not check for a null URL, and unknown types are ignored because
        // there is no default branch.
        switch (resource.getType(parent)) {
            case "raster":
                Glide.with(parent.getContext())
                        .load(getValidImageUri(resource.getUrl(parent)))
                        .apply(new RequestOptions().override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .preload();
                break;

            case "bin":
                // The callback is empty, so this call is made only for the storage load itself.
                LibUICore.getBatchStorage().load(resource.getUrl(parent), batch -> {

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

    public static String getImageTypeByExt(String url) {
        if (url == null) {
            return "";
        }

        // The group captures the text after the last dot up to the end. For "a.b.PNG" it captures
        // "PNG", which is then lowercased to "png". A URL with no dot finds no match.
        Matcher m = Pattern.compile("\\.([^\\.]*)$").matcher(url);

        if (Assertions.assertTrue(m.find(), "Wrong url format! " + url)) {
            return "";
        }

        String ext = m.group(1).toLowerCase();

        // matches() requires the whole string to match, so "binx" is rejected. "svg" falls through
        // to the failure branch and returns "".
        if (ext.matches("bin")) {
            return "bin";
        } else if (ext.matches("bmp|png|gif|jpg|jpeg")) {
            return "raster";
        } else {
            Assertions.fail("Unsupported file type: %s.", ext);
            return "";
        }
    }
}
