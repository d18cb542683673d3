/*
 * Turns a flow of files into a flow of their whole text contents, reading each file as source
 * emits it.
 */
package com.allatra.network

import java.io.File
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class GetAsStringFileTextFlow(private val source: Flow<File>) : Flow<String> {
    @InternalCoroutinesApi
    override suspend fun collect(collector: FlowCollector<String>) {
        source.collect(object : FlowCollector<File> {
            override suspend fun emit(value: File) {
                // readText decodes the whole file into memory, using UTF-8 by default.
                val s = value.readText()
                collector.emit(s)
            }
        })
    }

}
