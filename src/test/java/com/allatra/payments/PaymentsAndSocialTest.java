/*
 * Exercises payment and social bridges from a page or the launcher activity: Google Play as vendor
 * 10, an unknown vendor, WeChat Pay as vendor 15, WeChat login, and Facebook's login state, login
 * and share. WeChat's side is played by replyFromWeChat, which packs a response as WeChat's SDK
 * sends it and creates the matching entry activity with it, so the app's handlers run as they
 * would for the real reply. Facebook's screens are driven by handing their started intents and
 * results between the app's activity and FacebookActivity through Robolectric shadows. Each test
 * closes its driver at the end.
 */
package com.allatra.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.allatra.driver.AppDriver;
import com.allatra.googleplay.GooglePlayPayment;
import com.allatra.qoocotalk1001.wxapi.WXEntryActivity;
import com.allatra.qoocotalk1001.wxapi.WXPayEntryActivity;
import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.internal.NativeProtocol;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

/** Google Play through the served library, the vendor lookup, WeChat's replies and Facebook's login, share and login state. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsAndSocialTest {

    /** Plays WeChat's reply to the given entry activity, as the WeChat app sends it. */
    private static void replyFromWeChat(BaseResp resp, Class<? extends Activity> entry) {
        // The response writes its fields into the bundle that becomes the reply intent's extras.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The reply is addressed to this app's package and to the given entry class, so the intent
        // it builds starts that entry.
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        // Earlier started intents are cleared so the next one read is the reply that send starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Sent from WeChat's package, whose name the reply's checksum carries.
        MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // The reply is taken back from the application's started intents and given the token extra
        // before the entry is created with it.
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // The entry finishes in onCreate, as it does for WeChat's replies.
        Robolectric.buildActivity(entry, reply).create();
    }

    @Test
    public void eachVendorAnswersItsOwnCallersOnce() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        // Vendor 10 is handled by the GooglePlay payment registered in PaymentsCore; here its
        // product info answers with Fail.
        String info = driver.callPageForAnswer("PaymentsBridge", "getProductInfo", "{\"venderId\":10,\"items\":[\"gold\"]}");
        assertTrue(info, info.contains("Fail"));
        ((GooglePlayPayment) PaymentsCore.INSTANCE.get("GooglePlay")).onBillingServiceDisconnected();
        // After the disconnect the next script is null, showing that reconnecting does not send
        // the earlier answer again.
        assertNull("a reconnection replays no earlier job", driver.nextScript());
        String noOrder = driver.callPageForAnswer("PaymentsBridge", "purchase", "{\"venderId\":10,\"itemId\":\"gold\",\"purchaseAmount\":1}");
        // A purchase without an orderId is answered at once with code -1.
        assertTrue(noOrder, noOrder.contains("\"code\":-1"));

        // An unknown vendor still answers, with a code, rather than leaving the caller waiting.
        assertTrue(driver.callPageForAnswer("PaymentsBridge", "purchase", "{\"venderId\":99,\"orderId\":\"o0\",\"itemId\":\"gold\",\"purchaseAmount\":1}").contains("code"));
        // The callback here is the name paid, and prepayId wx42 is what ties WeChat's later reply
        // to this order.
        driver.callPage("PaymentsBridge", "purchase", "{\"resultCallback\":\"paid\",\"venderId\":15,\"orderId\":\"o7\",\"itemId\":\"gold\",\"purchaseAmount\":3,"
                + "\"partnerId\":\"p\",\"prepayId\":\"wx42\",\"nonceStr\":\"n\",\"sign\":\"s\"}");
        // Idled so the order has reached WeChat Pay before its reply arrives.
        driver.idle();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        paid.prepayId = "wx42";
        replyFromWeChat(paid, WXPayEntryActivity.class);
        String answer = driver.nextScript();
        // The answer carries the callback name, Success, the order id o7 and the prepay id as its
        // token, all from the one reply.
        assertTrue(answer, answer.contains("paid") && answer.contains("Success") && answer.contains("\"orderId\":\"o7\"")
                && answer.contains("\"token\":\"wx42\""));
        driver.close();
    }

    @Test
    public void weChatLogsInAndFacebookFollowsItsToken() {
        AppDriver driver = AppDriver.launcher();
        // The login answer comes only after WeChat's reply, so it is started asynchronously and
        // awaited after the reply is played.
        AppDriver.Answer login = driver.callAsync("login", "{\"service\":\"WeChat\"}");
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "c123";
        replyFromWeChat(auth, WXEntryActivity.class);
        String loggedIn = login.await();
        assertTrue(loggedIn, loggedIn.contains("c123"));

        // The answer is a JSON array holding one JSON string, hence the double escaping; with no
        // current access token Facebook reports logged out.
        assertEquals("[\"{\\\"isLoggedIn\\\":false,\\\"code\\\":0}\"]", driver.call("isLoggedIn", "{\"service\":\"facebook\"}"));
        AccessToken.setCurrentAccessToken(new AccessToken("token", "100000000000000", "user", Collections.emptyList(),
                null, null, null, null, null, null));
        assertEquals("[\"{\\\"isLoggedIn\\\":true,\\\"code\\\":0}\"]", driver.call("isLoggedIn", "{\"service\":\"facebook\"}"));
        // Logout answers an empty array and drops the token, so the next check reads false again.
        assertEquals("[]", driver.call("logout", "{\"service\":\"facebook\"}"));
        assertEquals("[\"{\\\"isLoggedIn\\\":false,\\\"code\\\":0}\"]", driver.call("isLoggedIn", "{\"service\":\"facebook\"}"));

        driver.close();
    }

    @Test
    public void facebooksLoginAndShareAnswerWhatItsScreensReturn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AppDriver driver = AppDriver.launcher();
        AppDriver.Answer login = driver.callAsync("login", "{\"service\":\"facebook\"}");
        // The login starts Facebook's screen for result from the app's activity; that intent
        // builds FacebookActivity below and later carries its result back.
        Intent loginScreen = shadowOf(driver.activity()).getNextStartedActivityForResult().intent;
        // Facebook's login screen runs as its SDK starts it, from the app's screen.
        ActivityController<FacebookActivity> facebook = Robolectric.buildActivity(FacebookActivity.class, loginScreen);
        // Setting the calling activity makes FacebookActivity's result belong to the app's screen
        // before setup runs it.
        shadowOf(facebook.get()).setCallingActivity(driver.activity().getComponentName());
        facebook.setup();
        // Facebook's app, which the login screen turns to, answers that the user cancelled.
        Intent facebookApp = shadowOf(facebook.get()).getNextStartedActivityForResult().intent;
        shadowOf(facebook.get()).receiveResult(facebookApp, Activity.RESULT_CANCELED, null);
        // FacebookActivity's own result code and intent are passed back to the app's screen, which
        // answers the page with code -1 for the cancel.
        shadowOf(driver.activity()).receiveResult(loginScreen, shadowOf(facebook.get()).getResultCode(), shadowOf(facebook.get()).getResultIntent());
        assertEquals("[\"{\\\"code\\\":-1}\"]", login.await());

        AppDriver.Answer share = driver.callAsync("share", "{\"service\":\"facebook\",\"link\":\"https://example.org/lesson\"}");
        Intent shareScreen = shadowOf(driver.activity()).getNextStartedActivityForResult().intent;
        // Facebook's feed dialog reports the post.
        shadowOf(driver.activity()).receiveResult(shareScreen, Activity.RESULT_OK, new Intent(shareScreen).putExtra(NativeProtocol.EXTRA_PROTOCOL_METHOD_RESULTS, new Bundle()));
        assertEquals("[\"{\\\"code\\\":0}\"]", share.await());
        driver.close();
    }
}
