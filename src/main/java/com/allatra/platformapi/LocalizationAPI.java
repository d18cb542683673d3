/*
 * Answers language queries from a script bridge by posting result objects to a Handler under
 * JavaBridge message codes instead of returning them; getUserLanguage is the one direct return.
 * Each request's JSON carries a numeric callback id that is echoed back in the message, so the
 * receiver can route the answer.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;

import com.allatra.helper.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizationAPI {

    private Handler mHandler;
    private Context mContext;
    
    public LocalizationAPI(Context context, Handler handler){
        mHandler = handler;
        mContext = context;
    }
    
    public void getSystemLanguage(String arguments) {
        try {
            JSONObject params = new JSONObject(arguments);

            // optInt yields 0 when resultCallback is absent, and that 0 is echoed back.
            int callback = params.optInt("resultCallback");
            // Locale.toString joins language and country with an underscore, for example en_US.
            String sysLang = java.util.Locale.getDefault().toString();

            JSONObject obj = new JSONObject();
            obj.put("callback", callback);
            obj.put("sysLang", sysLang);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.LOCALIZATION_GET_SYSTEM_LANGUAGE_CALLBACK, obj) );

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    public String getUserLanguage(){
        return Utils.getUserLanguage(mContext);
    }
    
    public void isLanguageNotificationSupported(String arguments){
        try {
            JSONObject params = new JSONObject(arguments);
            int callback = params.optInt("resultCallback");

            // Fixed answer: the message always reports supported as false.
            boolean supported = false;

            JSONObject obj = new JSONObject();
            obj.put("callback", callback);
            obj.put("supported", supported);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.LOCALIZATION_IS_LANGUAGE_NOTIFICATION_SUPPORTED_CALLBACK, obj));
            
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    public void setOnLanguageChangeCallback(String arguments){
        try {
            JSONObject params = new JSONObject(arguments);
            int callback = params.optInt("languageChangeCallback");

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

}
