/*
 * Displays current weather and a day-by-day forecast for one stored location, with menu actions
 * that cycle units and step through the stored locations. onCreate takes the location id from the
 * intent or saved state, binds that location's preferences and the global ones, and wires up the
 * views; onResume and each menu change start a CurrentTask and a ForecastTask. Each task reuses
 * JSON cached in the location's preferences while it is young enough, and otherwise posts a form
 * to urlCurrent or urlForecast. It formats everything off the main thread and writes it to the
 * views in onPostExecute. The two tasks share the getCurrentSync monitor, which lets the forecast
 * wait up to a second for the current request, and also the two attribution fields joined in the
 * bottom ticker and the progress bar, which each task hides only when the other is no longer
 * pending or running.
 */
package de.syrero.android.core.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.BidiFormatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.google.android.material.snackbar.Snackbar;

import app.resources.CommonConstants;
import app.resources.LayoutIds;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.location.LocationStore;

import app.billing.Analytics;
import app.billing.BackgroundTask;
import app.billing.CrashLogger;
import app.billing.DeviceHelper;
import app.billing.HttpClient;
import app.billing.IconRenderer;

import app.weather.DayItem;
import app.weather.WeatherItem;
import app.weather.DetailsItem;
import app.weather.PeriodItem;
import app.weather.SunItem;
import app.weather.WeatherAdapter;

import units.UnitSettings;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base activity. Subclasses supply initValues, which onCreate runs before any color,
 * drawable or URL field is read, plus startMainActivity and openPrivacyPolicy.
 */
public abstract class Weather extends AppCompatActivity implements CommonConstants {

    /**
     * Item ids given to menu.add and matched in onOptionsItemSelected, whose switch also handles
     * android.R.id.home.
     */
    private static final int MENU_ID_TEMPERATURE = 9;
    private static final int MENU_ID_WIND = 10;
    private static final int MENU_ID_LEFT = 11;
    private static final int MENU_ID_RIGHT = 12;
    private static final int MENU_ID_SHARE = 13;

    /**
     * Labels drawn into the wind menu icon and appended to every wind text; getWindUnit maps the
     * stored index 0 to 4 onto them.
     */
    private static final String WIND_MS = "m/s";
    private static final String WIND_KMH = "km/h";
    private static final String WIND_BEAUFORT = "bft";
    private static final String WIND_KNOTS = "kn";
    private static final String WIND_MPH = "mph";

    /**
     * Temperature icon labels: onCreateOptionsMenu and the toggle pick °C for stored unit 0 and °F
     * for any other value.
     */
    private static final String TEMPERATURE_CELCIUS = "°C";
    private static final String TEMPERATURE_FAHRENHEIT = "°F";

    /**
     * Null stands for the default location: LocationStore is asked with null for its name and
     * preferences, and the same null call fetches the global preferences.
     */
    public String locationId = null;
    /**
     * Position of locationId in locationIds, which the arrow items step with wrap-around; stays -1
     * until a match is found.
     */
    public int locationIdIndex = -1;
    public String[] locationIds = null;
    public MaterialProgressBar progressIndeterminate;
    public RecyclerView forecastsView;
    public WeatherAdapter forecastsAdapter;
    public TextView bottomTicker;
    public SharedPreferences preferences = null;
    public SharedPreferences globalPreferences = null;
    /**
     * Handles of the last started tasks. They are checked for PENDING or RUNNING to cancel them
     * before replacements start and to decide which task hides the progress bar.
     */
    public CurrentTask getCurrent = null;
    public ForecastTask getForecast = null;
    /**
     * Monitor the CurrentTask notifies once it has JSON or is cancelled, and on which a
     * ForecastTask may wait for up to a second.
     */
    public Object getCurrentSync = new Object();
    /**
     * Source texts of the last successful current and forecast results; each onPostExecute joins
     * its own text with the other's when they differ.
     */
    public String attributionCurrent = null;
    public String attributionForecast = null;
    public Handler callback = new Handler();
    /**
     * True when opened through the MAIN action or with a fromShortCut extra; the home button then
     * also starts the main activity.
     */
    public boolean fromLauncher;
    public Analytics appTracker;
    /**
     * Lets the first kept forecast day open expanded; parseForecast clears it after use, and a
     * restore from saved state clears it too.
     */
    public boolean expandInitial = true;
    /**
     * Endpoints and origin passed to HttpClient.httpPost by the two tasks.
     */
    public String urlCurrent = null;
    public String urlForecast = null;
    public String origin = null;
    /**
     * Theme colors, -1 until assigned. color tints texts and menu icons, accent the progress bar,
     * headers and symbols, and the two dark values style the bottom ticker.
     */
    public
    @ColorInt
    int color = -1;
    public
    @ColorInt
    int colorDark = -1;
    public
    @ColorInt
    int accent = -1;
    public
    @ColorInt
    int colorOnPrimaryDark = -1;
    public
    @ColorInt
    int primaryDark = -1;
    public Drawable drawableExpandMore = null;
    public Drawable drawableExpandLess = null;
    public Drawable drawableChevronLeft = null;
    public Drawable drawableChevronRight = null;
    /**
     * Label of the selected wind unit, set from the global preference in onCreate and by the wind
     * toggle.
     */
    public String windUnit = WIND_MS;
    public MenuItem temperatureMI = null;
    public MenuItem windMI = null;

    /**
     * Resolves a resource name received in JSON (the "ct" codes) to the int held by the public
     * static field of that name on StringRes, using reflection. Any failure, including an unknown
     * name, becomes an IllegalStateException, which is not a JSONException and so passes through
     * the JSON catch blocks of the tasks.
     */
    public static int getCodeText(String name) {
        try {
            java.lang.reflect.Field field = StringRes.class.getField(name);
            return field.getInt(null);
        } catch (Exception ex) {
            throw new IllegalStateException("didn't find R.string." + name, ex);
        }
    }

    /**
     * Returns how many calendar days call1 lies after call2 (negative when before), using each
     * calendar's own date fields. Both are cloned first because the loop below moves one of them
     * back year by year.
     */
    public static int getDayDifference(Calendar call1,
                                       Calendar call2) {

        call1 = (Calendar) call1.clone();
        call2 = (Calendar) call2.clone();
        int day;
        int day2;

        // Same year: the plain day-of-year difference, e.g. day 40 minus day 38 gives 2.
        if (call1.get(Calendar.YEAR) == call2.get(Calendar.YEAR)) {

            day = call1.get(Calendar.DAY_OF_YEAR);
            day2 = call2.get(Calendar.DAY_OF_YEAR);
            return day - day2;
        }

        boolean inverse = false;

        // Swaps so that call1 holds the later year; the result is negated at the end.
        if (call2.get(Calendar.YEAR) > call1.get(Calendar.YEAR)) {

            Calendar tmp = call1;

            call1 = call2;
            call2 = tmp;
            inverse = true;
        }

        day = call1.get(Calendar.DAY_OF_YEAR);
        day2 = 0;

        // Each step moves call1 back one year and adds that year's length. Example: call1 on day 2
        // and call2 on day 364 of a previous 365-day year; one step adds 365, then 365 - 364 + 2
        // gives 3 days.
        while (call1.get(Calendar.YEAR) > call2.get(Calendar.YEAR)) {

            call1.add(Calendar.YEAR, -1);
            day2 += call1.getActualMaximum(Calendar.DAY_OF_YEAR);
        }

        day2 = day2 - call2.get(Calendar.DAY_OF_YEAR) + day;

        if (inverse) {

            day2 = -day2;
        }

        return day2;
    }

    public abstract void initValues();

    /**
     * Turns a bearing in degrees into a localized 16-point compass name; -1 marks a missing value
     * and yields "-".
     */
    private String getDirection(double angle) {
        if (angle == -1) {

            return "-";
        } else {

            int[] direction = { StringRes.weather_direction_n,
                    StringRes.weather_direction_nne,
                    StringRes.weather_direction_ne,
                    StringRes.weather_direction_ene,
                    StringRes.weather_direction_e,
                    StringRes.weather_direction_ese,
                    StringRes.weather_direction_se,
                    StringRes.weather_direction_sse,
                    StringRes.weather_direction_s,
                    StringRes.weather_direction_ssw,
                    StringRes.weather_direction_sw,
                    StringRes.weather_direction_wsw,
                    StringRes.weather_direction_w,
                    StringRes.weather_direction_wnw,
                    StringRes.weather_direction_nw,
                    StringRes.weather_direction_nnw,
                    StringRes.weather_direction_n };

            // Shifting by half a sector (11.25°) centres each 22.5° sector on its point. Example:
            // 350° becomes 1.25°, sector 0 (N); 348° becomes 359.25°, sector 15 (NNW); 100°
            // becomes 111.25°, sector 4 (E).
            angle = (angle + 11.25) % 360;
            int sector = (int) Math.floor(angle / 22.5);
            return getString(direction[sector]);
        }
    }

    /**
     * Builds the list adapter from the theme colors, the expand drawables and the shared Handler;
     * animationDuration is the item animator's change duration read in onCreate.
     */
    public WeatherAdapter createItemAdapter(Context context,
                                            long animationDuration) {

        return new WeatherAdapter(context, animationDuration, callback, color, colorDark, accent, drawableExpandMore, drawableExpandLess);
    }

    /**
     * Renders a condition icon id from JSON as a drawable tinted with accent, loading the icon
     * typeface on each call.
     */
    public Drawable getSymbol(Context context,
                          String id) {
        return IconRenderer.createIconDrawable(context, id, IconRenderer.loadIconTypeface(context), 28, 26, accent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate, ahead of any view inflation.
        DeviceHelper.applyNightMode(this);

        super.onCreate(savedInstanceState);

        // Must run before the color and drawable fields are read below and before the menu is
        // built.
        initValues();

        Intent intent = getIntent();

        // && binds tighter than ||, so this reads as (action is MAIN) or (the fromShortCut extra
        // is present).
        fromLauncher = intent != null &&
                (intent.getAction() != null &&
                        intent.getAction().equals("android.intent.action.MAIN") ||
                        intent.hasExtra("fromShortCut"));

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        setContentView(LayoutIds.weather);

        intent = getIntent();

        // An explicit extra picks the location. A saved state then overrides it and suppresses the
        // auto-expanded first day, so a recreated activity does not reopen it.
        if (intent.hasExtra("locationId")) {

            locationId = intent.getStringExtra("locationId");
        }

        if (savedInstanceState != null && savedInstanceState.containsKey("locationId")) {

            locationId = savedInstanceState.getString("locationId");
            expandInitial = false;
        }

        String city = LocationStore.getLocationName(this, locationId);
        setTitle(city);
        preferences = LocationStore.getPreferences(this, locationId);
        // For the default location the location preferences are the global ones; otherwise units
        // and the privacy flag come from the null-id preferences.
        globalPreferences = locationId != null ? LocationStore.getPreferences(this, null) : preferences;

        locationIds = LocationStore.getLocationNames(this);

        // Matches null with null as well as equal strings; if nothing matches, locationIdIndex
        // keeps its previous value.
        for (int i = 0; i < locationIds.length; i++) {

            String id = locationIds[i];
            if (locationId == null && id == null || locationId != null && id != null && locationId.equals(id)) {

                locationIdIndex = i;
                break;
            }
        }

        progressIndeterminate = (MaterialProgressBar) findViewById(ViewIds.progressIndeterminate);
        progressIndeterminate.setSupportProgressTintList(ColorStateList.valueOf(accent));
        // Change animations are switched off, but the animator's change duration is still passed
        // to the adapter.
        forecastsView = (RecyclerView) findViewById(ViewIds.forecasts);
        ((SimpleItemAnimator) forecastsView.getItemAnimator()).
                setSupportsChangeAnimations(false);
        forecastsView.setLayoutManager(new LinearLayoutManager(this));
        forecastsAdapter = createItemAdapter(this, ((SimpleItemAnimator) forecastsView.getItemAnimator()).getChangeDuration());
        forecastsView.setAdapter(forecastsAdapter);

        bottomTicker = (TextView) findViewById(ViewIds.bottom_ticker);
        bottomTicker.setTextColor(colorOnPrimaryDark);
        bottomTicker.setBackgroundColor(primaryDark);
        // A TextView set to marquee ellipsizing scrolls only while it is selected.
        bottomTicker.setSelected(true);
        // keep the size measured on the first layout
        bottomTicker.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // The cast assumes the ticker sits in a LinearLayout. Fixing the size and dropping the
            // weight stops later attribution text from resizing it. Removing the listener before
            // setLayoutParams keeps the relayout that call causes from running it again.
            @Override
            public void onLayoutChange(View v,
                                       int left,
                                       int top,
                                       int right,
                                       int bottom,
                                       int oldLeft,
                                       int oldTop,
                                       int oldRight,
                                       int oldBottom) {

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
                lp.width = right - left;
                lp.height = bottom - top;
                lp.weight = 0;
                v.removeOnLayoutChangeListener(this);
                v.setLayoutParams(lp);
            }
        });

        ((TextView) findViewById(ViewIds.current_text)).setTextColor(accent);
        ((TextView) findViewById(ViewIds.forecast_text)).setTextColor(accent);
        ((TextView) findViewById(ViewIds.current)).setTextColor(color);
        ((TextView) findViewById(ViewIds.current_temperature)).setTextColor(color);

        // Units are stored as numeric strings; a stored value that is not a number makes parseInt
        // throw here.
        int windUnits = Integer.parseInt(globalPreferences.getString("unitsWind", "" + UnitSettings.getDefaultWindUnit(this)));
        windUnit = getWindUnit(windUnits);

        appTracker = Analytics.getInstance(this);

        // The result carries the shown location id back to the caller; switching location replaces
        // it.
        intent = new Intent();
        intent.putExtra("locationId", locationId);
        setResult(RESULT_OK, intent);
    }

    /**
     * The icons show the current units as text. The two arrows exist only when more than one
     * location is stored, and in right-to-left layouts their chevrons swap to follow the reading
     * direction.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        int temperatureUnit = Integer.parseInt(globalPreferences.getString("unitsTemperature", "" + UnitSettings.getDefaultTemperatureUnit(this)));

        temperatureMI = menu.add(0, MENU_ID_TEMPERATURE, Menu.NONE,
                StringRes.weather_temperature).
                setIcon(IconRenderer.createWeatherIcon(this, temperatureUnit == 0 ? TEMPERATURE_CELCIUS : TEMPERATURE_FAHRENHEIT, null, color));
        temperatureMI.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        windMI = menu.add(0, MENU_ID_WIND, Menu.NONE,
                StringRes.weather_wind).
                setIcon(IconRenderer.createWeatherIcon(this, windUnit, null, color));
        windMI.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        if (locationIds.length > 1) {

            boolean rtl = getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;

            menu.add(0, MENU_ID_LEFT, 2,
                    StringRes.config_location).
                    setIcon(rtl ? drawableChevronRight : drawableChevronLeft).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            menu.add(0, MENU_ID_RIGHT, 3,
                    StringRes.config_location).
                    setIcon(rtl ? drawableChevronLeft : drawableChevronRight).
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    public abstract void startMainActivity();

    /**
     * Refreshes the location state for a reused instance as onCreate does, but without saved state
     * and with auto-expand turned back on. onResume, which Android calls after this, starts the
     * tasks for the new location.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        fromLauncher = (intent != null &&
                (intent.getAction() != null &&
                        intent.getAction().equals("android.intent.action.MAIN") ||
                        intent.hasExtra("fromShortCut")));

        if (intent.hasExtra("locationId")) {

            locationId = intent.getStringExtra("locationId");
        }

        expandInitial = true;

        String city = LocationStore.getLocationName(this, locationId);
        setTitle(city);
        preferences = LocationStore.getPreferences(this, locationId);
        globalPreferences = locationId != null ? LocationStore.getPreferences(this, null) : preferences;

        locationIds = LocationStore.getLocationNames(this);

        for (int i = 0; i < locationIds.length; i++) {

            String id = locationIds[i];
            if (locationId == null && id == null || locationId != null && id != null && locationId.equals(id)) {

                locationIdIndex = i;
                break;
            }
        }
    }

    /**
     * Home finishes the activity and, when it was opened from the launcher or a shortcut, starts
     * the main activity. The arrow items step locationIdIndex with wrap-around, and the unit items
     * write a new global preference and update their icons. Each of these three cases cancels any
     * pending or running task and then starts both tasks again.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Bundle bundle = new Bundle();
                bundle.putString("item_id", "home");
                appTracker.logEvent("menu", bundle);
                finish();
                if (fromLauncher) {
                    startMainActivity();
                }
                return true;
            case MENU_ID_LEFT:
            case MENU_ID_RIGHT:
                bundle = new Bundle();
                bundle.putString("item_id", "location");
                appTracker.logEvent("menu", bundle);

                // Example with 3 locations: RIGHT at index 2 goes to 0 and LEFT at 0 goes to 2;
                // from -1, RIGHT gives 0 and LEFT gives 2.
                int length = locationIds.length;
                if (item.getItemId() == MENU_ID_RIGHT) {

                    if (locationIdIndex < length - 1) {

                        locationIdIndex++;
                    } else {

                        locationIdIndex = 0;
                    }
                } else {

                    if (locationIdIndex > 0) {

                        locationIdIndex--;
                    } else {

                        locationIdIndex = length - 1;
                    }
                }

                locationId = locationIds[locationIdIndex];
                String locationName = LocationStore.getLocationName(Weather.this, locationId);
                setTitle(locationName);
                // Only the location preferences are swapped; globalPreferences stays as bound in
                // onCreate or onNewIntent.
                preferences = LocationStore.getPreferences(this, locationId);

                // The old task is cancelled with interruption before its replacement starts, as in
                // the unit cases below.
                if (getCurrent != null && (getCurrent.getStatus() == AsyncTask.Status.PENDING
                        || getCurrent.getStatus() == AsyncTask.Status.RUNNING)) {

                    getCurrent.cancel(true);
                }
                getCurrent = new CurrentTask(preferences, locationId);
                getCurrent.start();

                if (getForecast != null && (getForecast.getStatus() == AsyncTask.Status.PENDING
                        || getForecast.getStatus() == AsyncTask.Status.RUNNING)) {

                    getForecast.cancel(true);
                }
                getForecast = new ForecastTask(preferences, locationId);
                getForecast.start();

                Intent intent = new Intent();
                intent.putExtra("locationId", locationId);
                setResult(RESULT_OK, intent);
                return true;
            case MENU_ID_SHARE:
                bundle = new Bundle();
                bundle.putString("item_id", "share");
                appTracker.logEvent("menu", bundle);
                return true;
            case MENU_ID_TEMPERATURE:
                // Toggles between 0 and 1; any other stored value becomes 0.
                int temperatureUnit = Integer.parseInt(globalPreferences.getString("unitsTemperature", "" + UnitSettings.getDefaultTemperatureUnit(this)));
                temperatureUnit = temperatureUnit == 0 ? 1 : 0;
                temperatureMI.setIcon(IconRenderer.createWeatherIcon(this, temperatureUnit == 0 ? TEMPERATURE_CELCIUS : TEMPERATURE_FAHRENHEIT, null, color));
                SharedPreferences.Editor editor = globalPreferences.edit();
                editor.putString("unitsTemperature", "" + temperatureUnit);
                editor.apply();

                if (getCurrent != null && (getCurrent.getStatus() == AsyncTask.Status.PENDING
                        || getCurrent.getStatus() == AsyncTask.Status.RUNNING)) {

                    getCurrent.cancel(true);
                }
                // Both tasks are rebuilt so that every text is formatted again after the unit
                // change.
                getCurrent = new CurrentTask(preferences, locationId);
                getCurrent.start();

                if (getForecast != null && (getForecast.getStatus() == AsyncTask.Status.PENDING
                        || getForecast.getStatus() == AsyncTask.Status.RUNNING)) {

                    getForecast.cancel(true);
                }
                getForecast = new ForecastTask(preferences, locationId);
                getForecast.start();

                return true;
            case MENU_ID_WIND:
                // Cycles 0 → 1 → 2 → 3 → 4 → 0 (m/s, mph, kn, bft, km/h). This local shadows the
                // field, which receives the label.
                int windUnit = Integer.parseInt(globalPreferences.getString("unitsWind", "" + UnitSettings.getDefaultWindUnit(this)));
                windUnit++;
                if (windUnit > 4) {

                    windUnit = 0;
                }
                this.windUnit = getWindUnit(windUnit);
                windMI.setIcon(IconRenderer.createWeatherIcon(this, this.windUnit, null, color));
                editor = globalPreferences.edit();
                editor.putString("unitsWind", "" + windUnit);
                editor.apply();

                if (getCurrent != null && (getCurrent.getStatus() == AsyncTask.Status.PENDING
                        || getCurrent.getStatus() == AsyncTask.Status.RUNNING)) {

                    getCurrent.cancel(true);
                }
                getCurrent = new CurrentTask(preferences, locationId);
                getCurrent.start();

                if (getForecast != null && (getForecast.getStatus() == AsyncTask.Status.PENDING
                        || getForecast.getStatus() == AsyncTask.Status.RUNNING)) {

                    getForecast.cancel(true);
                }
                getForecast = new ForecastTask(preferences, locationId);
                getForecast.start();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Index order matches the wind toggle cycle; 0 and any out-of-range value give m/s.
     */
    private static String getWindUnit(int unit) {

        switch (unit) {

            case 1:
                return WIND_MPH;
            case 2:
                return WIND_KNOTS;
            case 3:
                return WIND_BEAUFORT;
            case 4:
                return WIND_KMH;
            default:
                return WIND_MS;
        }
    }

    /**
     * Unfinished tasks are cancelled and the list is emptied, so onResume rebuilds everything from
     * the cache or the network.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (getCurrent != null && getCurrent.getStatus() != AsyncTask.Status.FINISHED) {

            getCurrent.cancel(true);
        }
        if (getForecast != null && getForecast.getStatus() != AsyncTask.Status.FINISHED) {

            getForecast.cancel(true);
        }

        forecastsAdapter.setItems(null);
    }

    /**
     * Without the privacyPolicy flag in the global preferences, the main activity is started and
     * this one finishes. Otherwise both tasks start fresh on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!globalPreferences.getBoolean("privacyPolicy", false)) {

            startMainActivity();
            finish();
            return;
        }

        getCurrent = new CurrentTask(preferences, locationId);
        getCurrent.start();

        getForecast = new ForecastTask(preferences, locationId);
        getForecast.start();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreate, where it also turns off the auto-expanded first day.
        outState.putString("locationId", locationId);
    }

    /**
     * Only code 134, which every failed task result passes, shows the not-available message and
     * logs the event; any other code does nothing. A duration of 0 is Snackbar.LENGTH_LONG.
     */
    public void showSnackBar(int errorCode) {
        if (errorCode == 134) {
            Snackbar.make(findViewById(ViewIds.snackbarHolder), StringRes.main_notAvailable, 0).show();

            Bundle bundle = new Bundle();

            bundle.putString("item_id", "weather_notAvailable");
            appTracker.logEvent("snackbar", bundle);
        }
    }

    public abstract void openPrivacyPolicy();

    /**
     * Loads current conditions. doInBackground fills the string and drawable fields, and
     * onPostExecute writes them to the views.
     */
    public class CurrentTask extends BackgroundTask<Void, Void, Boolean> {

        public SharedPreferences preferences;
        public String locationId;
        public String temperature;
        public String symbolDescription;
        public String station;
        public String wind;
        public String time;
        public String humidity;
        public String attribution;
        public Drawable symbol;

        /**
         * Preferences and id are captured so that a later location switch does not change what a
         * running task loads or caches.
         */
        public CurrentTask(SharedPreferences preferences,
                          String locationId) {
            super();

            this.preferences = preferences;
            this.locationId = locationId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String json = null;
            final long now = System.currentTimeMillis();
            boolean obsoleteData = false;
            // Time stamp stored with the cached JSON; it is 0 when nothing is cached, which forces
            // a request.
            final long currentTime = preferences.getLong("weatherCurrentTime", 0);
            double[] coordinates = LocationStore.getStoredCoordinates(Weather.this, locationId);

            // Without valid stored coordinates the task fails before any request.
            if (!LocationStore.isValidCoordinate(coordinates)) {

                return Boolean.FALSE;
            }

            // Short-style time format; its zone is set further down from the JSON.
            java.text.DateFormat mediumTimeFormat = java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT);

            // Cached data older than 1_800_000 ms (30 minutes) is fetched again.
            if (now - currentTime > 1_800_000) {

                obsoleteData = true;

                try {

                    final StringBuilder post = new StringBuilder();
                    try {

                        post.append("dt=").append(URLEncoder.encode(DeviceHelper.getDeviceUuid(Weather.this, null), "UTF-8"));
                        // The coordinate array holds longitude at index 0 and latitude at index 1.
                        post.append("&lat=").append(URLEncoder.encode(Double.toString(coordinates[1]), "UTF-8"));
                        post.append("&lon=").append(URLEncoder.encode((Double.toString(coordinates[0])), "UTF-8"));
                        post.append("&p=").append(URLEncoder.encode(UnitSettings.resolveProductKey(Weather.this, globalPreferences, preferences), "UTF-8"));
                        String locality = LocationStore.getLocality(Weather.this, preferences, coordinates);
                        if (locality != null) {
                            post.append("&l=").append(URLEncoder.encode(locality, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException ex) {

                        // UTF-8 support is required of every Java platform, so this path is not
                        // expected to run.
                        throw new IllegalStateException(ex);
                    }
                    // A status other than 200 becomes an IOException; an empty 200 body is
                    // requested once more with the same form.
                    HttpClient.HttpResponse response = HttpClient.httpPost(urlCurrent, Weather.this, post, getPackageName(), DeviceHelper.getDeviceUuid(Weather.this, null), origin);

                    if (response.getCode() == HttpURLConnection.HTTP_OK) {

                        json = response.getBody();
                    } else {

                        throw new IOException("http code " + response.getCode());
                    }

                    if (json == null || json.length() == 0) {

                        response = HttpClient.httpPost(urlCurrent, Weather.this, post, getPackageName(), DeviceHelper.getDeviceUuid(Weather.this, null), origin);
                        if (response.getCode() == HttpURLConnection.HTTP_OK) {

                            json = response.getBody();
                        } else {

                            throw new IOException("http code " + response.getCode());
                        }
                    }

                    // Wakes a ForecastTask that may be waiting as soon as a body is in hand,
                    // before parsing. A request that throws skips this, so such a waiter is
                    // released only by its one-second timeout or by onCancelled.
                    synchronized (getCurrentSync) {

                        getCurrentSync.notify();
                    }

                    JSONObject data = new JSONObject(json);

                    long time = data.getLong("t");
                    // The stored time is the server's "t", but never earlier than now minus
                    // 1_500_000 ms, so stale server data is fetched again after 5 minutes instead
                    // of on every run. Example: now 10_000_000 and t 7_000_000; 10_300_000 >
                    // 8_800_000, so 8_500_000 is stored and the cache expires at 10_300_000.
                    if (now + 300_000 > time + 1_800_000) {

                        time = now + 300_000 - 1_800_000;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("weatherCurrentTime", time);
                    editor.putString("weatherCurrent", json);
                    editor.apply();
                } catch (IOException ex) {

                    // Only errors that HttpClient.isRetryable accepts are logged. Either way json
                    // stays null or empty, so the task fails below.
                    if (HttpClient.isRetryable(ex)) {
                        CrashLogger.getInstance().logException(ex);
                    }
                } catch (JSONException ex) {

                    // A body that is not valid JSON is logged with the network type and subtype,
                    // or with "null2" when there is no active network. json keeps the bad text, so
                    // the parse below fails again.
                    ConnectivityManager connMgr = (ConnectivityManager) Weather.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    String netInfo = "null2";
                    if (networkInfo != null) {
                        netInfo = networkInfo.getType() + "-" + networkInfo.getSubtype();
                    }
                    CrashLogger.getInstance().logException(new IllegalStateException(netInfo, ex));
                }
            } else {

                // When the cache is fresh enough, the cached JSON is used and a waiting
                // ForecastTask is woken at once.
                json = preferences.getString("weatherCurrent", null);

                synchronized (getCurrentSync) {

                    getCurrentSync.notify();
                }
            }

            // No JSON came from the cache or the network.
            if (json == null) {

                return Boolean.FALSE;
            }

            // Applied to a rounded long, so no decimals appear.
            NumberFormat decimalFormat = new DecimalFormat("#.#");

            try {

                JSONObject data = new JSONObject(json);

                double temperature = data.getDouble("te");

                temperature = UnitSettings.toDisplayTemperature(Weather.this, temperature);

                // Rounded through float, e.g. 21.6 shows as "22°".
                this.temperature = Math.round((float) temperature) + "°";

                symbol = getSymbol(Weather.this, data.getString("c"));
                symbolDescription = getString(getCodeText(data.getString("ct")));

                final long time = data.getLong("t");
                // TimeZone.getTimeZone returns GMT for an unknown id. A GMT result for any other
                // requested id therefore means an unknown zone, and the device zone is used; a
                // missing "tz" also falls back to it.
                String timeZoneId = data.optString("tz", null);
                TimeZone timeZone = timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : null;
                if (timeZone == null ||
                        timeZone.getID().equals("GMT") && !timeZoneId.equals("GMT")) {

                    timeZone = TimeZone.getDefault();
                }
                mediumTimeFormat.setTimeZone(timeZone);
                // "st" is optional and defaults to "t".
                final long statusTime = data.optLong("st", time);
                this.time = mediumTimeFormat.format(new Date(statusTime));

                BidiFormatter bidiFormatter = BidiFormatter.getInstance();
                double angle = data.getDouble("wb");

                // Each part is bidi-wrapped so that direction, number and unit keep their order in
                // right-to-left text.
                wind = String.format(getString(StringRes.weather_wind), bidiFormatter.unicodeWrap(getDirection(angle)),
                        bidiFormatter.unicodeWrap(decimalFormat.format(Math.round(UnitSettings.toDisplayWindSpeed(Weather.this, data.getDouble("ws"))))),
                        bidiFormatter.unicodeWrap(windUnit));

                double humidity = data.getDouble("h");
                // A humidity of -1 shows as "-".
                this.humidity = String.format(getString(StringRes.weather_humidity), humidity != -1 ? Long.toString(Math.round(humidity)) : "-");

                station = data.optString("s", null);

                attribution = data.getString("a");

                // A product key reported as "rp" is applied only to freshly fetched data, not when
                // reading the cache.
                if (obsoleteData) {

                    String productKey = data.optString("rp", null);
                    if (productKey != null) {

                        UnitSettings.applyRemoteProductForLocation(Weather.this, globalPreferences, preferences, productKey);
                    }
                }
            } catch (final JSONException ex) {

                CrashLogger.getInstance().logException(ex);
                return Boolean.FALSE;
            }

            return Boolean.TRUE;
        }

        @Override
        public void onPostExecute(Boolean result) {

            // On success the current attribution is recorded first, then the forecast's is
            // appended when it differs; e.g. "A" and "B" show as "A", the separator, then "B".
            if (result.booleanValue()) {

                attributionCurrent = attribution;
                if (attributionForecast != null && !attributionCurrent.equals(attributionForecast)) {
                    attribution += getText(StringRes.source_separator).toString() + attributionForecast;
                }
                bottomTicker.setText(attribution);
                ((TextView) findViewById(ViewIds.current)).setText(time);
                ((TextView) findViewById(ViewIds.current_temperature)).setText(temperature);
                ((ImageView) findViewById(ViewIds.current_symbol)).setImageDrawable(symbol);
                ((TextView) findViewById(ViewIds.current_symbolDescription)).setText(symbolDescription);
                ((TextView) findViewById(ViewIds.current_wind)).setText(wind);
                ((TextView) findViewById(ViewIds.current_humidity)).setText(humidity);
                ((TextView) findViewById(ViewIds.current_station)).setText(station != null ? station : "");
            } else {

                showSnackBar(134);
            }

            // The progress bar is hidden only when the forecast task is not still pending or
            // running; otherwise that task hides it.
            if (getForecast == null || getForecast.getStatus() != AsyncTask.Status.PENDING && getForecast.getStatus() != AsyncTask.Status.RUNNING) {

                progressIndeterminate.setVisibility(View.GONE);
            }
        }

        /**
         * Wakes a ForecastTask waiting on this one, so cancelling does not leave it blocked until
         * its timeout.
         */
        @Override
        public void onCancelled() {
            super.onCancelled();

            synchronized (getCurrentSync) {

                getCurrentSync.notify();
            }
        }

        @Override
        public void onPreExecute() {

            // Shows progress and blanks every current-condition view until the result arrives.
            progressIndeterminate.setVisibility(View.VISIBLE);
            ((TextView) findViewById(ViewIds.current)).setText("");
            ((TextView) findViewById(ViewIds.current_temperature)).setText("");
            ((ImageView) findViewById(ViewIds.current_symbol)).setImageDrawable(null);
            ((TextView) findViewById(ViewIds.current_symbolDescription)).setText("");
            ((TextView) findViewById(ViewIds.current_wind)).setText("");
            ((TextView) findViewById(ViewIds.current_humidity)).setText("");
            ((TextView) findViewById(ViewIds.current_station)).setText("");
        }
    }

    /**
     * Loads the forecast. parseForecast fills forecasts and attribution on the worker thread, and
     * onPostExecute hands the list to the adapter.
     */
    public class ForecastTask extends BackgroundTask<Void, Void, Boolean> {

        public SharedPreferences preferences;
        public String locationId;
        public List<WeatherItem> forecasts = new ArrayList<>(5);
        public String attribution;

        public ForecastTask(SharedPreferences preferences,
                          String locationId) {
            super();

            this.preferences = preferences;
            this.locationId = locationId;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            String json = null;
            boolean obsoleteData = false;

            String productKey = UnitSettings.getProductKey(Weather.this, globalPreferences);
            String localProductKey = UnitSettings.resolveProductKey(Weather.this, globalPreferences, preferences);

            // This waits, for up to 1000 ms, only when the global and resolved local product keys
            // are both "fc" and a CurrentTask is pending or running. A notify sent before the wait
            // starts is not remembered, so in that case the wait simply times out.
            if (productKey.equals("fc") && productKey.equals(localProductKey)) {

                if (getCurrent != null && (getCurrent.getStatus() == AsyncTask.Status.PENDING
                        || getCurrent.getStatus() == AsyncTask.Status.RUNNING)) {

                    // Cancellation with interruption ends the task before it blocks or sends a
                    // request.
                    if (Thread.currentThread().isInterrupted()) {
                        return Boolean.FALSE;
                    }

                    synchronized (getCurrentSync) {

                        try {

                            getCurrentSync.wait(1000);
                        } catch (InterruptedException ex) {

                            return Boolean.FALSE;
                        }
                    }
                }
            }

            if (Thread.currentThread().isInterrupted()) {

                return Boolean.FALSE;
            }

            double[] coordinates = LocationStore.getStoredCoordinates(Weather.this, locationId);

            if (!LocationStore.isValidCoordinate(coordinates)) {

                return Boolean.FALSE;
            }

            final long now = System.currentTimeMillis();
            final long currentTime = preferences.getLong("weatherForecastTime", 0);

            // A cached forecast older than 5_400_000 ms (90 minutes) is fetched again.
            if (now - currentTime > 5_400_000) {

                obsoleteData = true;
                try {

                    final StringBuilder post = new StringBuilder();
                    try {

                        post.append("dt=").append(URLEncoder.encode(DeviceHelper.getDeviceUuid(Weather.this, null), "UTF-8"));
                        post.append("&lat=").append(URLEncoder.encode(Double.toString(coordinates[1]), "UTF-8"));
                        post.append("&lon=").append(URLEncoder.encode((Double.toString(coordinates[0])), "UTF-8"));
                        // The form sends the global product key, whereas the current request sends
                        // the resolved local one.
                        post.append("&p=").append(URLEncoder.encode(productKey, "UTF-8"));
                        String locality = LocationStore.getLocality(Weather.this, preferences, coordinates);
                        if (locality != null) {
                            post.append("&l=").append(URLEncoder.encode(locality, "UTF-8"));
                        }
                    } catch (UnsupportedEncodingException ex) {

                        throw new IllegalStateException(ex);
                    }
                    // Uses the same request, retry and error rules as the current task.
                    HttpClient.HttpResponse response = HttpClient.httpPost(urlForecast, Weather.this, post, getPackageName(), DeviceHelper.getDeviceUuid(Weather.this, null), origin);

                    if (response.getCode() == HttpURLConnection.HTTP_OK) {

                        json = response.getBody();
                    } else {

                        throw new IOException("http code " + response.getCode());
                    }

                    if (json == null || json.length() == 0) {

                        response = HttpClient.httpPost(urlForecast, Weather.this, post, getPackageName(), DeviceHelper.getDeviceUuid(Weather.this, null), origin);

                        if (response.getCode() == HttpURLConnection.HTTP_OK) {

                            json = response.getBody();
                        } else {

                            throw new IOException("http code " + response.getCode());
                        }
                    }

                    JSONObject data = new JSONObject(json);

                    long time = data.getLong("t");
                    // Same clamp as the current task, with the 90-minute limit: a server time
                    // older than now minus 5_100_000 ms is stored as that value, so a refetch
                    // follows 5 minutes later.
                    if (now + 300_000 > time + 5_400_000) {

                        time = now + 300_000 - 5_400_000;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putLong("weatherForecastTime", time);
                    editor.putString("weatherForecast", json);
                    editor.apply();
                } catch (IOException ex) {

                    if (HttpClient.isRetryable(ex)) {
                        CrashLogger.getInstance().logException(ex);
                    }
                } catch (JSONException ex) {

                    ConnectivityManager connMgr = (ConnectivityManager) Weather.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    String netInfo = "null2";
                    if (networkInfo != null) {
                        netInfo = networkInfo.getType() + "-" + networkInfo.getSubtype();
                    }
                    CrashLogger.getInstance().logException(new IllegalStateException(netInfo, ex));
                }
            } else {

                // May be null when nothing was cached; the task then fails.
                json = preferences.getString("weatherForecast", null);
            }

            if (json == null) {

                return Boolean.FALSE;
            }

            try {

                JSONObject data = new JSONObject(json);

                // tryCount 0 allows one reparse in the device time zone.
                parseForecast(data, now, 0);

                if (obsoleteData) {

                    String productKeyResolved = data.optString("rp", null);
                    if (productKeyResolved != null) {

                        // Applied to the global preferences only, and only for freshly fetched
                        // data.
                        UnitSettings.applyRemoteProduct(Weather.this, globalPreferences, productKeyResolved);
                    }
                }

                return Boolean.TRUE;
            } catch (JSONException ex) {

                CrashLogger.getInstance().logException(ex);
                return Boolean.FALSE;
            }
        }

        @Override
        public void onPostExecute(Boolean result) {

            // The current attribution is placed first, as in CurrentTask, so either order of
            // completion gives the same ticker text.
            if (result.booleanValue()) {

                attributionForecast = attribution;
                if (attributionCurrent != null && !attributionCurrent.equals(attributionForecast)) {
                    attribution = attributionCurrent + getText(StringRes.source_separator).toString() + attribution;
                }
                bottomTicker.setText(attribution);
                forecastsAdapter.setItems(forecasts);
            } else {

                showSnackBar(134);
            }

            // Same rule as in CurrentTask: the progress bar is hidden only when the other task is
            // done.
            if (getCurrent == null || getCurrent.getStatus() != AsyncTask.Status.PENDING && getCurrent.getStatus() != AsyncTask.Status.RUNNING) {

                progressIndeterminate.setVisibility(View.GONE);
            }
        }

        /**
         * Builds one DayItem per forecast day from the "is" array, with that day's periods, into
         * forecasts, then reads the attribution. Day labels come from the day difference to now in
         * the forecast's time zone. If a period starts at an hour that fits no known slot, the
         * list may be cleared and the whole JSON parsed once more in the device zone.
         */
        public void parseForecast(JSONObject data,
                                  long now,
                                  int tryCount) throws JSONException {
            DateFormat timeFormat = DateFormat.
                    getTimeInstance(DateFormat.
                            SHORT);
            DecimalFormat decimalFormat = new DecimalFormat("#.#");

            // Same unknown-zone fallback as in CurrentTask.
            String timeZoneId = data.optString("tz", null);
            TimeZone timeZone = timeZoneId != null ? TimeZone.getTimeZone(timeZoneId) : null;
            if (timeZone == null ||
                    timeZone.getID().equals("GMT") &&
                            !timeZoneId.equals("GMT")) {

                timeZone = TimeZone.getDefault();
            }
            timeFormat.setTimeZone(timeZone);
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(now);

            JSONArray forecastInstants = data.getJSONArray("is");

            for (int i = 0; i < forecastInstants.length(); i++) {

                JSONObject dayInstant = forecastInstants.getJSONObject(i);

                // A fresh calendar per entry, in the same zone as the reference calendar, so the
                // day difference compares like fields; e.g. 0 means today and 1 tomorrow.
                Calendar calendar2 = Calendar.getInstance(timeZone);
                calendar2.setTimeInMillis(dayInstant.getLong("t"));
                int difference = getDayDifference(calendar2, calendar);
                String day;

                // -1, 0 and 1 get fixed words. Any difference up to 8, including anything before
                // yesterday, gets the weekday name. The first day more than 8 ahead ends the loop,
                // dropping all later entries.
                if (difference == -1) {

                    day = getString(StringRes.weather_yesterday);
                } else if (difference == 0) {

                    day = getString(StringRes.weather_today);
                } else if (difference == 1) {

                    day = getString(StringRes.weather_tomorrow);
                } else if (difference <= 8) {

                    day = calendar2.getDisplayName(Calendar.DAY_OF_WEEK,
                            Calendar.LONG,
                            Locale.
                                    getDefault());

                    // Capitalizes weekday names that the locale gives in lower case.
                    if (Character.isLowerCase(day.charAt(0))) {

                        day = day.substring(0, 1).toUpperCase() + day.substring(1);
                    }
                } else {

                    break;
                }

                // Day maximum and minimum show as, e.g., "18°" and "7° / "; unlike parseEntry, a
                // day always keeps its minimum.
                double tmx = dayInstant.getDouble("tmx");

                tmx = UnitSettings.toDisplayTemperature(Weather.this, tmx);

                String tmax = Long.toString(Math.round((float) tmx)) + "°";
                String tmin = null;
                double tmn = dayInstant.getDouble("tmn");

                tmn = UnitSettings.toDisplayTemperature(Weather.this, tmn);

                tmin = Long.toString(Math.round((float) tmn)) + "° / ";

                Drawable symbol = getSymbol(Weather.this, dayInstant.getString("c"));
                String description = getString(getCodeText(dayInstant.getString("ct")));
                DayItem dayItem = new DayItem(day, tmax, tmin, symbol, description);

                // -1 marks a missing sunrise or sunset and shows as "-".
                long sunrise = dayInstant.getLong("sr");
                long sunset = dayInstant.getLong("ss");
                String srs = "-";
                String sss = "-";
                if (sunrise != -1) {

                    srs = timeFormat.format(new Date(sunrise));
                }
                if (sunset != -1) {

                    sss = timeFormat.format(new Date(sunset));
                }

                dayItem.setSunItem(new SunItem(dayItem, srs, sss));

                // The item is added before its periods are parsed, so later steps can remove it or
                // treat it as the first day.
                forecasts.add(dayItem);

                // Only the first day kept on the first load after create or a new intent
                // auto-expands. expandInitial is cleared here (set again when that day is dropped)
                // and stays false after a restore from saved state.
                if (forecasts.size() == 1 && expandInitial) {

                    dayItem.setAutoExpand(true);

                    expandInitial = false;
                }

                // Counts the periods kept for this day.
                int weatherDetails = 0;

                JSONArray weatherInstances = dayInstant.getJSONArray("is");
                BidiFormatter bidiFormatter = BidiFormatter.getInstance();

                for (int j = 0; j < weatherInstances.length(); j++) {

                    JSONObject weatherInstant = weatherInstances.getJSONObject(j);

                    final long timeFrom = weatherInstant.getLong("tf");
                    final long timeTo = weatherInstant.getLong("tt");

                    // Periods that ended before now are skipped.
                    if (timeTo < now) {

                        continue;
                    }

                    String time;
                    Calendar cal = Calendar.getInstance(timeZone);
                    cal.setTimeInMillis(timeFrom);
                    // The start hour in the forecast zone selects the slot: 6 is morning, 12 noon,
                    // 18 evening and 22 night, as types 0 to 3.
                    int hod = cal.get(Calendar.HOUR_OF_DAY);
                    int type;
                    String from = String.format(getString(StringRes.weather_from), bidiFormatter.unicodeWrap(timeFormat.format(new Date(timeFrom))));
                    if (hod == 6) {

                        time = getString(StringRes.weather_morning);
                        type = 0;
                    } else if (hod == 12) {

                        time = getString(StringRes.weather_noon);
                        type = 1;
                    } else if (hod == 18) {

                        time = getString(StringRes.weather_evening);
                        type = 2;
                    } else if (hod == 22) {

                        time = getString(StringRes.weather_night);
                        type = 3;
                    } else {

                        // Any other hour triggers one reparse in the device zone, but only on the
                        // first pass and only with an explicit "tz" whose raw offset differs from
                        // the device's.
                        if (tryCount == 0 &&
                                timeZoneId != null &&
                                timeZone.
                                        getRawOffset() !=
                                        TimeZone.
                                                getDefault().
                                                getRawOffset()) {

                            // Day items added before the mismatch would otherwise be duplicated by
                            // the reparse, which appends to the same list; the reparse's first day
                            // expands in their place.
                            expandInitial = expandInitial || ((DayItem) forecasts.get(0)).isAutoExpand();
                            forecasts.clear();

                            // Rewrites "tz" in the caller's JSON object so that the reparse uses
                            // the device zone.
                            data.put("tz", TimeZone.getDefault().getID());

                            parseForecast(data, now, 1);
                            // The nested call has already set attribution, so returning here skips
                            // nothing that is needed.
                            return;
                        } else {

                            // Otherwise an hour one off a slot still counts, e.g. 5 or 7 as
                            // morning and 21 or 23 as night. Any other hour fails the whole parse
                            // with a JSONException, which doInBackground logs and turns into
                            // failure.
                            if (hod + 1 == 6 || hod - 1 == 6) {

                                time = getString(StringRes.weather_morning);
                                type = 0;
                            } else if (hod + 1 == 12 || hod - 1 == 12) {

                                time = getString(StringRes.weather_noon);
                                type = 1;
                            } else if (hod + 1 == 18 || hod - 1 == 18) {

                                time = getString(StringRes.weather_evening);
                                type = 2;
                            } else if (hod + 1 == 22 || hod - 1 == 22) {

                                time = getString(StringRes.weather_night);
                                type = 3;
                            } else {

                                throw new JSONException("STILL unknown hod " + hod + " tz " + timeZoneId + " " + TimeZone.getDefault().getID() + " - " + timeFrom);
                            }
                        }
                    }

                    // The top-level period gets "from" plus its start time as details text; child
                    // periods are labelled with their own start time instead.
                    dayItem.setPeriod(type, parseEntry(dayItem, weatherInstant, time, from, decimalFormat, timeFormat));

                    weatherDetails++;
                }

                // A day whose periods have all ended before now is dropped, but a day that came
                // with no periods at all is kept. The next day expands in its place.
                if (weatherInstances.length() > 0 && weatherDetails == 0) {

                    expandInitial = expandInitial || dayItem.isAutoExpand();
                    forecasts.remove(forecasts.size() - 1);
                }
            }

            // Required field: a missing "a" fails the whole forecast.
            attribution = data.getString("a");
        }

        /**
         * Builds a PeriodItem and its details from one period object, then recurses into its
         * optional nested "is" array. Sub-periods can therefore nest to any depth, each labelled
         * with its own start time and given null details text.
         */
        public PeriodItem parseEntry(WeatherItem parent,
                                     JSONObject weatherInstant,
                                     String time,
                                     String details,
                                     DecimalFormat decimalFormat,
                                     DateFormat timeFormat) throws JSONException {

            double tmx = weatherInstant.getDouble("tmx");
            double tmn = weatherInstant.getDouble("tmn");

            tmx = UnitSettings.toDisplayTemperature(Weather.this, tmx);

            String tmax = Long.toString(Math.round((float) tmx)) + "°";
            String tmin = null;
            tmn = UnitSettings.toDisplayTemperature(Weather.this, tmn);

            // The minimum is shown only when the converted values differ as floats; equal values
            // give a single temperature.
            if ((float) tmx != (float) tmn) {

                tmin = Long.toString(Math.round((float) tmn)) + "° / ";
            } else {

                tmin = null;
            }

            Drawable symbol = getSymbol(Weather.this, weatherInstant.getString("c"));
            String description = getString(getCodeText(weatherInstant.getString("ct")));

            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            double angle = weatherInstant.getDouble("wb");
            String wind = String.format(getString(StringRes.weather_wind), bidiFormatter.unicodeWrap(getDirection(angle)),
                    bidiFormatter.unicodeWrap(decimalFormat.format(Math.round(UnitSettings.toDisplayWindSpeed(Weather.this, weatherInstant.getDouble("ws"))))),
                    bidiFormatter.unicodeWrap(windUnit));
            double humidityValue = weatherInstant.getDouble("h");
            String humidity = String.format(getString(StringRes.weather_humidity), humidityValue != -1 ? Long.toString(Math.round(humidityValue)) : "-");

            PeriodItem itemContent2 = new PeriodItem(parent, time, tmax, tmin, symbol, description);

            itemContent2.setDetails(new DetailsItem(itemContent2, details, wind, humidity));

            // A missing or empty "is" array leaves the item without children.
            JSONArray children = weatherInstant.optJSONArray("is");
            if (children != null && children.length() > 0) {

                itemContent2.setChildren(new PeriodItem[children.length()]);
                for (int k = 0; k < children.length(); k++) {

                    JSONObject child = children.getJSONObject(k);
                    long timeFrom = child.getLong("tf");

                    String timeString = timeFormat.format(new Date(timeFrom));

                    // Each child is created with this item as its parent and stored at index k of
                    // the pre-sized array.
                    itemContent2.setChild(k, parseEntry(itemContent2, child, timeString, null, decimalFormat, timeFormat));
                }
            }

            return itemContent2;
        }

        @Override
        public void onPreExecute() {

            // Clears the list while loading; onPause clears it as well.
            progressIndeterminate.setVisibility(View.VISIBLE);
            forecastsAdapter.setItems(null);
        }
    }
}
