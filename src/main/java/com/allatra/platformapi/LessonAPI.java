/*
 * Opens a lesson URL from a JSON request in a WIGActivity, either by starting a new activity for a
 * result or, for replaceSelf sent from the current instance, by reloading that instance's WebView.
 * It carries destroy-callback ids from the request or from the current activity into the Intent,
 * and turns any URL that is not HTTP into an asset path with its query split off.
 */
package com.allatra.platformapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.allatra.WIGActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonAPI {

    /**
     * Must be an Activity, because runURL casts it to start the next screen.
     */
    private Context mContext;

    public LessonAPI(Context context, Handler handler) {
        mContext = context;
    }

    public void runURL(String jsonStr) {
        if (jsonStr == null) {
            return;
        }
        try {

            JSONObject data = new JSONObject(jsonStr);
            // Defaults are no destroy callback (-1) and a new window.
            int destroyCallback = data.optInt("destroyCallback", -1);
            String launchType = data.optString("launchType", "newWindow");

            // replaceSelf without a positive callback of its own inherits the current
            // WIGActivity's destroy callback.
            if (launchType.equals("replaceSelf") && destroyCallback <= 0 && mContext instanceof WIGActivity) {
                data.put("destroyCallback", ((WIGActivity) mContext).getDestroyCallback());
            }
            // Tests the request's original value, so when the callback was inherited above,
            // prevDestroyCallback also becomes the current activity's: a replaceSelf request
            // without a callback, sent from an activity whose callback is 7, ends with both set to
            // 7.
            if (destroyCallback > 0) {
                data.put("prevDestroyCallback", destroyCallback);
            } else {
                if (mContext instanceof WIGActivity) {
                    data.put("prevDestroyCallback", ((WIGActivity) mContext).getDestroyCallback());
                }
            }
            Intent webActivity = new Intent(mContext, WIGActivity.class);
            // focusable, forceLandscape and PlayURL are required; a missing one throws
            // JSONException and nothing is launched.
            webActivity.putExtra("Focusable", data.getBoolean("focusable"));
            webActivity.putExtra("ForceLandscape", data.getBoolean("forceLandscape"));
            webActivity.putExtra("destroyCallback", data.optInt("destroyCallback", -1));
            webActivity.putExtra("prevDestroyCallback", data.optInt("prevDestroyCallback", -1));

            webActivity.putExtra("WebViewProgressLimit", data.optInt("progressLimit", 100));
            webActivity.putExtra("WebViewDisplaySplash", data.optBoolean("displaySplash", false));
            webActivity.putExtra("WebViewProgressHideManagedByJS", data.optBoolean("progressHideManagedByJs", false));

            String playURL = data.getString("PlayURL");
            // Anything not starting with http: or https: is treated as local.
            boolean localURL = playURL.startsWith("http:") || playURL.startsWith("https:") ? false : true;

            webActivity.putExtra("LocalURL", localURL);

            String url = "", param = "";
            if (localURL) {
                // Drops a three-digit suffix after cloudapp, so /cloudapp123/index.html becomes
                // /cloudapp/index.html.
                playURL = playURL.replaceAll("cloudapp\\d{3}", "cloudapp");
                if (playURL.length() > 0) {
                    int index = playURL.indexOf('?');
                    if (index != -1) {
                        url = playURL.substring(0, index);
                    } else {
                        url = playURL;
                    }

                    if (index != -1) {
                        param = playURL.substring(index);
                    }
                }
            }

            if (localURL) {
                // Replaces the boolean LocalURL extra put earlier with the asset URL string, so
                // local launches carry a string under that key and remote ones carry a boolean
                // false.
                webActivity.putExtra("LocalURL", "file:///android_asset" + url);
                webActivity.putExtra("urlParams", param);
            } else {
                webActivity.putExtra("PlayURL", playURL);
            }

            // replaceSelf reloads in place only when this context is the current WIGActivity
            // instance; otherwise DeviceAPI.exitApp is called and the new activity is still
            // started below.
            if (launchType.equals("replaceSelf")) {
                WIGActivity activity = WIGActivity.getCocosInstance();
                if (activity == mContext) {
                    // reuse the current WebView with the new parameters
                    activity.reloadWebView(webActivity);
                    return;
                } else {
                    DeviceAPI.exitApp(mContext);
                }
            }
            ((Activity) mContext).startActivityForResult(webActivity, WIGActivity.REQUEST_CODE_RUN_URL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
