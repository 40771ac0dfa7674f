package app.location;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalteno.FullscreenActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Where the support library keeps its settings: the global preferences are the game's own file,
 * each location has a file of its own, "location_" and its id.
 */
public class LocationStore {
    public static final String LOCATION_PREFIX = "location_";

    /**
     * locationId null gives the global preferences.
     */
    public static SharedPreferences getPreferences(Context context, String locationId) {
        return context.getSharedPreferences(locationId == null ? FullscreenActivity.class.getSimpleName()
                : LOCATION_PREFIX + locationId, Context.MODE_PRIVATE);
    }

    /**
     * The ids of the locations with preferences of their own, after null for the device's own
     * location.
     */
    public static String[] getLocationNames(Context context) {
        ArrayList<String> names = new ArrayList<>();
        names.add(null);
        String[] files = new File(context.getApplicationInfo().dataDir, "shared_prefs").list();
        if (files != null) {
            for (String file : files) {
                if (file.startsWith(LOCATION_PREFIX) && file.endsWith(".xml")) {
                    names.add(file.substring(LOCATION_PREFIX.length(), file.length() - 4));
                }
            }
        }
        return names.toArray(new String[0]);
    }

    /**
     * Asks the location service to look at its settings again; origin tells who asked. This build
     * has no location service (its worker is not compiled in), so there is nothing to check yet.
     */
    public static void requestLocationCheck(Context context, String origin) {
    }
}
