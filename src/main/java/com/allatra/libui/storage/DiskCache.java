/*
 * Stores streams on disk under string keys with DiskLruCache, in a subdirectory and with a maximum
 * size that subclasses supply. The constructor opens the cache once; if that fails the field stays
 * null, and every operation then reports the cache as unavailable by returning false or null. put,
 * get and contains must run off the main thread. put copies the given stream into a single-value
 * entry and commits it, aborting the edit on any failure.
 */
package com.allatra.libui.storage;

import android.support.annotation.Nullable;

import com.jakewharton.disklrucache.DiskLruCache;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.utils.FormattedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class DiskCache implements Cache<InputStream> {

	/**
	 * Floor of 50 MiB; if a tenth of the usable space is below it, opening the cache fails.
	 */
	private static final long MIN_CACHE_SIZE = 50 * 1024 * 1024;
	private static final int VERSION = 1;
	/**
	 * The cache is opened with one value per entry, so every read and write uses index 0.
	 */
	private static final int INDEX = 0;

	private final DiskLruCache cache;

	public DiskCache(final File cacheDir) {
		cache = createDiskCache(new File(cacheDir, getCacheSubdir()));
	}

	public boolean isAvailable() {
		return cache != null;
	}

	public boolean put(final String batchUrl, final InputStream responseBodyStream) {
		Assertions.assertBackgroundThread();

		if (!isAvailable()) {
			Timber.d("put(%s) failed due to storage is invalid.", batchUrl);
			return false;
		}

		final DiskLruCache.Editor editor;
		try {
			editor = cache.edit(batchUrl);
			// DiskLruCache returns null from edit while another editor is open for the same key.
			if (editor == null) {
				Timber.d("put(%s) other edit is in progress, skip.", batchUrl);
				return false;
			}
		}
		catch (IOException e) {
			Timber.e(e, "put(%s) failed to get Editor ", batchUrl);
			return false;
		}

		final OutputStream outputStream;
		try {
			outputStream = editor.newOutputStream(INDEX);
		}
		catch (final IOException e) {
			Timber.e(e, "::put(%s) failed to get OutputStream ", batchUrl);
			abortQuietly(editor);
			return false;
		}

		try {
			IOUtils.copy(responseBodyStream, outputStream);
		}
		catch (final IOException e) {
			Timber.e(e, "::put(%s) failed to copy content ", batchUrl);
			abortQuietly(editor);
			return false;
		}
		finally {
			// Runs on every path, including the early return, so put always consumes and closes
			// the caller's stream.
			IOUtils.closeQuietly(responseBodyStream);
			IOUtils.closeQuietly(outputStream);
		}

		try {
			// The entry becomes readable only after commit; abort discards the partial write.
			editor.commit();
		}
		catch (final IOException e) {
			Timber.e(e, "put(%s) failed to commit ", batchUrl);
			abortQuietly(editor);
			return false;
		}
		return true;
	}

	public InputStream get(final String batchUrl) {
		Assertions.assertBackgroundThread();

		if (!isAvailable()) {
			return null;
		}

		try {
			final DiskLruCache.Snapshot cachedBatch = cache.get(batchUrl);
			// A missing key gives a null snapshot, so null here covers both absent entries and
			// read errors.
			return cachedBatch == null ? null : cachedBatch.getInputStream(INDEX);
		}
		catch (final IOException e) {
			Timber.e(e);
		}
		return null;
	}

	public boolean contains(final String batchUrl) {
		Assertions.assertBackgroundThread();

		try {
			final DiskLruCache.Snapshot snapshot = isAvailable() ? cache.get(batchUrl) : null;
			// The snapshot is opened only to test presence and is closed at once; closeQuietly
			// ignores null.
			IOUtils.closeQuietly(snapshot);
			return snapshot != null;
		}
		catch (final IOException e) {
			Timber.e(e);
		}
		return false;
	}

	private void abortQuietly(@Nullable final DiskLruCache.Editor editor) {
		if (editor == null) { return; }

		try {
			editor.abort();
		} catch (IOException e) {
			Timber.e(e, "abortQuietly() fails");
		}
	}

	private DiskLruCache createDiskCache(final File cacheDir) {
		try {
			if (!cacheDir.exists()) {
				cacheDir.mkdir();
			}
			final DiskLruCache diskCache = DiskLruCache.open(cacheDir, VERSION, 1, calculateCacheSize(cacheDir));
			return diskCache;
		}
		catch (Exception e) {
			Timber.e(e, "Disk cache creation failed.");
		}
		return null;
	}

	private long calculateCacheSize(final File cacheDir) throws RuntimeException {
		long size;
		final long availableBytes = cacheDir.getUsableSpace();

		// Example: 2 GB usable gives about 200 MB, which is clamped to getMaxCacheSize(). 400 MB
		// usable gives 40 MB, which is below the 50 MiB floor, so an exception is thrown.
		final long initialSize = (long) (availableBytes * 0.1f);

		if (initialSize > getMaxCacheSize()) {
			size = getMaxCacheSize();
		}
		else if (initialSize < MIN_CACHE_SIZE) {
			throw new FormattedRuntimeException("Not enough space in cache dir! Available %s from %s minimum.", initialSize, MIN_CACHE_SIZE);
		}
		else {
			size = initialSize;
		}
		return size;
	}

	protected abstract String getCacheSubdir();

	protected abstract long getMaxCacheSize();
}
