/*
 * Emits the absolute path of a locally cached copy of a URL, keyed by the hash of the URL. A cache
 * hit is emitted directly. Otherwise the Retrofit engine streams the response into writeResponse,
 * which fills a temp file and renames it into the cache, or the HttpURLConnection engine leaves
 * the work to FileFromUrlTask.
 */
package com.allatra.commons.utils.network;

import android.content.Context;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.bridge.pojo.GetFilePojo;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheDirectory;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.cache.CachedFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Func0;

import timber.log.Timber;

public class Downloader {

    /**
     * Метод загружает файл либо из кэша либо из интернета
     *
     * @param pojo	Параметры загрузки: движок ("HttpURLConnection" или "Retrofit"), ссылка на файл, признак обновления файла (не брать из кэша)
     * @return	Путь к кэшированному файлу
     */
    public static Observable<String> load(GetFilePojo pojo) {
        return Observable
                .just(pojo.url)
                .map(StrUtils::getHash)
                .map(hash -> CacheUtils.getFileFromCache(LibCommonsCore.getGlobalContext(), hash))
                .flatMap(cachedFile -> {
                    // getFileFromCache can return a path that does not exist, so existence is
                    // checked here. skipCached forces a download even when a cached copy exists.
                    if ((cachedFile.file != null) && cachedFile.file.exists() && !pojo.skipCached) {
                        return Observable.just(cachedFile.file.getAbsolutePath());
                    } else {
                        return loadFromWeb(pojo);
                    }
                })
                ;
    }

    private static Observable<String> loadFromWeb(GetFilePojo pojo) {
        return Observable
                .just(pojo)
                .flatMap(it -> {
                    // The engine string must match exactly, including case. A null engine makes
                    // the String switch throw NullPointerException.
                    switch(it.engine) {
                        case "HttpURLConnection":
                            return loadViaUrlConn(it);
                        case "Retrofit":
                            return loadViaRetro(it);
                    }
                    return null;
                });
    }

    private static Observable<String> loadViaRetro(GetFilePojo pojo) {
        return LibCommonsCore
                .getDynamicApi()
                .getFile(pojo.url)
                .map(rsp -> writeResponse(pojo, rsp::byteStream, rsp.contentLength(), false));
    }

    private static Observable<String> loadViaUrlConn(GetFilePojo pojo) {
        return Observable
                .just(pojo.url)
                .map(url -> FileFromUrlTask
                        .with(LibCommonsCore.getGlobalContext(), pojo.url)
                        .setRefreshCached(pojo.skipCached)
                        .setOnError((errorCode, bytesRead) -> Timber.d("FileFromUrlTask error %s bytes read %s", errorCode, bytesRead))
                        .load());
    }

    /**
     * Copies the stream into a temporary file and then renames it to the hash-named file in the
     * available cache dir. The final name therefore appears only after a complete, non-empty copy.
     */
    private static String writeResponse(GetFilePojo pojo, Func0<InputStream> sourceStream, long length, boolean inMemory) {
        String filename = StrUtils.getHash(pojo.url);
        CachedFile cachedFile = CacheUtils.getFileFromCache(LibCommonsCore.getGlobalContext(), filename);
        InputStream in = null;
        FileOutputStream out = null;
        File tempFile = null;

        try {
            CacheDirectory cacheDirectory = CacheUtils.getAvailableCacheDir(LibCommonsCore.getGlobalContext());

            // create destination file

            cachedFile.file = new File(cacheDirectory.file, filename);
            // a temp file in the cache dir is used unless only internal storage is available and inMemory is set
            boolean isExternal = cacheDirectory.isExternal || !inMemory;
            // For example, with no external cache and inMemory true, isExternal is false, so the
            // data goes to a private file in the app files dir named hash plus ".tmp".
            final String tempFileName = filename + ".tmp";

            if (isExternal) {
                tempFile = File.createTempFile(filename, "", cacheDirectory.file);
                out = new FileOutputStream(tempFile);
            } else {
                out = LibCommonsCore.getGlobalContext().openFileOutput(tempFileName, Context.MODE_PRIVATE);
            }

            // copy file data to destination
            long bytesRead = 0;

            in = sourceStream.call();
            byte[] buffer = new byte[1024];
            int bytes;

            while ((bytes = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytes);
                bytesRead += bytes;
            }

            if (!isExternal) {
                // openFileOutput returns only a stream, so the File needed for the length check
                // and the rename is resolved by name afterwards.
                tempFile = LibCommonsCore.getGlobalContext().getFileStreamPath(tempFileName);
            }

            // For example, an empty body gives bytesRead 0. The RuntimeException is not caught
            // below, so it reaches the subscriber as an error, and the finally block still runs.
            if ((bytesRead == 0) || (tempFile.length() == 0)) {
                throw new RuntimeException("Zero-length file received");
            }

            if (!tempFile.renameTo(cachedFile.file.getAbsoluteFile())) {
                throw new RuntimeException("Can't rename temp file!");
            }

            return cachedFile.file.getAbsolutePath();

        } catch (FileNotFoundException e) {
            // Exceptions.propagate throws the checked exception wrapped as a RuntimeException, so
            // the return below never runs and the error ends the stream.
            Exceptions.propagate(e);
            return null;
        } catch (IOException e) {
            Exceptions.propagate(e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);

            // After a successful rename the temp path no longer exists, so this delete only
            // removes leftovers from a failed write.
            if(tempFile != null) {
                tempFile.delete();
            }
        }
    }
}
