/*
 * Scales an integer size by a stored fraction, e.g. 0.5 × 200 = 100.0.
 */
package com.allatra.commons.utils.json

class Percent(val fraction: Float) {
    fun calcRealSize(size: Int) = size * fraction
}
