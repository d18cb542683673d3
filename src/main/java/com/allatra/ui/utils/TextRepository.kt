/*
 * Loads per-directory string tables from app assets in three forms: a blocking merged map, a
 * coroutine Flow of single tables and an RxJava Observable of one merged map. Each path checks the
 * shared cache for the directory first, and otherwise reads "<dir>resources-<locale>.json" only if
 * that asset exists, parses it and caches it. Entries are keyed by directory alone, so a cached
 * table is returned whatever locale is passed until clearTextCache empties the cache.
 */
package com.allatra.ui.utils

import com.allatra.commons.utils.CollectionUtils
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapNotNull
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object TextRepository {
    /**
     * Concurrent map shared by all three loaders, so Flow and Rx work on other threads can fill it
     * at the same time.
     */
    private val textCache = ConcurrentHashMap<String, Map<String, String>>()

    fun clearTextCache() = textCache.clear()

    /**
     * Tables are merged in list order, so a key found in two directories keeps the later
     * directory's value; a missing asset adds nothing, and empty dirs give an empty map.
     */
    fun loadTextResources(locale: String, dirs: List<String>): Map<String, String> {
        Assertions.assertBackgroundThread()
        return hashMapOf<String, String>().apply {
            dirs.forEach { dir ->
                val cached = textCache[dir]
                if (cached != null) {
                    putAll(cached)
                } else {
                    val dirName = "${dir}resources-$locale.json"
                    if (StorageUtils.isAssetExist(dirName)) {
                        putAll(
                            StorageUtils.parseAsMap(
                                StorageUtils.loadStringFromAssets(dirName)
                            ).saveToCache(dir)
                        )
                    }
                }
            }
        }
    }

    /**
     * Emits one table per directory, not a merged map; flatMapMerge collects the inner flows
     * concurrently, so the order can differ from dirs, and missing assets emit nothing.
     */
    fun loadTextResourcesFlow(locale: String, dirs: List<String>): Flow<Map<String, String>> =
        dirs.asFlow()
            .flatMapMerge { dir ->
                val cached = textCache[dir]
                if (cached != null) {
                    flowOf(cached)
                } else {
                    flowOf(dir)
                        .map { dir -> "${dir}resources-$locale.json" }
                        .filter { StorageUtils.isAssetExist(it) }
                        .map { StorageUtils.loadStringFromAssets(it) }
                        .map { StorageUtils.parseAsMap(it) }
                        .mapNotNull { it.saveToCache(dir) }
                }
            }

    /**
     * observeOn(io) puts the cache check and asset reading on the io scheduler; toList waits for
     * every directory before the tables are combined, and the result is delivered on the Android
     * main thread.
     */
    fun loadTextResourcesRX(locale: String, dirs: List<String>): Observable<Map<String, String>> =
            Observable.from(dirs)
                    .observeOn(Schedulers.io())
                    .flatMap { dir ->
                        val cached = textCache[dir]
                        if (cached != null) {
                            Observable.just(cached)
                        } else {
                            Observable.just(dir)
                                    .map { "${it}${String.format("resources-%s.json", locale)}" }
                                    .filter { StorageUtils.isAssetExist(it) }
                                    .map { StorageUtils.loadStringFromAssets(it) }
                                    .map { StorageUtils.parseAsMap(it) }
                                    .map { it.saveToCache(dir) }
                        }
                    }
                    .toList()
                    .map { CollectionUtils.toSingleMap(it) }
                    .observeOn(AndroidSchedulers.mainThread())

    /**
     * Returns the same map so the call can sit inside a chain.
     */
    private fun Map<String, String>.saveToCache(dir: String): Map<String, String> {
        textCache[dir] = this
        return this
    }
}
