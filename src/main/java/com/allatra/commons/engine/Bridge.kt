/*
 * Named component an engine can register; purge is optional and does nothing by default.
 */
package com.allatra.commons.engine

interface Bridge {
    fun name(): String
    suspend fun purge() {}
}
