package com.allatra;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * The apps that plug into this one: whether one is installed, and its store page to install it.
 */
public class PluginManager {
    private static final String BEEKEEPER_PACKAGE = "com.allatra.beekeeper";

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the plug-in's page in the store app, else on the store's web site. */
    public static void installBeekeeperPlugin(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BEEKEEPER_PACKAGE))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            context.startActivity(intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + BEEKEEPER_PACKAGE)));
        }
    }
}
