/* Stand-in for the Samsung in-app purchase helper (Samsung's IAP package and its service, a store that is not
   here): only the members the project calls. The IAP package is not installed and its service does not bind,
   so nothing can be listed or bought; its dialogs show as plain alert and progress dialogs. */
package com.allatra.payments.plasma;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.util.ArrayList;

public class SamsungIapHelper {
    private static final String IAP_PACKAGE = "com.sec.android.iap";
    private ProgressDialog progressDialog;

    public static SamsungIapHelper getInstance(Context context, int mode) {
        return new SamsungIapHelper();
    }

    public void setOnInitIapListener(OnInitIapListener listener) {
    }

    public void setOnGetItemListListener(OnGetItemListListener listener) {
    }

    public void setOnPurchaseListener(OnPurchaseListener listener) {
    }

    public boolean isInstalledIapPackage(Context context) {
        try {
            context.getPackageManager().getPackageInfo(IAP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isValidIapPackage(Context context) {
        return false;
    }

    /** Opens the IAP package's page in Samsung's store, where the store is installed. */
    public void installIapPackage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/" + IAP_PACKAGE)));
        } catch (ActivityNotFoundException e) {
            showIapDialog(activity, "In-App Purchase", "Samsung Apps is not installed", false, null);
        }
    }

    /** The IAP service is not here: binding fails (1). */
    public void bindIapService(OnIapBindListener listener) {
        listener.onBindIapFinished(1);
    }

    public void safeInitIap(Activity activity) {
    }

    public void safeGetItemList(Activity activity, String groupId, int startNum, int endNum, String itemType) {
    }

    public void startAccountActivity(Activity activity) {
    }

    public void startPurchase(Activity activity, int requestCode, String groupId, String itemId) {
    }

    public void verifyPurchaseResult(Activity activity, PurchaseVO purchase) {
    }

    public void showProgressDialog(Context context) {
        progressDialog = ProgressDialog.show(context, null, null, true);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = null;
    }

    public void showIapDialog(Activity activity, String title, String message, boolean finishActivity, Runnable onDismiss) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> {
                    if (onDismiss != null) onDismiss.run();
                    if (finishActivity) activity.finish();
                })
                .show();
    }

    public interface OnIapBindListener {
        void onBindIapFinished(int result);
    }

    public interface OnInitIapListener {
        void onSucceedInitIap();
    }

    public interface OnGetItemListListener {
        void onSucceedGetItemList(ArrayList<ItemVO> itemList);
    }

    public interface OnPurchaseListener {
        void onPurchaseFinished(boolean success);
    }
}
