/*
 * Helpers for handing a file to another app: mime names are mapped to standard types, the package
 * manager is asked whether any activity handles an action for a type, and the file is offered
 * through a chooser started from the foreground activity that the lifecycle monitor reports.
 */
package com.allatra.device.utils;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.commons.utils.FileUtils;
import com.allatra.lifecycle.LifeCycleMonitor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharingUtils {
    /**
     * Order matters: shareFile(File, String) tries VIEW before SEND and uses the first one some
     * installed activity can handle.
     */
    private static final List<String> ACTIONS = new ArrayList<>();

    static {
        ACTIONS.add(Intent.ACTION_VIEW);
        ACTIONS.add(Intent.ACTION_SEND);
    }

    /**
     * Any name other than the three listed falls back to text/html, e.g. "word" gives "text/html";
     * a null name throws NullPointerException from the string switch.
     */
    public static String normalizeMimeType(String mimeType) {
        switch (mimeType) {
            case "pdf":
                return "application/pdf";
            case "excel":
                return "application/vnd.ms-excel";
            case "zip":
                return "application/zip";
            default:
                return "text/html";
        }
    }

    /**
     * Only "file/pdf" is rewritten; every other type comes back unchanged.
     */
    public static String enhanceMimeType(String mimeType) {
        switch (mimeType) {
            case "file/pdf":
                return "application/pdf";
            default:
                return mimeType;
        }
    }

    public static boolean canShare(String action, String mimeType) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setType(mimeType);
        // Flags 0 lists all matching activities without filtering; an empty list means nothing
        // could receive the intent.
        List<ResolveInfo> infos = CommonsCoreKt.getAppContext().getPackageManager().queryIntentActivities(intent, 0);
        return !infos.isEmpty();
    }

    public static void shareFile(String action, File file, String mimeType) {
        Intent target = new Intent(action);
        // The same content URI is set as data for VIEW receivers and as EXTRA_STREAM for SEND
        // receivers, and the read-grant flag lets the chosen app open it.
        target.setDataAndType(FileUtils.getUriForFile(file), mimeType);
        target.putExtra(Intent.EXTRA_STREAM, FileUtils.getUriForFile(file));
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser is started from whichever activity the foreground observer delivers to this
        // listener.
        LifeCycleMonitor.INSTANCE.getForegroundObserver().addListener((activity) -> activity.startActivity(Intent.createChooser(target, null)));

    }

    /**
     * If neither action has a handler for the type, nothing is started and the caller gets no
     * signal; e.g. a PDF with a viewer installed is sent as VIEW.
     */
    public static void shareFile(File file, String mimeType) {
        for (String action : ACTIONS) {
            if (canShare(action, mimeType)) {
                shareFile(action, file, mimeType);
                break;
            }
        }
    }
}
