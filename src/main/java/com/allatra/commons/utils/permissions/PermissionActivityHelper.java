/*
 * Turns Android's runtime permission flow into callbacks. requestPermissions stores the listener
 * under its request code and asks the activity. The activity's result callback must be forwarded
 * to onRequestPermissionsResult, which finds, removes and calls that listener with one granted
 * flag. Below Android M there are no runtime requests, so the listener gets true at once.
 */
package com.allatra.commons.utils.permissions;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import android.util.SparseArray;

import com.allatra.commons.utils.LogUtils;

import rx.functions.Action1;

import timber.log.Timber;

public class PermissionActivityHelper implements PermissionChecker
{
    private final Activity activity;
    /**
     * Pending listeners keyed by request code; reusing a code before its result arrives replaces
     * the earlier listener.
     */
    private SparseArray<Action1<Boolean>> permissionListeners;

    public PermissionActivityHelper(Activity activity)
    {
        permissionListeners = new SparseArray<>();
        this.activity = activity;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        Timber.d("onRequestPermissionsResult %s %s", requestCode, LogUtils.arrayToReadable(permissions));

        // Results for codes this helper never stored are ignored.
        if (permissionListeners.get(requestCode) == null)
        {
            return;
        }

        Action1<Boolean> action = permissionListeners.get(requestCode);
        // The listener is removed before it is called, so it fires at most once even if the same
        // code is reported again.
        permissionListeners.remove(requestCode);

        boolean success = grantResults.length > 0;
        // The result is true only when results were returned and every one is granted.
        for (int grantResult : grantResults)
        {
            success &= (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        action.call(success);
    }

    @Override
    public void requestPermissions(int requestCode, @NonNull String permission, Action1<Boolean> listener)
    {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
        {
            listener.call(true);
        }
        else
        {
            requestPermissionM(requestCode, permission, listener);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void requestPermissionM(int requestCode, @NonNull String permission, Action1<Boolean> listener)
    {
        permissionListeners.put(requestCode, listener);
        activity.requestPermissions(new String[] { permission }, requestCode);
    }
}
