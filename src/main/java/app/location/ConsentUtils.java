/*
 * Checks and requests location permissions from a fragment, choosing which permissions to ask for
 * by the device's SDK level. hasLocationPermission is true if either fine or coarse location is
 * granted. On S and R, requestLocationPermission uses that check to ask for foreground location
 * first, and asks for background location only once foreground access exists. Every request uses
 * request code 1122, so the fragment's permission result handler must match that code.
 */
package app.location;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.Fragment;

import app.billing.DeviceHelper;
import app.billing.Permissions;
import app.resources.CommonConstants;

public class ConsentUtils implements CommonConstants {
    public static boolean hasLocationPermission(Context context) {
        return Permissions.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Permissions.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestLocationPermission(Fragment fragment) {
        Context context = fragment.getContext();
        // On S and above, fine and coarse are asked for together, so the user may grant either
        // one.
        if (DeviceHelper.getSdkVersion() >= Build.VERSION_CODES.S) {
            if (!hasLocationPermission(context)) {
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1122);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1122);
            }
        } else if (DeviceHelper.getSdkVersion() == Build.VERSION_CODES.R) {
            if (!hasLocationPermission(context)) {
                // On R, only fine location is asked for in the foreground step.
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1122);
            } else {
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1122);
            }
        } else if (DeviceHelper.getSdkVersion() == Build.VERSION_CODES.Q) {
            // On Q, fine and background location are asked for in one call instead of two steps.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 1122);
        } else {
            // Below Q, only fine location is asked for.
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1122);
        }
    }
}
