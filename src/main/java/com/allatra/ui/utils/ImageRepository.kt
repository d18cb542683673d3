/*
 * Turns a list of directories into maps of image resources and caches each directory's map under
 * its name with '/' trimmed off. The three public entry points (blocking, Flow and RxJava) share
 * that cache, so a directory mapped through one is served from memory by the others. The blocking
 * version merges everything into one map. The Flow version emits one map per directory. The RxJava
 * version lists files on io threads and delivers a single merged map on the Android main thread.
 */
package com.allatra.ui.utils

import com.allatra.commons.utils.CollectionUtils
import com.allatra.commons.utils.FileUtils
import com.allatra.commons.utils.StrUtils
import com.allatra.commons.utils.assertions.Assertions
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object ImageRepository {
    /**
     * Keys are trimmed directory names, so "img/" and "/img" share an entry; the concurrent map
     * lets the Flow and io-thread paths read and write it together.
     */
    private val imageCache: ConcurrentHashMap<String, Map<String, String>> = ConcurrentHashMap()

    fun mapImageResources(dirs: List<String>): Map<String, String> {
        // Runs file listing on the calling thread, so callers must already be off the main thread.
        Assertions.assertBackgroundThread()

        val mappedResults = HashMap<String, String>()

        dirs.forEach { dir ->
            val trimDir = StrUtils.trimChar(dir, '/')
            if (imageCache.containsKey(trimDir)) {
                // Merging with putAll means that when two directories yield the same key, the
                // directory later in the list wins.
                mappedResults.putAll(imageCache[trimDir]!!)
            } else {
                // get files list
                FileUtils.getFilesList(trimDir)
                        // map file list to map resource
                        .let { path -> ResourceUtils.mapImageResources(path) }
                        // put to cache
                        .let { mappedFiles -> saveToCache(trimDir, mappedFiles) }
                        // add mapped files to result
                        .let { mappedFiles -> mappedResults.putAll(mappedFiles) }
            }
        }

        return mappedResults
    }

    /**
     * Unlike the blocking version, this does not assert a background thread, and it emits each
     * directory's map separately rather than merged.
     */
    fun mapImageResourcesFlow(dirs: List<String>): Flow<Map<String, String>> = dirs.asFlow()
            .map { dir -> StrUtils.trimChar(dir, '/') }
            .flatMapMerge { dir ->
                if (imageCache.containsKey(dir)) {
                    flowOf(imageCache[dir]!!)
                } else {
                    flowOf(dir)
                            // get files list
                            .map { path -> FileUtils.getFilesList(path) }
                            // map file list to map resource
                            .map { path -> ResourceUtils.mapImageResources(path) }
                            // put to cache
                            .map { mappedFiles -> saveToCache(dir, mappedFiles) }
                }
            }

    fun mapImageResourcesRX(directories: MutableList<String>): Observable<Map<String, String>> {
        // Emits only after every directory has been mapped, because toList waits for completion
        // before merging.
        return Observable.from(directories)
                .observeOn(Schedulers.io())
                // trim separator to make key standardly
                .map { dir -> StrUtils.trimChar(dir, '/') }
                // mapping from dir to result
                .flatMap { dir ->
                    return@flatMap if (imageCache.containsKey(dir)) {
                        Observable.just(imageCache[dir])
                    } else {
                        Observable.just(dir)
                                // get files list
                                .map { path -> FileUtils.getFilesList(path) }
                                // map file list to map resource
                                .map { path -> ResourceUtils.mapImageResources(path) }
                                // put to cache
                                .map { mappedFiles ->
                                    imageCache.put(dir, mappedFiles)
                                    mappedFiles
                                }
                    }
                }
                // merge to one single map
                .toList().map { listResult -> CollectionUtils.toSingleMap(listResult) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns its argument unchanged so it can sit inside the let/map chains above.
     */
    private fun saveToCache(dir: String, map: Map<String, String>): Map<String, String> {
        imageCache[dir] = map
        return map
    }
}
