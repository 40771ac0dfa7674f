package app.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.zalteno.FullscreenActivity;

import app.billing.AppWidgetHelper;
import app.resources.StringRes;
import de.syrero.android.core.location.CheckLocationService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Where the support library keeps its settings: the global preferences are the game's own file,
 * each location has a file of its own, "location_" and its id. A location's place is kept there as
 * "longitude" and "latitude" (strings) with its "locationName"; the device's own location (id null)
 * is the one saveLocation writes.
 */
public class LocationStore {
    public static final String LOCATION_PREFIX = "location_";

    /**
     * locationId null gives the global preferences.
     */
    public static SharedPreferences getPreferences(Context context, String locationId) {
        // The global file is named after the activity class's simple name, so renaming
        // FullscreenActivity would leave the global preferences in a new, empty file.
        return context.getSharedPreferences(locationId == null ? FullscreenActivity.class.getSimpleName()
                : LOCATION_PREFIX + locationId, Context.MODE_PRIVATE);
    }

    /**
     * The ids of the locations with preferences of their own, after null for the device's own
     * location.
     */
    public static String[] getLocationNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        // Null always comes first for the device's own location, even when no location files
        // exist.
        names.add(null);
        // Scans the preferences directory on disk. list() gives null when it cannot be read, and
        // then only the null entry is returned.
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files != null) {
            for (String file : files) {
                if (file.startsWith(LOCATION_PREFIX) && file.endsWith(".xml")) {
                    // Strips the prefix and the four characters of ".xml", so "location_abc.xml"
                    // gives "abc".
                    names.add(file.substring(LOCATION_PREFIX.length(), file.length() - 4));
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Asks the location service (CheckLocationService) to look at its settings again at once;
     * origin tells who asked.
     */
    public static void requestLocationCheck(Context context, String origin) {
        WorkManager.getInstance(context).enqueue(locationCheck(false, origin).build());
    }

    /**
     * The check again, once there is a network: the service found none.
     */
    public static void requestLocationCheckForced(Context context, boolean force, String origin) {
        // The force flag travels as input data, and the work waits until a network is connected.
        WorkManager.getInstance(context).enqueue(locationCheck(force, origin)
                .setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()).build());
    }

    public static OneTimeWorkRequest.Builder locationCheck(boolean force, String origin) {
        return new OneTimeWorkRequest.Builder(CheckLocationService.class)
                .setInputData(new Data.Builder().putBoolean("force", force).putString("origin", origin).build());
    }

    /**
     * The location service runs once the privacy choices are made and location may be used.
     */
    public static boolean isAutomaticLocationEnabled(Context context) {
        // Both must hold. "privacyPolicy" lives in the global file and is false until it is set.
        return getPreferences(context, null).getBoolean("privacyPolicy", false) && ConsentUtils.hasLocationPermission(context);
    }

    public static LocationUtil getLocationUtil(Context context) {
        // Each call makes a new instance; LocationSettings has no fields, so all of its state
        // lives in preferences.
        return new LocationSettings();
    }

    /**
     * The placed widgets, which show the weather of the device's place.
     */
    public static int[] getWidgetIds(Context context, String locationId) {
        // locationId is not used, so every location gets the same widget ids.
        return AppWidgetHelper.getWidgetIds(context);
    }

    /**
     * Looks up the device's last location (blocks up to five seconds) and saves it; null when
     * there is none.
     */
    public static Location getLastLocation(Context context, String origin) {
        Location location = new LocationFinder(context).waitForLocation();
        if (location != null) {
            saveLocation(context, new double[]{location.getLongitude(), location.getLatitude()}, location.getTime(),
                    location.getAccuracy(), location.getSpeed(), location.getAltitude(), origin);
        }
        return location;
    }

    public static String getLocationName(Context context, String locationId) {
        SharedPreferences preferences = getPreferences(context, locationId);
        // Falls back from the stored name to the geocoded locality, then to the "no name" string,
        // so the result is never null.
        String name = preferences.getString("locationName", preferences.getString("locality", null));
        return name != null ? name : context.getString(StringRes.config_location_noname);
    }

    /**
     * {longitude, latitude}, or null while the location has no place.
     */
    public static double[] getStoredCoordinates(Context context, String locationId) {
        SharedPreferences preferences = getPreferences(context, locationId);
        String longitude = preferences.getString("longitude", null);
        String latitude = preferences.getString("latitude", null);
        if (longitude == null || latitude == null) {
            return null;
        }
        // SharedPreferences has no double type, so the values are kept as strings. A malformed
        // string throws NumberFormatException.
        return new double[]{Double.parseDouble(longitude), Double.parseDouble(latitude)};
    }

    public static boolean isValidCoordinate(double[] coordinates) {
        // Index 0 is longitude (within ±180) and index 1 is latitude (within ±90). Bounds are
        // inclusive, and NaN fails both tests.
        return coordinates != null && coordinates.length == 2 && Math.abs(coordinates[0]) <= 180
                && Math.abs(coordinates[1]) <= 90;
    }

    /**
     * The device's own location: a new place also drops the weather kept for the old one.
     */
    public static void saveLocation(Context context, double[] coordinates, long time, float accuracy, float speed,
                                    double altitude, String origin) {
        SharedPreferences preferences = getPreferences(context, null);
        SharedPreferences.Editor edit = preferences.edit();
        // Both sides come from Double.toString, so comparing text is exact. A first save, with
        // nothing stored yet, also counts as a change.
        if (!Double.toString(coordinates[0]).equals(preferences.getString("longitude", null))
                || !Double.toString(coordinates[1]).equals(preferences.getString("latitude", null))) {
            edit.remove("weatherCurrentTime").remove("weatherForecastTime");
        }
        // One apply() writes the removals and the new values together.
        edit.putString("longitude", Double.toString(coordinates[0]))
                .putString("latitude", Double.toString(coordinates[1]))
                .putLong("locationTime", time)
                .putFloat("locationAccuracy", accuracy)
                .putFloat("locationSpeed", speed)
                .putString("locationAltitude", Double.toString(altitude))
                .putString("locationOrigin", origin)
                .apply();
    }

    /**
     * The name of the town at the coordinates, from the platform's geocoder, kept with the
     * coordinates it was found for; null when none is known. Blocks: call it off the main thread.
     */
    public static String getLocality(Context context, SharedPreferences preferences, double[] coordinates) {
        // Cache key in the same format, e.g. "13.405,52.52".
        String place = coordinates[0] + "," + coordinates[1];
        if (place.equals(preferences.getString("localityCoordinates", null))) {
            return preferences.getString("locality", null);
        }
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            // Geocoder takes latitude first, hence the swapped indices. At most one address is
            // requested.
            List<Address> addresses = new Geocoder(context).getFromLocation(coordinates[1], coordinates[0], 1);
            String locality = addresses == null || addresses.isEmpty() ? null : addresses.get(0).getLocality();
            // A null locality is kept too: the coordinates are stored, so a place with no town is
            // not looked up again.
            preferences.edit().putString("localityCoordinates", place).putString("locality", locality).apply();
            return locality;
        } catch (IOException e) {
            // Errors are not cached, so the next call tries again.
            return null;
        }
    }
}
