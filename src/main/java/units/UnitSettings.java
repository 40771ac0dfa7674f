package units;

import android.content.Context;
import android.content.SharedPreferences;

import app.location.LocationStore;

import java.util.Arrays;
import java.util.Locale;

/**
 * The weather screen's units, kept as strings in the global preferences: "unitsTemperature" (0 °C,
 * 1 °F) and "unitsWind" (0 m/s, 1 mph, 2 kn, 3 bft, 4 km/h); and the weather product asked of the
 * server ("weatherProduct"), global or per location, which the server may change ("rp").
 */
public class UnitSettings {
    public static final String PRODUCT_KEY = "weatherProduct";
    public static final String DEFAULT_PRODUCT = "fc";
    /**
     * Countries that give temperatures in °F and wind in mph.
     */
    public static final String[] FAHRENHEIT_COUNTRIES = {"BS", "BZ", "KY", "LR", "PW", "US"};
    /**
     * LR and US are in both lists; GB gets mph wind but °C.
     */
    public static final String[] MPH_COUNTRIES = {"GB", "LR", "US"};

    public static int getDefaultTemperatureUnit(Context context) {
        // The context is not used; the default follows only the device locale's country.
        return Arrays.asList(FAHRENHEIT_COUNTRIES).contains(Locale.getDefault().getCountry()) ? 1 : 0;
    }

    public static int getDefaultWindUnit(Context context) {
        return Arrays.asList(MPH_COUNTRIES).contains(Locale.getDefault().getCountry()) ? 1 : 0;
    }

    /**
     * celsius in the unit the user chose.
     */
    public static double toDisplayTemperature(Context context, double celsius) {
        SharedPreferences preferences = LocationStore.getPreferences(context, null);
        // Stored as a string, so the default goes in as text and is parsed like a saved value.
        int unit = Integer.parseInt(preferences.getString("unitsTemperature", "" + getDefaultTemperatureUnit(context)));
        // 20 °C shows as 20 * 9 / 5 + 32 = 68 °F.
        return unit == 1 ? celsius * 9 / 5 + 32 : celsius;
    }

    /**
     * metersPerSecond in the unit the user chose; Beaufort by its empirical formula, at most 12.
     */
    public static double toDisplayWindSpeed(Context context, double metersPerSecond) {
        SharedPreferences preferences = LocationStore.getPreferences(context, null);
        switch (Integer.parseInt(preferences.getString("unitsWind", "" + getDefaultWindUnit(context)))) {
            case 1:
                // 1609.344 m to the mile: 10 m/s is about 22.4 mph.
                return metersPerSecond * 3600 / 1609.344;
            case 2:
                // 1852 m to the nautical mile: 10 m/s is about 19.4 kn.
                return metersPerSecond * 3600 / 1852;
            case 3:
                // v = 0.836 * B^(3/2) solved for B: 10 m/s gives about 5.2, and from about 34.8
                // m/s on it stays 12.
                return Math.min(12, Math.pow(metersPerSecond / 0.836, 2.0 / 3));
            case 4:
                return metersPerSecond * 3.6;
            // 0 and any unknown unit show m/s.
            default:
                return metersPerSecond;
        }
    }

    public static String getProductKey(Context context, SharedPreferences global) {
        return global.getString(PRODUCT_KEY, DEFAULT_PRODUCT);
    }

    /**
     * A location's own product, else the global one.
     */
    public static String resolveProductKey(Context context, SharedPreferences global, SharedPreferences local) {
        // The location's own value wins over the global one.
        return local.getString(PRODUCT_KEY, getProductKey(context, global));
    }

    public static void applyRemoteProduct(Context context, SharedPreferences global, String productKey) {
        // Writes only on a change, so an unchanged answer costs no write.
        if (!productKey.equals(getProductKey(context, global))) {
            global.edit().putString(PRODUCT_KEY, productKey).apply();
        }
    }

    /**
     * The location keeps a product of its own only where it differs from the global one.
     */
    public static void applyRemoteProductForLocation(Context context, SharedPreferences global, SharedPreferences local, String productKey) {
        // The same preferences object means the global location, whose product is the global one.
        if (local == global) {
            applyRemoteProduct(context, global, productKey);
        } else if (productKey.equals(getProductKey(context, global))) {
            // Removed rather than copied, so the location follows later global changes.
            local.edit().remove(PRODUCT_KEY).apply();
        } else {
            local.edit().putString(PRODUCT_KEY, productKey).apply();
        }
    }
}
