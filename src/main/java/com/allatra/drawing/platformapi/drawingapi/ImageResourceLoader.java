/*
 * Turns a URL into an ImageResource, either a decoded bitmap or a CommandBatch, and hands it to a
 * listener. Results can be kept in static caches shared by every loader instance. prepareImage
 * checks the caches, downloads http(s) URLs and relative URLs under an http(s) base through
 * NetworkCore, and reads content: URIs and android_asset paths synchronously on the calling
 * thread. Absolute URLs are deduplicated: the static downloading map collects weakly held
 * listeners for a pending URL, and loadRemote notifies them all and removes the entry. Failures
 * reach listeners as onError with code 10 or the network layer's own code.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.allatra.commons.utils.LRUCache;
import com.allatra.commons.utils.UrlUtilsKt;
import com.allatra.network.NetworkCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;

public final class ImageResourceLoader {

    // Caching
    private static HashMap<String, CommandBatch> loadedBINs = new LRUCache<>(256);
    /**
     * Bitmaps get a much smaller bound (16 entries) than command batches (256); both caches are
     * static and are emptied by clear().
     */
    private static HashMap<String, GeneratedBitmap> loadedBitmaps = new LRUCache<>(16);

    // Stores WeakReferences in array
    private static HashMap<String, ArrayList<WeakReference<ImageResourceResultListener>>> downloading = new HashMap<>();

    private DrawingAPI mAPI;

    /**
     * Keeps the API for its base URL, context and logging checks.
     */
    ImageResourceLoader(DrawingAPI api) {
        mAPI = api;
    }

    /**
     * Takes the text after the last dot, lower-cased, as the format; for example "img/a.PNG" gives
     * "png" and RASTER. An unsupported or missing extension only logs and returns, so the listener
     * gets neither callback.
     */
    public void prepareImage(final String url, final ImageResourceResultListener listener, boolean cache) {


        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
            Log.i("ImageResourseLoader", "Image preparation requested, url = " + url);

        Pattern p = Pattern.compile("\\.([^\\.]*)$");
        Matcher m = p.matcher(url);
        if (m.find()) {
            String format = m.group(1).toLowerCase();
            ImageType imageType;
            if (format.equals("bin"))   imageType = ImageType.BIN;
            else if (format.equals("bmp") || format.equals("png") || format.equals("gif") || format.equals("jpg") || format.equals("jpeg")) imageType = ImageType.RASTER;
            else {
                Log.e("Allatra", "Unsupported file type: " + format);
                return;
            }
            prepareImage(url, listener, cache, imageType);
        } else {
            Log.e("Allatra", "No file extension in url: " + url);
        }

    }

    /**
     * On a cache hit the listener is called synchronously and nothing is loaded.
     */
    public void prepareImage(final String url, final ImageResourceResultListener listener, boolean cache, ImageType imageType) {


        // let's check cache
        switch (imageType) {
            case BIN:
                if (loadedBINs.containsKey(url)) {
                    listener.onImageResourceReady(loadedBINs.get(url));
                    return;
                }
            break;

            case RASTER:
                if (loadedBitmaps.containsKey(url)) {
                    listener.onImageResourceReady(loadedBitmaps.get(url));
                    return;
                }

                break;
        }

        String baseUrl = mAPI.baseURL;


        boolean error = true;
        // Get the image from the network or from local content/assets
        if (url.startsWith("http:") || url.startsWith("https:") ) {

            // The first requester creates the waiting list and starts the download; later
            // requesters for the same URL only add their listener and return, relying on the
            // pending download to notify them.
            if (downloading.get(url) == null) {
                if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
                    Log.i("ImageResourceLoader", "Download ==> " + url);
                ArrayList<WeakReference<ImageResourceResultListener>> listenersList = new ArrayList<>();
                listenersList.add(new WeakReference<>(listener));
                downloading.put(url, listenersList);
            } else {
                downloading.get(url).add(new WeakReference<>(listener));
                if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
                    Log.i("ImageResourceLoader", "Already downloading");
                return;
            }
            error = false;

            loadRemote(url, imageType, listener, cache);
        }

        else if (baseUrl.startsWith("http:") || baseUrl.startsWith("https:")) {
            try {
                URL base = new URL(baseUrl);
                URL fileNotFuckingResolved = new URL(base, url);
                Log.i("LOADING", "FILE FROM URL " + fileNotFuckingResolved.toExternalForm() );
                // Register the listener so the download callback can reach it
                String resolvedUrl = fileNotFuckingResolved.toString();
                if (downloading.get(resolvedUrl) == null)
                    downloading.put(resolvedUrl, new ArrayList<>());
                downloading.get(resolvedUrl).add(new WeakReference<>(listener));
                loadRemote(resolvedUrl, imageType, listener, cache);
                error = false;
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        else {
            InputStream dataStream = null;

            // content: URIs are opened through the ContentResolver; a missing file leaves
            // dataStream null.
            if (url.startsWith("content:")) {
                // Seems to be a URI
                try {
                    Context context = mAPI.getContext();
                    ContentResolver resolver = context.getContentResolver();
                    Uri uri = Uri.parse(url);
                    dataStream = resolver.openInputStream(uri);
                } catch (FileNotFoundException e) {
                    Log.e("ImageResourceLoader", String.format("File not found: %s", url));
                    e.printStackTrace();
                }
            }

            else {
                String resolvedPath = UrlUtilsKt.createRelativePath(baseUrl, url);
                if (resolvedPath.startsWith("file:///android_asset/")) {
                    String path = resolvedPath.replaceFirst("file:///android_asset/", "");

                    AssetManager mngr = mAPI.getContext().getAssets();
                    try {
                        dataStream = mngr.open(path);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (dataStream == null) {
                Log.e("ImageResourceLoader", String.format("The requested image %s was not found", url));
            } else {
                switch (imageType) {
                    case RASTER: {
                        Bitmap bitmap = BitmapFactory.decodeStream(dataStream);
                        // A stream that BitmapFactory cannot decode leaves error set, so the
                        // listener gets onError(10).
                        if (bitmap == null)
                            break;
                        GeneratedBitmap result = new GeneratedBitmap(bitmap);
                        // Local results are cached under the URL exactly as passed in.
                        if (cache)
                            loadedBitmaps.put(url, result);

                        listener.onImageResourceReady(result);
                        error = false;
                        break;
                    }
                    case BIN: {
                        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
                            Log.i("ImageResourceLoader", "loading resource from " + url);
                        CommandBatch batch = new CommandBatch(dataStream);
                        if (cache)
                            loadedBINs.put(url, batch);

                        listener.onImageResourceReady(batch);
                        error = false;
                        break;
                    }
                }
                try {
                    // Closed only after the listener has run, since the resource has already been
                    // built from the stream.
                    dataStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (error) {
            // Code 10 covers every local failure and an unparseable base URL.
            listener.onError(10);
        }

    }

    /**
     * Removes the URL's waiting list, so the next request starts a fresh download. Each listener
     * still held is told the error code; cleared references are skipped.
     */
    private static void notifyError(String url, int error) {
        ArrayList<WeakReference<ImageResourceResultListener>> list = downloading.remove(url);
        if (list == null)
            return;
        for (WeakReference<ImageResourceResultListener> ref : list) {
            ImageResourceResultListener listener1 = ref.get();
            if (listener1 != null)
                listener1.onError(error);
        }
    }

    /**
     * file is a local path string from NetworkCore. On success every still-referenced listener in
     * the URL's waiting list gets the result, and the entry is removed. The listener argument
     * itself is reached only through that list.
     */
    private void loadRemote(final String url, final ImageType imageType, final ImageResourceResultListener listener, final boolean cache) {

        // downloading finished, create the ImageResource and notify every waiting listener
        NetworkCore.INSTANCE.getAsFileAsync(url, (file) -> {
            switch (imageType) {
                case RASTER: {
                    try {
                        // If decoding returns null, GeneratedBitmap's constructor throws on
                        // getWidth; the catch below turns that into notifyError with code 10.
                        Bitmap bitmap = BitmapFactory.decodeFile(file);
                        GeneratedBitmap result = new GeneratedBitmap(bitmap);
                        if (cache)
                            loadedBitmaps.put(url, result);

                        // If clear() ran during the download the list is gone; the resulting
                        // exception is caught and notifyError finds nothing to notify.
                        ArrayList<WeakReference<ImageResourceResultListener>> list =  downloading.get(url);
                        for (WeakReference<ImageResourceResultListener> ref : list) {
                            ImageResourceResultListener listener1 = ref.get();
                            if (listener1 != null)
                                listener1.onImageResourceReady(result);
                        }
                        downloading.remove(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(url, 10);
                    }
                    break;
                }
                case BIN: {
                    try {
                        CommandBatch batch = new CommandBatch(new File(file));
                        if (cache)
                            loadedBINs.put(url, batch);

                        ArrayList<WeakReference<ImageResourceResultListener>> list =  downloading.get(url);
                        if (DrawingAPI.LOGGING == DrawingAPI.LOG.INFO || DrawingAPI.LOGGING == DrawingAPI.LOG.VERBOSE)
                            Log.i("ImageResourceLoader", "Calling all the listeners, there are " + list.size());
                        for (WeakReference<ImageResourceResultListener> ref : list) {
                            ImageResourceResultListener listener1 = ref.get();
                            if (listener1 != null)
                                listener1.onImageResourceReady(batch);
                        }
                        downloading.remove(url);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        notifyError(url, 10);
                    } catch (Exception e) {
                        e.printStackTrace();
                        notifyError(url, 10);
                    }
                    break;
                }
                default:
                    break;

            }
            return Unit.INSTANCE;
        }, (a, b) -> {
            return Unit.INSTANCE;
        }, (error) -> {
            // Network failures reach waiting listeners with the network layer's own code rather
            // than 10.
            notifyError(url, error);
            return Unit.INSTANCE;
        });

        
    }




    /**
     * Records the bitmap's dimensions when it is created, and getWidth and getHeight report them.
     */
    public static class GeneratedBitmap implements ImageResource {

        public final Bitmap BITMAP;
        public final int ORIGINAL_WIDTH;
        public final int ORIGINAL_HEIGHT;

        public GeneratedBitmap(Bitmap bitmap) {
            BITMAP = bitmap;
            ORIGINAL_WIDTH = bitmap.getWidth();
            ORIGINAL_HEIGHT = bitmap.getHeight();
        }

        @Override
        public int getWidth() {
            return ORIGINAL_WIDTH;
        }

        @Override
        public int getHeight() {
            return ORIGINAL_HEIGHT;
        }
    }

    public enum ImageType {
        RASTER,
        BIN,
    }

    public interface ImageResourceResultListener {
        void onImageResourceReady(ImageResource imageResource);
        void onError(int error);
    }

    /**
     * Dropping the downloading map means listeners waiting on a download in progress are never
     * notified.
     */
    public static void clear() {
        loadedBitmaps.clear();
        loadedBINs.clear();
        downloading.clear();
    }

}
