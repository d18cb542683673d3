/*
 * Calls the older screen's payment plugins through WIGActivity's javaBridge, as its page would,
 * and reads each JSON answer by the resultCallback number it was sent with. The activity is opened
 * through AppDriver with a PlayURL on port 9 of this machine, and the callbacks counter gives
 * every call a new number so an answer can never be taken for an earlier call's. Each vendor
 * number is checked for its prices, its error, or the absence of any answer, and vendor 104 pays
 * only after FakeAlwaysSuccessPayment is told to succeed.
 */
package com.allatra.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.allatra.driver.AppDriver;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The older screens' payment plugins, called as the page calls the javaBridge: without a store, nothing is paid. */
@RunWith(RobolectricTestRunner.class)
public class OlderPaymentsTest {
    private AppDriver driver;
    /**
     * Last resultCallback number used; a test that builds its own call must move this forward past
     * the number it used.
     */
    private int callbacks;

    @Before
    public void start() throws Exception {
        driver = AppDriver.declared("com.allatra.WIGActivity", "{\"PlayURL\":\"http://127.0.0.1:9/shop.html\"}");
        driver.skipScripts();
    }

    private JSONObject productInfo(int vendor) throws Exception {
        // Pre-increment, so the first call in a test uses 1 and every later call uses a larger,
        // unused number.
        int callback = ++callbacks;
        // The vendor goes under the key venderId, spelled as the bridge reads it; the price 4.99
        // is the one vendor 104 echoes back in its items.
        driver.callPage("javaBridge", "getProductInfo", "{\"venderId\":" + vendor + ",\"Id\":\"p1\",\"Price\":\"4.99\",\"resultCallback\":" + callback + "}");
        return answer(callback);
    }

    private JSONObject purchase(int vendor) throws Exception {
        int callback = ++callbacks;
        // For purchases the vendor sits three levels down, under PaymentType, ValidityPeriod and
        // Vendor; orderId o7 is returned in vendor 103's Fail answer.
        driver.callPage("javaBridge", "purchase", "{\"PaymentType\":{\"ValidityPeriod\":{\"Vendor\":{\"venderId\":" + vendor
                + "}}},\"Id\":\"p1\",\"Price\":\"4.99\",\"orderId\":\"o7\",\"resultCallback\":" + callback + "}");
        return answer(callback);
    }

    private JSONObject answer(int callback) throws Exception {
        // Null when nothing was sent to that callback, as the Samsung and no-vendor tests rely on.
        return driver.answerObjectTo(callback);
    }

    @Test
    public void eachVendorAnswersWithItsPricesOrItsError() throws Exception {
        // Vendor 104 answers Success with one item whose price is the one sent; 103, 10 and an
        // unknown 55 each answer only with their own error text.
        JSONObject prices = productInfo(104);
        assertEquals("Success", prices.getString("Result"));
        assertEquals("4.99", prices.getJSONArray("items").getJSONObject(0).getString("price"));
        assertEquals("Test vendor: always fails", productInfo(103).getString("error"));
        assertEquals("Problem setting up in-app billing: public key not found", productInfo(10).getString("error"));
        assertEquals("Vendor not supported", productInfo(55).getString("error"));

        // AliPay, China Mobile and PayPal report themselves unavailable, and vendor 10 fails its
        // setup the same way it does for product info.
        assertEquals("AliPay is not available", purchase(2).getString("error"));
        assertEquals("China Mobile billing is not available", purchase(13).getString("error"));
        assertEquals("PayPal is not available", purchase(11).getString("error"));
        assertEquals("Problem setting up in-app billing: public key not found", purchase(10).getString("error"));
        JSONObject unpaid = purchase(103);
        assertEquals("Fail", unpaid.getString("Result"));
        assertEquals("o7", unpaid.getString("orderId"));
    }

    @Test
    public void aPurchaseIsPaidOnlyWhereATestSaysSo() throws Exception {
        // Vendor 104 refuses to pay until succeedPurchases is called, after which the same
        // purchase answers Success.
        assertEquals("Payment not made", purchase(104).getString("error"));
        FakeAlwaysSuccessPayment.succeedPurchases();
        assertEquals("Success", purchase(104).getString("Result"));
    }

    @Test
    public void linePayAsksForItsAppAndFailsWithoutItsServer() throws Exception {
        // The number is chosen without moving the counter, which is set to it only after the
        // answer is read, so the later purchase(14) still gets a fresh number.
        int callback = callbacks + 1;
        driver.callPage("javaBridge", "purchase", "{\"PaymentType\":{\"ValidityPeriod\":{\"Vendor\":{\"venderId\":14}}},\"Id\":\"p1\","
                + "\"Price\":\"4.99\",\"Currency\":\"$\",\"resultCallback\":" + callback + "}");
        // Idling lets LINE Pay's dialog appear; its negative button cancels, and the page is told
        // Cancelled.
        driver.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("Cancelled", answer(callback).getString("Result"));
        callbacks = callback;

        // With a LINE package of version code 230 installed, no dialog is shown and the purchase
        // goes to the API host, which is set to port 9 on this machine where this test runs no
        // server, so it ends with LINE Pay error.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(line);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("locationApiHost", "http://127.0.0.1:9").commit();
        assertEquals("LINE Pay error", purchase(14).getString("error"));
    }

    @Test
    public void samsungsStoreIsOpenedForItsMissingPurchasePackage() throws Exception {
        // Vendor 7 has no purchase package installed, so the app opens Samsung's store page for
        // that package and sends no answer to callback 98.
        driver.callPage("javaBridge", "purchase", "{\"PaymentType\":{\"ValidityPeriod\":{\"Vendor\":{\"venderId\":7}}},\"Id\":\"p1\",\"GroupId\":\"g1\",\"resultCallback\":98}");
        driver.idle();
        assertEquals("samsungapps://ProductDetail/com.sec.android.iap",
                shadowOf(driver.controller.get()).getNextStartedActivity().getDataString());
        assertNull(answer(98));
    }

    @Test
    public void aPurchaseWithoutAVendorGoesNoFurther() throws Exception {
        // An empty PaymentType holds no vendor, so the call stops before any answer is sent to
        // callback 99.
        driver.callPage("javaBridge", "purchase", "{\"PaymentType\":{},\"resultCallback\":99}");
        assertNull(answer(99));
    }
}
