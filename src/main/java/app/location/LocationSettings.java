package app.location;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The settings that want the device's location, and the bounds of its update interval in minutes,
 * in the library's global preferences: "locationSettings" holds the keys of the settings that want
 * it, "locationIntervalMin" and "locationIntervalMax" the bounds (-1: none).
 */
public class LocationSettings implements LocationUtil {
    public static final int DEFAULT_INTERVAL_MIN = 15;
    public static final int DEFAULT_INTERVAL_MAX = 60;

    public static Set<String> getSettings(Context context) {
        return LocationStore.getPreferences(context, null).getStringSet("locationSettings", Collections.<String>emptySet());
    }

    @Override
    public void setSetting(Context context, String key) {
        // A copy is needed because the set from getStringSet must not be modified, and an edited
        // original may not be saved.
        Set<String> settings = new HashSet<>(getSettings(context));
        settings.add(key);
        LocationStore.getPreferences(context, null).edit().putStringSet("locationSettings", settings).apply();
    }

    /**
     * key null: whether any setting wants the location.
     */
    @Override
    public boolean isSettingEnabled(Context context, String key) {
        Set<String> settings = getSettings(context);
        return key == null ? !settings.isEmpty() : settings.contains(key);
    }

    @Override
    public int getMinSdk(Context context) {
        // Bounds are in minutes. The defaults 15 and 60 apply only while the key was never
        // written; a stored -1 comes back as -1.
        return LocationStore.getPreferences(context, null).getInt("locationIntervalMin", DEFAULT_INTERVAL_MIN);
    }

    @Override
    public int getMaxSdk(Context context) {
        return LocationStore.getPreferences(context, null).getInt("locationIntervalMax", DEFAULT_INTERVAL_MAX);
    }
}
