/*
 * Wraps a payload of any type under the JSON key "values".
 */
package com.allatra.database.dto

import com.google.gson.annotations.SerializedName

class GenericResultDTO<T>(@SerializedName("values") var values: T)
