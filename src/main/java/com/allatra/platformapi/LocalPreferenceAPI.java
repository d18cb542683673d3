/*
 * Stores and reads typed values in the app's default SharedPreferences for callers that pass their
 * requests as JSON strings. Each single put parses a key and a value, stages them on one editor
 * kept for the object's lifetime and commits at once; putCollection stages a whole array before
 * one commit. Reads look the key up directly with a fixed default per type, and getCollection
 * reuses the JSONObject overloads of those getters to build one keyed result. Parse failures are
 * printed and become defaults or no-ops rather than exceptions.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.allatra.service.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalPreferenceAPI {
    private Context mContext;
    /**
     * Single editor reused by every write and by clear(); anything staged on it stays pending
     * until the next commit on it, so all writers share one batch.
     */
    private SharedPreferences.Editor mEdit;
    /**
     * Fallbacks returned by the string-argument getters when their JSON cannot be parsed; they
     * match the defaults the JSONObject getters pass to SharedPreferences.
     */
    private static int DEFAULT_INT = 0;
    private static boolean DEFAULT_BOOLEAN = false;
    private static long DEFAULT_LONG = 0;
    private static String DEFAULT_STRING = "";

    private SharedPreferences mSharedPreferences;

    public LocalPreferenceAPI(Context context){
        this.mContext = context;
        this.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
        this.mEdit = mSharedPreferences.edit();
    }
    
    /**
     * Expects a JSON array of objects with valueType, key and value; for example
     * [{"valueType":"integer","key":"n","value":"42"}] stores int 42 under n, because optInt
     * coerces numeric strings. Type matching ignores case, and unknown types are skipped without
     * error.
     */
    public void putCollection(String arguments){
        try {
            JSONArray jsonArray = new JSONArray(arguments);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String type = obj.optString("valueType");
                String key = obj.optString("key");
                
                // optString yields an empty string for a missing field, so entries lacking a type
                // or a key are skipped.
                if(type.length() > 0 && key.length() > 0) {
                    
                    if (type.equalsIgnoreCase("string")) {
                        String value = obj.optString("value");
                        mEdit.putString(key, value);
                    } else if (type.equalsIgnoreCase("integer")) {
                        int value = obj.optInt("value");
                        mEdit.putInt(key, value);
                    } else if (type.equalsIgnoreCase("long")) {
                        long value = obj.optLong("value");
                        mEdit.putLong(key, value);
                    } else if (type.equalsIgnoreCase("boolean")) {
                        boolean value = obj.optBoolean("value");
                        mEdit.putBoolean(key, value);
                    }
                }
            }
            // One commit for the whole array, so the entries are written together after all have
            // been staged.
            mEdit.commit();
        } catch (JSONException exception) {
            exception.printStackTrace();
            // Replacing the editor abandons what this call staged before the failure: with a valid
            // first element and a non-object second one, getJSONObject throws and the first put is
            // never written.
            mEdit = mSharedPreferences.edit();
            }
    }
    
    /**
     * Takes the same array shape as putCollection, ignoring value, and maps each valid key to its
     * stored value or that type's default. Returns null only if the argument is not a JSON array;
     * a failure partway through returns the entries gathered so far.
     */
    public JSONObject getCollection(String arguments) {
        JSONObject result = null;
    
        try {
            JSONArray jsonArray = new JSONArray(arguments);
            result = new JSONObject();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                String type = obj.optString("valueType");
                String key = obj.optString("key");
            
                if (type.length() > 0 && key.length() > 0) {
    
                    if (type.equalsIgnoreCase("string")){
                        result.put(key, getString(obj));
                    } else if (type.equalsIgnoreCase("integer")){
                        result.put(key, getInteger(obj));
                    } else if (type.equalsIgnoreCase("long")){
                        result.put(key, getLong(obj));
                    } else if (type.equalsIgnoreCase("boolean")){
                        result.put(key, getBoolean(obj));
                    }
                }
            }
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key or value becomes an empty string through optString, so {} stores "" under the
     * key "".
     */
    public void putString(String arguments) {
        try {
            JSONObject params = new JSONObject(arguments);
            String key = params.optString("key");
            String value = params.optString("value");
            this.mEdit.putString(key, value);
            this.mEdit.commit();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    public void putInteger(String arguments) {
        try {
            JSONObject params = new JSONObject(arguments);
            String key = params.optString("key");
            // A missing or non-numeric value is stored as 0.
            int value = params.optInt("value");
            this.mEdit.putInt(key, value);
            this.mEdit.commit();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    public void putLong(String arguments) {
        try {
            JSONObject params = new JSONObject(arguments);
            String key = params.optString("key");
            long value = params.optLong("value");
            this.mEdit.putLong(key, value);
            this.mEdit.commit();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    public void putBoolean(String arguments) {
        try {
            JSONObject params = new JSONObject(arguments);
            String key = params.optString("key");
            // optBoolean accepts true, false or those words as strings; anything else stores
            // false.
            boolean value = params.optBoolean("value");
            this.mEdit.putBoolean(key, value);
            this.mEdit.commit();
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

    }

    /**
     * Overload used by getCollection and by the string-argument getString; it reads the key from
     * the object and falls back to an empty string.
     */
    public String getString(JSONObject params) {
        String key = params.optString("key");
        return this.mSharedPreferences.getString(key, "");
    }

    /**
     * Returns the stored string, "" when the key is absent, or DEFAULT_STRING when arguments is
     * not a JSON object.
     */
    public String getString(String arguments) {

        String result = "";
        try {
            JSONObject params = new JSONObject(arguments);
            result = getString(params);
            } catch (JSONException exception) {
            exception.printStackTrace();
            result = DEFAULT_STRING;
        }
        return result;
    }

    public int getInteger(JSONObject params) {
        String key = params.optString("key");
        return this.mSharedPreferences.getInt(key, 0);
    }
    
    /**
     * Returns the stored int, 0 when the key is absent, or DEFAULT_INT when arguments does not
     * parse.
     */
    public int getInteger(String arguments) {
        int result = 0;
        try {
            JSONObject params = new JSONObject(arguments);
            result = getInteger(params);
                    } catch (JSONException exception) {
            exception.printStackTrace();
            result = DEFAULT_INT;
                    }
                    return result;
                }
    
    public long getLong(JSONObject params) {
        String key = params.optString("key");
        return this.mSharedPreferences.getLong(key, 0L);
    }
    public long getLong(String arguments) {
        long result = 0;
        try {
            JSONObject params = new JSONObject(arguments);
            result = getLong(params);
        } catch (JSONException exception) {
            exception.printStackTrace();
            result = DEFAULT_LONG;
        
                }
        return result;
            }

    public boolean getBoolean(JSONObject params) {
        String key = params.optString("key");
        return this.mSharedPreferences.getBoolean(key, false);
            }
            
    public boolean getBoolean(String arguments) {
        boolean result = DEFAULT_BOOLEAN;
        try {
            JSONObject params = new JSONObject(arguments);
            result = getBoolean(params);
                    } catch (JSONException exception) {
            exception.printStackTrace();
            result = DEFAULT_BOOLEAN;
                    }
        return result;
                }


    /**
     * If the arguments do not parse, the key stays empty and Settings.getAppConfigValue is still
     * called with it.
     */
    public String getAppConfigValue(String arguments) {
        String key = "";
        try {
            JSONObject params = new JSONObject(arguments);
            key = params.optString("key");
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return Settings.getAppConfigValue(mContext, key);
    }
            
    /**
     * Removes every key in the default preferences file, not only keys written through this class,
     * and commits synchronously.
     */
    public void clear() {
        mEdit.clear();
        mEdit.commit();
        Log.d("Allatra", "Local Preferences cleared");
    }
}
