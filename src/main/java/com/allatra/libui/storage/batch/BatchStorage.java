/*
 * Resolves a batch URL to a parsed CommandBatch by checking memory, then disk, then the source. A
 * memory hit is emitted on the calling thread. Otherwise the lookup moves to the IO scheduler,
 * reads the disk cache or fetches the network or asset source, and delivers the result on the main
 * thread. Network bodies are written to disk before parsing, and each newly parsed batch is put
 * into memory.
 */
package com.allatra.libui.storage.batch;

import android.content.Context;
import android.webkit.URLUtil;

import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.drawables.vector.CommandBatch;
import com.allatra.libui.storage.DiskCache;
import com.allatra.libui.storage.MemoryCache;
import com.allatra.libui.storage.Storage;
import com.allatra.libui.utils.LibUIParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BatchStorage implements Storage<CommandBatch> {

	private final MemoryCache<CommandBatch> memoryCache;
	private final DiskCache diskCache;

	public BatchStorage(final Context context) {
		memoryCache = new BatchMemCache();
		diskCache = new BatchDiskCache(context.getCacheDir());
	}

	public void load(String batchUrl, Action1<CommandBatch> onLoaded) {
        Observable
                .just(batchUrl)
                .flatMap(b -> {
                    // The memory check runs on the subscribing thread, so a hit calls onLoaded
                    // synchronously inside load.
                    if (isBatchInMemoryCache(b)) {
                        return loadFromMemCache(b);
                    } else {
                        return loadAsync(b);
                    }
                })
                .subscribe(onLoaded, error -> { });
	}

    private Observable<CommandBatch> loadFromMemCache(final String batchUrl) {
        return Observable
                .just(batchUrl)
                .map(u -> memoryCache.get(batchUrl));
    }

    private Observable<CommandBatch> loadAsync(final String batchUrl) {
        return Observable
                .just(batchUrl)
                .observeOn(Schedulers.io())
                .flatMap(url -> {
                    // Memory is checked again because another load may have filled it since the
                    // first check.
                    if (isBatchCached(url)) {
                        return loadFromCacheObservable(url);
                    } else {
                        // URLUtil.isNetworkUrl accepts only http and https URLs; anything else is
                        // read from the assets.
                        return URLUtil.isNetworkUrl(url) ? loadFromNetworkObservable(url) : loadFromAssetsObservable(url);
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

	private Observable<CommandBatch> loadFromNetworkObservable(final String batchUrl) {
		return Observable
				.just(batchUrl)
				.flatMap(url -> LibCommonsCore.getDynamicApi().get(url))
				.map(response -> parseAndCacheResponse(batchUrl, response));
	}

	private Observable<CommandBatch> loadFromAssetsObservable(final String batchUrl) {
		return Observable
				.just(batchUrl)
				.map(LibUIParser::loadBatchFromAssets)
				.map(b -> {
					// Asset batches go only into memory and are not written to disk.
					memoryCache.put(batchUrl, b);
					return b;
				});
	}

	private Observable<CommandBatch> loadFromCacheObservable(final String batchUrl) {
		return Observable
				.just(batchUrl)
				.map(this::tryLoadFromCaches);
	}

	private boolean isBatchInMemoryCache(String batchUrl) {
		return memoryCache.contains(batchUrl);
	}

	private boolean isBatchCached(String batchUrl) {
		return memoryCache.contains(batchUrl) || diskCache.contains(batchUrl);
	}

	private CommandBatch parseAndCacheResponse(String batchUrl, ResponseBody body) {
		// The body is written to disk and then parsed from the disk copy when one is available,
		// so the file and the parsed batch come from the same bytes.
		byte[] bytes;
		try {
			bytes = body.bytes();
		} catch (IOException e) {
			// Wrapping the exception lets map turn it into an Rx error.
			throw new RuntimeException(e);
		}
		diskCache.put(batchUrl, new ByteArrayInputStream(bytes));
		InputStream stream = diskCache.get(batchUrl);
		// If the disk write or read failed, the batch is parsed from the bytes already in memory.
		if (stream == null) {
			stream = new ByteArrayInputStream(bytes);
		}
		CommandBatch commandBatch = new CommandBatch(stream);
		memoryCache.put(batchUrl, commandBatch);
		return commandBatch;
	}

	private CommandBatch tryLoadFromCaches(String batchUrl) {
		if (memoryCache.contains(batchUrl)) {
            return memoryCache.get(batchUrl);
		}
		else if (diskCache.contains(batchUrl)) {
            InputStream stream = diskCache.get(batchUrl);
			CommandBatch commandBatch = new CommandBatch(stream);
			memoryCache.put(batchUrl, commandBatch);
			return commandBatch;
		}
		// Reached only if both caches lost the entry after isBatchCached returned true.
		return null;
	}


}
