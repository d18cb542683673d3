/*
 * Bridges a host app and a Cocos activity using JSON string parameters. startActivity keeps the
 * request's callback id in a field, stores the remaining options in Cocos local storage under
 * "launchOptions", and shows the Cocos view. closeActivity hides the view and posts a
 * COCOS_CALLBACK message to the handler carrying that stored id and the parsed result. The static
 * callJavaBridgeMethod calls a named method on the bridge's script interface by reflection.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.allatra.WIGActivity;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class CocosAPI
{
    public final static String TAG=CocosAPI.class.getSimpleName();
    private Context mContext;
    private Handler mHandler;
    /**
     * Holds the callback id from the latest startActivity so that closeActivity can return it; it
     * is -1 until the first start.
     */
    private int callbackId=-1;

    public CocosAPI(Context context,Handler handler)
    {

        mHandler=handler;
        mContext=context;

    }
    public void startActivity(String params)
    {
        Log.d(TAG,"startActivity: "+params);
        try {

            JSONObject extParams = new JSONObject(params);
            // optInt gives 0 when "resultCallback" is missing, so a start without it resets the id
            // to 0. The key is removed so that it does not end up in the launch options.
            callbackId=extParams.optInt("resultCallback");
            extParams.remove("resultCallback");
            WIGActivity ex=WIGActivity.getCocosInstance();
            if(ex!=null) {
                // Written before displayCocos so the launch options are already stored when the
                // view is shown.
                Cocos2dxLocalStorage.setItem("launchOptions",extParams.toString());
                ex.displayCocos();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    public void closeActivity(String params)
    {
        Log.d(TAG,"closeActivity: "+params);
        try {

            JSONObject result= new JSONObject(params);
            WIGActivity ex=WIGActivity.getCocosInstance();
            if(ex!=null) {
                ex.hideCocos();

                JSONObject msg=new JSONObject();
                // Pairs this result with the id from the most recent startActivity.
                msg.put("callback",callbackId);
                msg.put("result",result);


                mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.COCOS_CALLBACK, msg));
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }
    public static void callJavaBridgeMethod(String name,String params) {

        Log.d(TAG, "native call " + name + " with params: " + params);

        try {

            // Any failure, such as no Cocos instance or no matching method, is printed and
            // swallowed.
            JavaBridge.JavaScriptInterface inst=WIGActivity.getCocosInstance().getJavaBridge().getJavaScriptInterface();

            // An empty params string selects a no-argument method; anything else selects a
            // one-String method, so name "foo" with params "{}" calls foo("{}"). getDeclaredMethod
            // only sees methods declared on the interface's own class.
            if (params.equals(""))
                inst.getClass().getDeclaredMethod(name).invoke(inst);
            else {
                Class[] args = new Class[1];
                args[0] = String.class;
                inst.getClass().getDeclaredMethod(name,args).invoke(inst, params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

}
