/*
 * Initializes the shared commons, UI and talk libraries, the analytics tracker and push
 * registration once per process, then tracks activities through lifecycle callbacks. A single
 * static list, shared by all instances, gains each activity when it is created and loses it when
 * it is destroyed. Other classes read it through getStack, finish everything through forceStopApp,
 * or dump it with logTrackedActivities. When the list empties outside a configuration change, the
 * process is ended.
 */
package com.allatra;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import androidx.multidex.MultiDexApplication;
import android.util.Log;

import com.allatra.analytics.QTFlurryTracker;
import com.allatra.commons.LibCommonsCore;
import com.allatra.libui.LibUICore;
import com.allatra.provider.AllatraContractBase;

import java.util.ArrayList;
import java.util.List;

public class AbsAllatraApplication extends MultiDexApplication {
    /**
     * Live list of tracked activities; getStack hands out this same object rather than a copy.
     */
    private static final List<Activity> activities = new ArrayList<>();

    @Override public void onCreate() {
        super.onCreate();

        // Runs before the tracker is registered below, which fetches its analytics core from this
        // library.
        LibCommonsCore.init(this, new AllatraCommonDefaults(this), false);
        LibUICore.init(this);
        // Files that the page gets (picked images, fetched pictures) are named under the content provider.
        AllatraTalkCore.init(AllatraContractBase.AUTHORITY_URI);
        LibCommonsCore.getAnalyticsCore().registerTracker(new QTFlurryTracker(this, false));
        PushNotificationManager.register(getApplicationContext());

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("Allatra lifecycle", getActivityName(activity) + " Created");
                // Appended at the end, so the list runs from oldest to newest.
                activities.add(activity);
            }

            @Override public void onActivityStarted(Activity activity) {
                Log.d("Allatra lifecycle", getActivityName(activity) + " Started");
            }

            @Override public void onActivityResumed(Activity activity) {
                Log.d("Allatra lifecycle", getActivityName(activity) + " Resumed");
            }

            @Override public void onActivityPaused(Activity activity) {
                Log.d("Allatra lifecycle", getActivityName(activity) + " Paused");
            }

            @Override public void onActivityStopped(Activity activity) {
                Log.d("Allatra lifecycle", getActivityName(activity) + " Stopped");
            }

            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d("Allatra lifecycle", getActivityName(activity) + " SaveInstanceState");
            }

            @Override public void onActivityDestroyed(Activity activity) {
                activities.remove(activity);
                Log.d("Allatra lifecycle", getActivityName(activity) + " Destroyed. Stack size: " + activities.size());
                // The process exits when the last tracked activity is destroyed, unless it is
                // being recreated for a configuration change.
                if(activities.size() == 0 && !activity.isChangingConfigurations()) {
                    System.exit(0);
                }
            }
        });
    }

    public static List<Activity> getStack() {
        return activities;
    }

    /**
     * finish only schedules destruction, so the list is not altered during this loop; the removals
     * come later in onActivityDestroyed, and the last one ends the process.
     */
    public static void forceStopApp() {
        Log.d("AllatraApp", "forceStopApp");
        for(Activity activity : activities) {
            activity.finish();
        }
    }

    public static void logTrackedActivities() {
        StringBuilder builder = new StringBuilder();
        builder.append("Tracked activity stack:");
        builder.append("\n************");
        for(Activity activity : activities) {
            builder.append("\n").append(getActivityName(activity));
        }
        builder.append("\n************");
        Log.d("AllatraApp", builder.toString());
    }

    private static String getActivityName(Activity activity) {
        // Class name plus the hash code in hex tells apart instances of one class; for example,
        // hash 255 gives StartUpActivity.ff.
        return activity.getClass().getSimpleName() + "." + Integer.toHexString(activity.hashCode());
    }
}
