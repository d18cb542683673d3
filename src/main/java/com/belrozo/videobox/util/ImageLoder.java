/*
 * Loads images into ImageViews through one shared instance whose disk cache lives under the app
 * cache path. displayImage tags the view with its URL and tries to decode a cached file. Only on a
 * cache miss or a failed decode does it start an asynchronous download through downloadImage. The
 * completion callback re-reads the file from the cache it is given and sets the bitmap only if the
 * view's tag still equals that URL, so a view rebound in the meantime keeps its newer image.
 */
package com.belrozo.videobox.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.belrozo.cmmlib.AppUtil;

import java.io.File;

import us.zoom.androidlib.cache.impl.LimitedAgeDiskCache;
import us.zoom.androidlib.util.ZMDownloadDiscCacheFile;
import us.zoom.androidlib.util.ZMDownloadDiscCacheFile.IDownloadFileListener;

/**
 * 负责异步下载服务器图片
 */
public class ImageLoder {

    private static ImageLoder imageLoder;
    private File cacheDir;
    private LimitedAgeDiskCache diskCache;

    /**
     * 构造方法
     */
    private ImageLoder() {
        // The cache root comes from AppUtil, and the age limit passed to the cache is 60*60*24*7 =
        // 604800.
        cacheDir = new File(AppUtil.getCachePath());
        diskCache = new LimitedAgeDiskCache(cacheDir, 60 * 60 * 24 * 7);
    }

    /**
     * get instance method
     *
     * @return ImageLoder 对象
     */
    public synchronized static ImageLoder getInstance() {
        if (imageLoder == null) {
            imageLoder = new ImageLoder();
        }
        return imageLoder;
    }

    /**
     * 显示图片
     *
     * @param imageView
     * @param imgUrl
     */
    public void displayImage(final ImageView imageView, final String imgUrl) {
        // -1 is passed through as maxArea, which is used by the fallback decode and by the decode
        // after download.
        displayImage(imageView, imgUrl, -1);
    }

    /**
     * 显示图片
     *
     * @param imageView
     * @param imgUrl
     * @param maxArea
     */
    public void displayImage(final ImageView imageView, final String imgUrl, final int maxArea) {
        if (imageView == null || TextUtils.isEmpty(imgUrl)) {
            return;
        }
        // The tag holds the URL last requested for this view. A download that finishes
        // for any other URL is dropped in onDownloadCompleted, so a reused view never shows an
        // older image.
        imageView.setTag(imgUrl);
        // A cache hit gets two decode attempts, first with the true flag and then with maxArea. A
        // file that exists but decodes to null both times falls through to a fresh download.
        File file = diskCache.get(imgUrl);
        if (file != null && file.exists()) {
            Bitmap bitmap = ZMBitmapFactory.decodeFile(file.getAbsolutePath(), true);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                return;
            } else {
                bitmap = ZMBitmapFactory.decodeFile(file.getAbsolutePath(), maxArea);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    return;
                }
            }
        }

        downloadImage(imgUrl, new IDownloadFileListener() {

            @Override
            public void onDownloadProgress(ZMDownloadDiscCacheFile downloadDiscCacheFile, int downLoadedSize, int totalSize) {
            }

            @Override
            public void onDownloadFailed(ZMDownloadDiscCacheFile downloadDiscCacheFile, String url) {
            }

            @Override
            public void onDownloadCompleted(ZMDownloadDiscCacheFile downloadDiscCacheFile, String url, LimitedAgeDiskCache diskCache) {
                // A null URL, or a tag replaced by a later displayImage call on this view,
                // discards the result.
                if (url == null || !url.equals(imageView.getTag())) {
                    return;
                }
                // This reads from the cache handed to the callback, whose parameter shadows the
                // field.
                File file = diskCache.get(url);
                if (file == null) {
                    return;
                }
                Bitmap bitmap = ZMBitmapFactory.decodeFile(file.getAbsolutePath(), maxArea);
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onDownloadCanceled(ZMDownloadDiscCacheFile downloadDiscCacheFile, String url) {
            }

        });
    }

    /**
     * 下载图片
     *
     * @param imgUrl
     * @param downloadFileListener
     */
    public void downloadImage(String imgUrl, IDownloadFileListener downloadFileListener) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        //执行异步下载
        ZMDownloadDiscCacheFile mDownloadDiscCacheFile = new ZMDownloadDiscCacheFile(downloadFileListener, imgUrl, diskCache);
        mDownloadDiscCacheFile.execute();
    }
}
