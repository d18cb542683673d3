/*
 * Wraps the WeChat open SDK in static state. init creates and registers the API with an app id
 * from app settings, and sets ready only when that id is non-empty and WeChat is installed.
 * canShare and canLogin both report that flag. share sends a webpage link with an optional
 * thumbnail to a chat or to the timeline, and authorize sends a login request with the userinfo
 * scope.
 */
package com.allatra.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.allatra.service.Settings;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXHelper {
    private static final int THUMB_SIZE = 150;
    /**
     * Static and shared by all callers; it stays false unless init gets through every step.
     */
    private static boolean ready;
    private static IWXAPI api;

    public static void init(Context context, Intent intent) {
        String app_id = Settings.getAppConfigValue(context, "wechat_app_id");
        if (app_id.equals("")) return;
        api = WXAPIFactory.createWXAPI(context, app_id, false);
        if (!api.isWXAppInstalled()) return;
        api.registerApp(app_id);
        Log.v("WeChat plugin", "initialized");
        // The context is cast to IWXAPIEventHandler, so it must implement that interface to
        // receive the handled intent's events.
        api.handleIntent(intent, (IWXAPIEventHandler) context);
        ready = true;
    }

    public static boolean canShare() {
        return ready;
    }

    public static boolean canLogin() {
        return ready;
    }

    public static void share(Context context, Bitmap image, String desc, String url, boolean isTimelineCb) {
        if (!ready) return;

        // init webpage object
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage msg = new WXMediaMessage(webpage);

        //add title and description
        msg.title = desc;
        msg.description = desc;
        msg.mediaObject = webpage;
        // Fits the thumbnail inside THUMB_SIZE while keeping the aspect ratio: 300x200 gives ratio
        // 1.5 and 150x100, and 200x400 gives ratio 0.5 and 75x150. The caller's bitmap is recycled
        // when a separate scaled copy was made, and the thumbnail is recycled after encoding.
        if (image != null) {
            // create thumb from image
            float ratio = (float) image.getWidth() / (float) image.getHeight();
            int x = THUMB_SIZE;
            int y = THUMB_SIZE;
            if (ratio > 1) {
                y = (int) (THUMB_SIZE / ratio);
            } else {
                x = (int) (THUMB_SIZE * ratio);
            }
            Bitmap thumbImage = Bitmap.createScaledBitmap(image, x, y, true);
            if (thumbImage != image) image.recycle();
            msg.thumbData = bmpToByteArray(thumbImage, true);  // transform to byte[]
        }

        // create request
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The send time is appended to tag each request's transaction.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public static void authorize(Context context) {
        Log.d("WXHelper", "authorize");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * Encodes as PNG at quality 100 and recycles the bitmap when needCompress is true, so the
     * bitmap must not be used afterwards.
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needCompress) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needCompress) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
