/*
 * Stores byte streams on disk in a DiskLruCache, one value per key, in a subdirectory named by the
 * subclass. The cache is opened in the constructor. If opening fails, including when there is too
 * little free space, the field stays null and every operation reports a miss or failure instead of
 * throwing. put, get and contains each assert that they run on a background thread. put copies the
 * stream into an editor and commits it, aborting the edit if any step fails.
 */
package com.allatra.ui.storage;

import com.jakewharton.disklrucache.DiskLruCache;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.utils.FormattedRuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;

import timber.log.Timber;

public abstract class DiskCache implements Cache<InputStream> {

    /**
     * Passed as the app version to DiskLruCache.open; changing it makes the library discard the
     * existing entries.
     */
    private static final int VERSION = 1;
    /**
     * Each entry holds a single value, so index 0 is its only stream.
     */
    private static final int INDEX = 0;
    /**
     * A tenth of the usable space that falls below this floor makes opening fail.
     */
    private static final long MIN_CACHE_SIZE = 50L * 1024 * 1024;//50Mb
    private final DiskLruCache cache;

    public DiskCache(File parent) {
        cache = createDiskCache(new File(parent, getCacheSubdir()));
    }

    protected abstract String getCacheSubdir();

    protected abstract long getMaxCacheSize();

    @Override
    public boolean isAvailable() {
        return cache != null;
    }

    @Override
    public boolean put(String key, InputStream stream) {
        Assertions.assertBackgroundThread();
        if (!isAvailable()) {
            Timber.d("put(%s) failed due to storage is invalid.", key);
            return false;
        }
        DiskLruCache.Editor editor;
        try {
            editor = cache.edit(key);
            // DiskLruCache returns null while another editor for the same key is still open.
            if (editor == null) {
                Timber.d("put(%s) other edit is in progress, skip.", key);
                return false;
            }
        } catch (IOException e) {
            Timber.e(e, "put(%s) failed to get Editor ", key);
            return false;
        }

        OutputStream outputStream;
        try {
            outputStream = editor.newOutputStream(INDEX);
        } catch (IOException e) {
            Timber.e(e, "::put(%s) failed to get OutputStream ", key);
            abortQuietly(editor);
            return false;
        }

        // Both streams are closed whether or not the copy succeeds, so the caller's stream is
        // always consumed.
        try {
            IOUtils.copy(stream, outputStream);
        } catch (IOException e) {
            Timber.e(e, "::put(%s) failed to copy content ", key);
            abortQuietly(editor);
            return false;
        } finally {
            com.allatra.commons.utils.IOUtils.closeQuietly(stream);
            com.allatra.commons.utils.IOUtils.closeQuietly(outputStream);
        }

        try {
            editor.commit();
            return true;
        } catch (IOException e) {
            Timber.e(e, "put(%s) failed to commit ", key);
            abortQuietly(editor);
            return false;
        }
    }

    @Override
    public InputStream get(String key) {
        Assertions.assertBackgroundThread();
        if (!isAvailable()) {
            return null;
        }
        try {
            DiskLruCache.Snapshot record = cache.get(key);
            // The returned stream belongs to a snapshot that is not closed here, so the caller
            // must close the stream.
            return record == null ? null : record.getInputStream(INDEX);
        } catch (IOException e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    public boolean contains(String key) {
        Assertions.assertBackgroundThread();
        try {
            //noinspection SimplifiableIfStatement
            if (!isAvailable()) {
                return false;
            }
            DiskLruCache.Snapshot snapshot = cache.get(key);
            // The snapshot is opened only to test presence and is closed at once so it holds no
            // open file.
            IOUtils.closeQuietly(snapshot);
            return snapshot != null;
        } catch (IOException e) {
            Timber.e(e);
        }
        return false;
    }

    private void abortQuietly(DiskLruCache.Editor editor) {
        if (editor == null) {
            return;
        }
        try {
            editor.abort();
        } catch (IOException e) {
            Timber.e(e, "abortQuietly() fails");
        }
    }

    private DiskLruCache createDiskCache(File parent) {
        try {
            if (!parent.exists()) {
                //noinspection ResultOfMethodCallIgnored
                parent.mkdir();
            }
            // This may throw when space is short; the catch below turns that into a null cache.
            long cacheSize = calculateCacheSize(parent);
            return DiskLruCache.open(parent, VERSION, 1, cacheSize);
        } catch (Exception e) {
            Timber.e(e, "Disk cache creation failed.");
            return null;
        }
    }

    private long calculateCacheSize(File parent) throws RuntimeException {
        // Example: 2 GB usable gives 204.8 MB, which is capped to the subclass maximum (100 MB for
        // batches). 300 MB usable gives 30 MB, below the 50 MB floor, so it throws.
        final float space = parent.getUsableSpace();// bytes
        long size = (long) (space * 0.1F);
        if (size > getMaxCacheSize()) {
            size = getMaxCacheSize();
        } else if (size < MIN_CACHE_SIZE) {
            throw new FormattedRuntimeException("Not enough space in cache dir! Available %s from %s minimum.", size, MIN_CACHE_SIZE);
        }
        return size;
    }
}
