/*
 * Contract for asking one runtime permission under a request code and getting the platform's
 * answer as one granted flag.
 */
package com.allatra.commons.utils.permissions;

import androidx.annotation.NonNull;

import rx.functions.Action1;

public interface PermissionChecker
{
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults);
    void requestPermissions(int requestCode, @NonNull String permission, Action1<Boolean> listener);
}
