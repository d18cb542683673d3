/*
 * Builds JSON descriptions of the device. getDeviceInfo compares the build version stored in
 * default shared preferences with the current one. A first run yields the full device fields, an
 * update yields only the new version, and an unchanged version yields null. The current version is
 * stored whenever a non-null object is returned. The field getters read Build constants, the
 * TelephonyManager, window metrics and app settings, and populateDeviceIdJson separately describes
 * push registration.
 */
package com.allatra.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.allatra.service.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {
    public static JSONObject getDeviceInfo(Context context) {
        // check if installed version of the app was updated
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // 0 means no version was ever stored, which counts as a first run.
            int lastAppInstalledVersion = prefs.getInt("last_app_version_installed",0);
            int currentAppBuildVersion = Utils.getBuildVersion(context);
            //return null if app version was not updated
            if (lastAppInstalledVersion!= 0 && lastAppInstalledVersion == currentAppBuildVersion) {
                return null ;
            }

            JSONObject deviceInfoJson = new JSONObject();
            // If the current build version is itself 0, the stored value stays 0 and every call
            // reports a first run.
            if (lastAppInstalledVersion== 0) {
                //populate device info object
                populateDeviceInfoJson(context, deviceInfoJson);
            }
            // the app is updated - add updated app version
            else if (lastAppInstalledVersion!= currentAppBuildVersion) {
                //add updateVersion info
                deviceInfoJson.put("updatedToAppVersion", currentAppBuildVersion);
            }

            //update last_app_version_installed in preferences
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("last_app_version_installed", currentAppBuildVersion);
            // commit writes synchronously, so the next call already sees the new version and
            // returns null, whether or not the caller ever sends this result.
            editor.commit();

            return deviceInfoJson;

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void populateDeviceInfoJson(Context context, JSONObject deviceInfoJson) {
        // A failing put stops filling at that field and keeps the fields already put.
        try {
            deviceInfoJson.put("buildType", buildType(context));
            deviceInfoJson.put("brand", brand(context));
            deviceInfoJson.put("type", type(context));
            deviceInfoJson.put("country", country(context));
            deviceInfoJson.put("model", model(context));
            deviceInfoJson.put("resolution", resolution(context));
            deviceInfoJson.put("OS", OS());
            deviceInfoJson.put("operator", operator(context));
            deviceInfoJson.put("OSVersion", OSVersion());
            deviceInfoJson.put("networkType", networkType(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void populateDeviceIdJson(Context context, JSONObject deviceIdJson) {
        try  {
            String pushProvider  =  pushProvider ( context ) ;
            String pushDeviceID = pushDeviceID(context) ;

            // The two push fields are added together and only when both are non-empty; OS and
            // pushVersion 2 are always added.
            if(pushProvider!=null && pushProvider.length() > 0 && pushDeviceID!=null && pushDeviceID.length()>0 ) {
                deviceIdJson.put("pushProvider",    pushProvider  );
                deviceIdJson.put("pushDeviceID",    pushDeviceID );
            }

            deviceIdJson.put("OS", OS());
            int pushVersion = 2;
            deviceIdJson.put("pushVersion", pushVersion);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public static JSONObject getFullDeviceInfo(Context context) {
        JSONObject deviceInfoJson = new JSONObject() ;
        DeviceInfo.populateDeviceInfoJson(context, deviceInfoJson);
        return deviceInfoJson ;
    }

    public static JSONObject getDeviceIdInfo(Context context) {
        JSONObject deviceIdJson = new JSONObject() ;
        DeviceInfo.populateDeviceIdJson(context, deviceIdJson);
        return deviceIdJson ;
    }

    public static String buildType(Context context) {
        // Falls back to "generic" when the platform_name config value is null or empty.
        String buildType = Settings.getAppConfigValue(context, "platform_name");
        if (TextUtils.isEmpty(buildType))
        {
            buildType = "generic";
        }
        return buildType ;
    }

    public static String brand(Context context) {
        return Build.BRAND;
    }

    public static String type(Context context) {
        // Uses Utils.getOrientation: landscape reports Tablet and any other value Mobile.
        return (Utils.getOrientation(context) == Utils.ORIENTATION_LANDSCAPE) ? "Tablet" : "Mobile";
    }

    public static String country(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Prefers the network's country ISO code; with no telephony service or an empty code, the
        // country of the configuration locale is used.
        if  (manager != null && manager.getNetworkCountryIso() != null && !manager.getNetworkCountryIso().equals("")) {
            return manager.getNetworkCountryIso();
        }
        return context.getResources().getConfiguration().locale.getCountry();
    }

    public static String model(Context context) {
        return Build.MODEL ;
    }

    public static String resolution(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels as width x height, for example "1080x1920".
        wm.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        return  String.valueOf(width)+"x"+String.valueOf(height) ;
    }

    public static String operator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        // Empty string when the device has no telephony service.
        if (manager == null)
        {
            return "";
        }

        return manager.getNetworkOperatorName();
    }

    public static String OS() {
        return "android";
    }

    public static String OSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String networkType(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkTypeString = null ;
        // With no telephony service the type is 0, which is NETWORK_TYPE_UNKNOWN and reports
        // "Unknown". Codes without a case return null, and JSONObject.put with a null value
        // removes the key, so networkType is then absent.
        int networkType = (manager != null) ? manager.getNetworkType() : 0 ;
        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                networkTypeString = "1xRTT";
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                networkTypeString = "CDMA";
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                networkTypeString = "EDGE";
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                networkTypeString = "eHRPD";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                networkTypeString = "EVDO rev. 0";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                networkTypeString = "EVDO rev. A";
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                networkTypeString = "EVDO rev. B";
                break;
            case TelephonyManager.NETWORK_TYPE_GPRS:
                networkTypeString = "GPRS";
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                networkTypeString = "HSDPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                networkTypeString = "HSPA";
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                networkTypeString = "HSPA+";
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                networkTypeString = "HSUPA";
                break;
            case TelephonyManager.NETWORK_TYPE_IDEN:
                networkTypeString = "iDen";
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                networkTypeString = "LTE";
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                networkTypeString = "UMTS";
                break;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                networkTypeString = "Unknown";
                break;
        }
        return networkTypeString;
    }

    public static String pushProvider(Context context) {
        return Settings.getPushProvider(context);
    }

    public static String pushDeviceID(Context context) {
        return Settings.getPushNotificationID(context);
    }

    static class DeviceInfoUtils {
    }

}
