/*
 * Loads command batches by URL from a memory cache, then a disk cache, then either the network or
 * app assets, and passes the result to the caller's callback. A memory hit is served synchronously
 * on the calling thread. Any other load runs its disk or fetch work on the io scheduler and
 * delivers the result on the Android main thread. Network results go into both caches, while asset
 * results go only into memory. The error handler is empty, so a failure ends the load without
 * calling the callback.
 */
package com.allatra.ui.storage.batch;

import android.webkit.URLUtil;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.network.NetworkCore;
import com.allatra.ui.drawables.vector.CommandBatch;
import com.allatra.ui.storage.DiskCache;
import com.allatra.ui.storage.MemoryCache;
import com.allatra.ui.storage.Storage;
import com.allatra.ui.utils.UIParser;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BatchStorage implements Storage<CommandBatch> {

    private final MemoryCache<CommandBatch> memoryCache;
    private final DiskCache diskCache;

    public BatchStorage() {
        memoryCache = new BatchMemCache();
        diskCache = new BatchDiskCache(CommonsCoreKt.getAppContext().getCacheDir());
    }

    @Override
    public void load(final String url, Action1<CommandBatch> onLoaded) {
        Observable.just(url)
                .flatMap(u -> isBatchInMemoryCache(u) ? loadFromMemCache(u) : loadAsync(u))
                .subscribe(onLoaded, error -> { });
    }

    private Observable<CommandBatch> loadFromMemCache(String url) {
        return Observable.just(url)
                .map(p -> memoryCache.get(url));
    }

    private Observable<CommandBatch> loadAsync(String url) {
        return Observable.just(url)
                .observeOn(Schedulers.io())
                .flatMap(u -> {
                    // A disk hit is parsed and then also stored in memory by tryLoadFromCaches.
                    if (isBatchCached(url)) {//try load from cache
                        return loadFromCacheObservable(url);
                    } else if (URLUtil.isNetworkUrl(url)) {//load from net
                        return loadFromNetworkObservable(url);
                    } else {//local assets
                        return loadFromAssetsObservable(url);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<CommandBatch> loadFromNetworkObservable(String url) {
        return Observable.just(url)
                .map(u -> NetworkCore.INSTANCE.getDynamicApi().getSync(u))
                .map(rs -> parseAndCacheResponse(url, rs.body()));
    }

    private Observable<CommandBatch> loadFromAssetsObservable(String url) {
        return Observable.just(url)
                .map(UIParser.INSTANCE::loadBatchFromAssets)
                .map(b -> {
                    // Asset batches are kept only in memory, so after eviction they are parsed
                    // from assets again.
                    memoryCache.put(url, b);
                    return b;
                });
    }

    private Observable<CommandBatch> loadFromCacheObservable(String url) {
        return Observable.just(url)
                .map(this::tryLoadFromCaches);
    }

    private boolean isBatchInMemoryCache(String url) {
        return memoryCache.contains(url);
    }

    private boolean isBatchCached(String url) {
        return memoryCache.contains(url) || diskCache.contains(url);
    }

    /**
     * The body is read once; the disk copy and the parsed batch come from the same bytes.
     */
    private CommandBatch parseAndCacheResponse(String url, ResponseBody batchResponse) {
        // A failed read becomes a RuntimeException, which ends the load through the empty error
        // handler in load.
        byte[] bytes;
        try {
            bytes = batchResponse.bytes();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The result of the disk write is ignored, so the batch is still returned and cached in
        // memory even if writing fails.
        diskCache.put(url, new ByteArrayInputStream(bytes));
        CommandBatch batch = new CommandBatch(new ByteArrayInputStream(bytes));
        memoryCache.put(url, batch);
        return batch;
    }

    /**
     * Returns null only when neither cache holds the URL.
     */
    private CommandBatch tryLoadFromCaches(String key) {
        if (memoryCache.contains(key)) {
            return memoryCache.get(key);
        } else if (diskCache.contains(key)) {
            CommandBatch batch = new CommandBatch(diskCache.get(key));
            memoryCache.put(key, batch);
            return batch;
        }
        return null;
    }
}
