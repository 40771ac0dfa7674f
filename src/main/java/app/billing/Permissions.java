/*
 * Checks whether the app holds a runtime permission, and treats any exception from the check as
 * not granted.
 */
package app.billing;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.core.content.PermissionChecker;

public final class Permissions {

    public static boolean hasPermission(Context context, String permission) {
        // Below API level 29 background location is not a separate permission, so it counts as
        // held.
        if (Build.VERSION.SDK_INT < 29 && permission.equals(Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            return true;
        }
        try {
            return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
        } catch (Throwable t) {
            return false;
        }
    }
}
