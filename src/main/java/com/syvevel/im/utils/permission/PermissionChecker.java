/*
 * Reports whether any of several Android runtime permissions is currently denied to the app. It
 * keeps the application context rather than the caller's context, so a checker built from an
 * Activity does not hold that Activity.
 */
package com.syvevel.im.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private final Context context;

    public PermissionChecker(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Returns true at the first denied permission. With no arguments the loop never runs and the
     * result is false.
     */
    public boolean hasDeniedPermission(String... permissions) {
        for (String permission : permissions) {
            if (isPermissionDenied(permission)) {
                return true;
            }
        }
        return false;
    }

    private boolean isPermissionDenied(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
