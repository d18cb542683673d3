/*
 * Lets page script request a file download. getFile takes a JSON string, parses it into
 * GetFilePojo on the IO scheduler and passes it to Downloader.load. Each emitted result, the error
 * or the completion is only logged, and nothing is sent back from here.
 */
package com.allatra.commons.bridge;

import android.webkit.JavascriptInterface;

import com.allatra.commons.bridge.pojo.GetFilePojo;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.network.Downloader;

import rx.Observable;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class LibCommonsBridge {
    @JavascriptInterface
    public void getFile(final String params) {
        Timber.d("[%s] getFile(%s)", Thread.currentThread().getName(), params);
        // observeOn moves parsing and loading off the calling thread, so getFile returns at once.
        Observable.just(params)
                .observeOn(Schedulers.io())
                .map(json -> StorageUtils.fromJson(json, GetFilePojo.class))
                .flatMap(Downloader::load)
                .subscribe(result -> Timber.d("getFile next %s", result),
                        ex -> Timber.d(ex, "getFile fail"),
                        () -> Timber.d("getFile success"));
    }
}
