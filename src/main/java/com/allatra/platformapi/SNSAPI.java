/*
 * Routes the page's share, login and capability checks to the SocialApi that SocialCore returns
 * for the "service" name. The same JSON is parsed into a ShareDTO or a LoginDTO. share and
 * authorize store the page's resultCallback and answer it when the service calls back.
 * fireAuthFinished and fireShareFinished answer those stored callbacks from outside. An unknown
 * service makes the checks return false and sends no answer to share or authorize. mContext must
 * be an Activity for share and authorize to run.
 */
package com.allatra.platformapi;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.allatra.commons.utils.StorageUtils;
import com.allatra.social.SocialApi;
import com.allatra.social.SocialCore;
import com.allatra.social.pojo.LoginDTO;
import com.allatra.social.pojo.ShareDTO;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;

/**
 * The javaBridge's social networks: the service that the page names ("service") among
 * SocialCore's, answering the page's resultCallback through the Handler (JavaBridge's SNS_*
 * messages) with what the service reports.
 */
public class SNSAPI {
    private final Context mContext;
    private final Handler mHandler;
    /**
     * One callback per kind. The lambdas read the field when the answer arrives, so a share
     * started before an earlier one answers takes over its callback.
     */
    private String shareCallback;
    private String authCallback;

    public SNSAPI(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    public void share(JSONObject data) {
        shareCallback = data.optString("resultCallback");
        SocialApi service = SocialCore.INSTANCE.getService(data.optString("service"));
        if (service != null) {
            // The service's JSON string goes to the page as the result.
            service.share((Activity) mContext, StorageUtils.fromJson(data.toString(), ShareDTO.class),
                    json -> answer(JavaBridge.SNS_SHARE_CALLBACK, shareCallback, json));
        }
    }

    public boolean canShare(JSONObject data) {
        SocialApi service = SocialCore.INSTANCE.getService(data.optString("service"));
        return service != null && service.canShare();
    }

    public boolean canLogin(JSONObject data) {
        SocialApi service = SocialCore.INSTANCE.getService(data.optString("service"));
        return service != null && service.canLogin();
    }

    public void authorize(JSONObject data) {
        authCallback = data.optString("resultCallback");
        SocialApi service = SocialCore.INSTANCE.getService(data.optString("service"));
        if (service != null) {
            service.login((Activity) mContext, StorageUtils.fromJson(data.toString(), LoginDTO.class),
                    json -> answer(JavaBridge.SNS_AUTH_CALLBACK, authCallback, json));
        }
    }

    /** WeChat's answer to the last authorize (the activity hears it). */
    public void fireAuthFinished(JSONObject response) {
        // The result is passed on as a string, not parsed. A response without "result" sends "".
        answer(JavaBridge.SNS_AUTH_CALLBACK, authCallback, response.optString("result"));
    }

    /** WeChat's answer to the last share. */
    public void fireShareFinished(JSONObject response) {
        answer(JavaBridge.SNS_SHARE_CALLBACK, shareCallback, response.optString("result"));
    }

    /**
     * Returns Unit so the lambdas given to share and login can return it as their result.
     */
    private Unit answer(int what, String callback, String result) {
        try {
            JSONObject message = new JSONObject();
            message.put("callback", callback);
            message.put("result", result);
            mHandler.sendMessage(mHandler.obtainMessage(what, message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return Unit.INSTANCE;
    }
}
