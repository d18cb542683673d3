package com.allatra.preferences

import android.webkit.JavascriptInterface
import androidx.core.content.edit
import com.allatra.commons.engine.Bridge
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.preferences.pojo.KeyValDTO
import org.json.JSONArray
import org.json.JSONObject
import timber.log.Timber

@Suppress("KDocUnresolvedReference")
internal object PreferenceBridge : Bridge {
    override fun name() = "PreferenceBridge"

    /**
     * This method stores a string under a specific key in the local preferences.
     *
     * @example
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": "my_value" // String
     * }
     * ```
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": "my_value" // String
     * }
     * ```
     * */
    @JavascriptInterface
    fun putString(rawJson: String) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        getPrefs().edit {
            putString(dto.key, dto.value as String?)
        }
    }

    /**
     * This method stores an integer under a specific key in the local preferences.
     *
     * @example
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": 1 // Int
     * }
     * ```
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": 1 // Int
     * }
     * ```
     * */
    @JavascriptInterface
    fun putInteger(rawJson: String) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        getPrefs().edit {
            putInt(dto.key, (dto.value as Number).toInt())
        }
    }

    /**
     * This method stores a long under a specific key in the local preferences.
     *
     * @example
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": 1L // Long
     * }
     * ```
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": 1L // Long
     * }
     * ```
     * */
    @JavascriptInterface
    fun putLong(rawJson: String) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        getPrefs().edit {
            putLong(dto.key, (dto.value as Number).toLong())
        }
    }

    /**
     * This method stores a boolean under a specific key in the local preferences.
     *
     * @example
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": true // Boolean
     * }
     * ```
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": true // Boolean
     * }
     * ```
     * */
    @JavascriptInterface
    fun putBoolean(rawJson: String) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        getPrefs().edit {
            putBoolean(dto.key, dto.value as Boolean)
        }
    }

    /**
     * This method returns the string stored under the provided key, or an empty string.
     *
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": "" // String
     * }
     * ```
     * @return {String} <br/>
     * Output string data format like this:
     * ```
     * "my_value" // String
     * ```
     * */
    @JavascriptInterface
    fun getString(rawJson: String): String {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        return getPrefs().getString(dto.key, "")!!
    }

    /**
     * This method returns the integer stored under the provided key, or 0.
     *
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": 0 // Int
     * }
     * ```
     * @return {Int} <br/>
     * Output integer data format like this:
     * ```
     * 1 // Int
     * ```
     * */
    @JavascriptInterface
    fun getInteger(rawJson: String): Int {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        return getPrefs().getInt(dto.key, 0)
    }

    /**
     * This method returns the long stored under the provided key, or 0.
     *
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": 0L // Long
     * }
     * ```
     * @return {Long} <br/>
     * Output long data format like this:
     * ```
     * 1L // Long
     * ```
     * */
    @JavascriptInterface
    fun getLong(rawJson: String): Long {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        return getPrefs().getLong(dto.key, 0L)
    }

    /**
     * This method returns the boolean stored under the provided key, or false.
     *
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * {
     *     "callback": "callback_javascript",
     *     "key": "my_pref",
     *     "value": true // Boolean
     * }
     * ```
     * @return {Boolean} <br/>
     * Output boolean data format like this:
     * ```
     * true // Boolean
     * ```
     * */
    @JavascriptInterface
    fun getBoolean(rawJson: String): Boolean {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = CommonJSONParser.fromJson(rawJson, KeyValDTO::class.java)
        return getPrefs().getBoolean(dto.key, false)
    }

    /**
     * This method clear all of the preferences.
     *
     * @return {Void}
     * */
    @JavascriptInterface
    fun clearLocalPreferences() {
        getPrefs().edit {
            clear()
        }
    }

    /**
     * This method stores a batch of key and value pairs, each with its valueType
     * ("string", "integer", "long" or "boolean"). Entries of other types are skipped.
     *
     * @example
     * ```
     * [
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref",
     *         "value": "Hello world!"
     *     },
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref2",
     *         "value": "Hello world, again!"
     *     }
     * ]
     * ```
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * [
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref",
     *         "value": "Hello world!"
     *     },
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref2",
     *         "value": "Hello world, again!"
     *     }
     * ]
     * ```
     * */
    @JavascriptInterface
    fun putCollection(rawJson: String) {
        val array = JSONArray(rawJson)
        val editor = getPrefs().edit()
        for (i in 0 until array.length()) {
            val jsonObj = array.getJSONObject(i)
            when(jsonObj.getString("valueType")) {
                "string" -> {
                    editor.putString(jsonObj.getString("key"), jsonObj.optString("value"))
                }

                "integer" -> {
                    editor.putInt(jsonObj.getString("key"), jsonObj.optInt("value"))
                }

                "long" -> {
                    editor.putLong(jsonObj.getString("key"), jsonObj.optLong("value"))
                }

                "boolean" -> {
                    editor.putBoolean(jsonObj.getString("key"), jsonObj.optBoolean("value"))
                }
            }
        }
        editor.apply()
    }

    /**
     * This method return a batch of value with its type from provides pairs of key having valueType.
     *
     * @example
     * ```
     * [
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref"
     *     },
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref2"
     *     },
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "integer",
     *         "key": "shared_pref3"
     *     }
     * ]
     * ```
     * @return JSON object
     * @param rawJson {String} <br/>
     * Input raw string data format like this:
     * ```
     * [
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref"
     *     },
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "string",
     *         "key": "shared_pref2"
     *     },
     *     {
     *         "callback": "callback_javascript",
     *         "valueType": "integer",
     *         "key": "shared_pref3"
     *     }
     * ]
     * ```
     * */
    @JavascriptInterface
    fun getCollection(rawJson: String): String {
        val res = JSONObject()
        val array = JSONArray(rawJson)
        for (i in 0 until array.length()) {
            val jsonObj = array.getJSONObject(i)
            val valueType = jsonObj.optString("valueType")
            val key = jsonObj.optString("key")
            if (valueType.isNotEmpty()) {
                if (key.isNotEmpty()) {
                    when {
                        valueType.equals("string", ignoreCase = true) -> {
                            res.put(key, getString(jsonObj.toString()))
                        }

                        valueType.equals("integer", ignoreCase = true) -> {
                            res.put(key, getInteger(jsonObj.toString()))
                        }

                        valueType.equals("long", ignoreCase = true) -> {
                            res.put(key, getLong(jsonObj.toString()))
                        }

                        valueType.equals("boolean", ignoreCase = true) -> {
                            res.put(key, getBoolean(jsonObj.toString()))
                        }
                    }
                }
            }
        }
        return res.toString()
    }
}
