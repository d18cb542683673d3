/*
 * Tests whether a path names a file, an asset or a web link, converts objects to and from JSON,
 * and reads assets as text. writer and reader are built once by createGson and both carry the
 * DateUnit adapter; only reader adds the list factory and Percent deserializer. Every fromJson,
 * parseAsList and parseAsMap call goes through reader, every toJson call through writer. The asset
 * readers assert they run off the main thread, which is why the callback form of
 * loadStringFromAssets moves the read to the io scheduler.
 */
package com.allatra.commons.utils;

import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Patterns;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.primitives.dateunit.DateUnit;
import com.allatra.commons.primitives.dateunit.DateUnitTypeAdapter;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.json.Percent;
import com.allatra.commons.utils.json.PercentDeserializer;
import com.allatra.commons.utils.thirdparty.AlwaysListTypeAdapterFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Pattern;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class StorageUtils {

    /**
     * Binary multiples: MB is 1024 * 1024 = 1048576 bytes and GB is 1073741824, held as long.
     */
    public static final long KB = 1024;
    public static final long MB = KB * KB;
    public static final long GB = MB * KB;

    /**
     * Compact output with null fields left out, since serializeNulls is false.
     */
    private static Gson writer = createGson(Collections.emptyMap(), false, false);
    private static Gson reader = createGson(Collections.emptyMap(), true, false);
    private static final Pattern WEB_URL_PATTERN = Pattern.compile(Patterns.WEB_URL.pattern());

    /**
     * File.exists is also true for a directory; the path is a filesystem path, not an asset name.
     */
    public static boolean isFile(String path) {
        return new File(path).exists();
    }

    /**
     * Tests by opening the asset and closing the stream at once; any IOException, not only a
     * missing asset, gives false.
     */
    public static boolean isAsset(String path) {
        AssetManager assetManager = CommonsCoreKt.getAppContext().getAssets();
        boolean isAsset = false;
        try {
            InputStream ims = assetManager.open(path);
            if (ims != null) {
                ims.close();
            }
            isAsset = true;
        } catch (IOException ignored) {
        }
        return isAsset;
    }

    public static boolean isWebLink(String url) {
        // matches() requires the whole string to fit the pattern, not just a substring.
        return WEB_URL_PATTERN.matcher(url).matches();
    }

    public static String getValidAssetPath(String path) {
        if (path.startsWith("file:///android_asset/")) {
            return path;
        } else {
            return "file:///android_asset/" + path;
        }
    }

    public static <T> T fromJson(String json, Class<T> classType) {
        return reader.fromJson(json, classType);
    }

    public static <T> T fromJson(String json) {
        Type type = new TypeToken<T>() {
        }.getType();
        return reader.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return reader.fromJson(json, type);
    }

    public static String toJson(Object object, Type type) {
        return writer.toJson(object, type);
    }

    public static String toJson(Object object) {
        return writer.toJson(object);
    }

    /**
     * Only the first and last non-blank characters are checked, not the content between them.
     * "null" in any case is accepted, but that test runs before trim, so " null " goes on to the
     * bracket check and fails it.
     */
    public static boolean isJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }
        boolean result = false;
        if (json.equalsIgnoreCase("null")) {
            return true;
        }

        json = json.trim();
        if (json.isEmpty()) {
            return false;
        }
        char firstChar = json.charAt(0);
        char lastChar = json.charAt(json.length() - 1);
        if (firstChar == '[' && lastChar == ']' || firstChar == '{' && lastChar == '}') {
            result = true;
        }

        return result;
    }

    /**
     * The same bracket test as isJson limited to braces, so arrays and "null" give false.
     */
    public static boolean isJsonObject(String json) {
        if (TextUtils.isEmpty(json)) {
            return false;
        }

        boolean result = false;
        json = json.trim();
        if (json.isEmpty()) {
            return false;
        }
        char firstChar = json.charAt(0);
        char lastChar = json.charAt(json.length() - 1);
        if (firstChar == '{' && lastChar == '}') {
            result = true;
        }
        return result;
    }

    public static <T> T parseAsList(String json, Type type) {
        return reader.fromJson(json, type);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> parseAsMap(String json) {
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return reader.fromJson(json, type);
    }

    public static String toJsonGeneric(Object object) {
        return writer.toJson(object);
    }

    public static String mapToJson(Map<String, String> map) {
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();
        return writer.toJson(map, type);
    }

    /**
     * A missing asset gives false and any other IOException is rethrown unchecked; the finally
     * block runs after the early return as well.
     */
    public static boolean isAssetExist(String file) {
        Assertions.assertBackgroundThread();
        InputStream in = null;
        try {
            in = CommonsCoreKt.getAppContext().getAssets().open(file);
        } catch (FileNotFoundException e) {
            return false;
        } catch (IOException e) {
            throw Exceptions.propagate(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return true;
    }

    /**
     * The map step calls the String overload, whose background-thread assertion holds because
     * observeOn(Schedulers.io()) comes before it.
     */
    public static void loadStringFromAssets(String assetsPath, Action1<String> action) {
        // The asset is read on the io scheduler, and action receives the text on the main thread.
        // An asset that can't be read is logged and action is not called.
        Observable.just(assetsPath)
            .observeOn(Schedulers.io())
            .map(StorageUtils::loadStringFromAssets)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(action, ex -> Timber.e(ex, "loadStringFromAssets %s", assetsPath));
    }

    /**
     * Reads into a buffer sized by available() and decodes it as UTF-8. An IOException is rethrown
     * through Exceptions.propagate, so callers get an unchecked exception.
     */
    public static String loadStringFromAssets(String assetPath) {
        Assertions.assertBackgroundThread();
        String body;
        InputStream in = null;
        try {
            in = CommonsCoreKt.getAppContext().getAssets().open(assetPath);
            int size = in.available();
            byte[] buffer = new byte[size];
            in.read(buffer);
            body = new String(buffer, "UTF-8");
        } catch (IOException e) {
            throw Exceptions.propagate(e);
        } finally {
            IOUtils.closeQuietly(in);
        }
        return body;
    }

    public static Gson createGson(Map<Type, Object> typeAdapters, boolean alwaysListFactory, boolean prettyPrint) {
        return createGson(typeAdapters, alwaysListFactory, prettyPrint, false);
    }

    /**
     * The caller's adapters are registered last, and GsonBuilder overwrites an earlier
     * registerTypeAdapter for the same type, so an entry keyed DateUnit.class or Percent.class
     * replaces the built-in one.
     */
    public static Gson createGson(Map<Type, Object> typeAdapters, boolean alwaysListFactory, boolean prettyPrint, boolean serializeNulls) {
        GsonBuilder builder = new GsonBuilder()
            .registerTypeAdapter(DateUnit.class, new DateUnitTypeAdapter());
        if (alwaysListFactory) {
            builder.registerTypeAdapterFactory(new AlwaysListTypeAdapterFactory());
            builder.registerTypeAdapter(Percent.class, new PercentDeserializer());
        }
        if (prettyPrint) {
            builder.setPrettyPrinting();
        }
        if (serializeNulls) {
            builder.serializeNulls();
        }
        for (Map.Entry<Type, Object> entry : typeAdapters.entrySet()) {
            builder.registerTypeAdapter(entry.getKey(), entry.getValue());
        }
        return builder.create();
    }
}
