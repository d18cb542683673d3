/* Stand-in for the "imageloader" part of libs-for-android (no registry serves it): only the members the project
   calls. Fetches an image off the main thread, keeps it in memory by URL, and sets it on the view (or refreshes the
   adapter) on the main thread. */
package com.google.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ImageLoader {

    public interface Callback {
        void onImageLoaded(ImageView view, String url);

        void onImageError(ImageView view, String url, Throwable error);
    }

    private static ImageLoader sInstance;

    private final Map<String, Bitmap> mBitmaps = new HashMap<>();
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** The application's one loader. */
    public static synchronized ImageLoader get(Context context) {
        if (sInstance == null) {
            sInstance = new ImageLoader();
        }
        return sInstance;
    }

    /**
     * Both bind methods return nothing in this stub, unlike the library, whose bind returns a
     * BindResult saying whether the image was set, is loading or failed.
     */
    public void bind(final ImageView view, final String url, final Callback callback) {
        view.setTag(url);
        Bitmap cached = cached(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            if (callback != null) {
                callback.onImageLoaded(view, url);
            }
            return;
        }
        load(url, new Callback() {
            @Override
            public void onImageLoaded(ImageView unused, String loadedUrl) {
                if (loadedUrl.equals(view.getTag())) {
                    view.setImageBitmap(cached(loadedUrl));
                }
                if (callback != null) {
                    callback.onImageLoaded(view, loadedUrl);
                }
            }

            @Override
            public void onImageError(ImageView unused, String failedUrl, Throwable error) {
                if (callback != null) {
                    callback.onImageError(view, failedUrl, error);
                }
            }
        });
    }

    /** Sets a loaded image at once; otherwise loads it and lets the adapter bind the view again. */
    public void bind(final BaseAdapter adapter, ImageView view, String url) {
        Bitmap cached = cached(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        load(url, new Callback() {
            @Override
            public void onImageLoaded(ImageView unused, String loadedUrl) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onImageError(ImageView unused, String failedUrl, Throwable error) {
            }
        });
    }

    private synchronized Bitmap cached(String url) {
        return mBitmaps.get(url);
    }

    private void load(final String url, final Callback done) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Throwable error = null;
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        error = new IOException("Not an image: " + url);
                    } else {
                        synchronized (ImageLoader.this) {
                            mBitmaps.put(url, bitmap);
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Throwable failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            done.onImageLoaded(null, url);
                        } else {
                            done.onImageError(null, url, failure);
                        }
                    }
                });
            }
        });
    }
}
