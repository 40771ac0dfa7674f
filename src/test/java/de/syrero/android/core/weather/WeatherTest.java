/*
 * Runs the weather screen against a local WeatherServer that is started for each test, after
 * storeLocations has saved the device's place and a second place. open() builds WeatherExample
 * through its full lifecycle, and settle() waits until its current-weather and forecast tasks are
 * done, so assertions see the rendered views and the rows of the forecast adapter. The tests cover
 * the values shown, expanding days and periods in the list, switching units, moving between stored
 * places, a refused connection, parsing of a hand-built forecast, and how long kept weather is
 * reused. open() and storeLocations are public and static, so LocationServiceTest also opens the
 * screen through open().
 */
package de.syrero.android.core.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zalteno.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.location.LocationStore;
import app.weather.DayItem;
import app.weather.WeatherItem;
import app.weather.DetailsItem;
import app.weather.PeriodItem;
import app.weather.PeriodViewHolder;
import app.weather.SunItem;
import units.UnitSettings;
import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    /**
     * Longitude comes first, then latitude, the order of LocationStore's coordinate arrays.
     */
    static final double[] BERLIN = {13.4, 52.52};
    WeatherServer server;

    @Before
    public void setUp() throws Exception {
        server = new WeatherServer();
        // Every test starts with this server's address in "weather.server"; a test that needs
        // another address sets it again before opening the screen.
        storeLocations(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** What the README's example stores: the privacy choice, the device's place and a second place. */
    public static void storeLocations(String serverUrl) {
        // WeatherExample reads this property in initValues, so it has to be set before the
        // activity is created.
        System.setProperty("weather.server", serverUrl);
        Context context = RuntimeEnvironment.getApplication();
        LocationStore.getPreferences(context, null).edit().putBoolean("privacyPolicy", true).commit();
        LocationStore.saveLocation(context, BERLIN, System.currentTimeMillis(), 20, 0, 34, "example");
        // The second place lives in its own preferences named "sydney", with its coordinates as
        // strings; that name is what the screen later returns as "locationId".
        LocationStore.getPreferences(context, "sydney").edit().putString("locationName", "Sydney")
                .putString("longitude", "151.21").putString("latitude", "-33.87").commit();
    }

    /** Opens the weather screen and waits until both of its tasks have shown what they got. */
    public static ActivityController<WeatherExample> open() throws InterruptedException {
        // setup() runs create, start and resume, after which the fetch tasks are under way.
        ActivityController<WeatherExample> controller = Robolectric.buildActivity(WeatherExample.class).setup();
        settle(controller.get());
        return controller;
    }

    public static void settle(Weather weather) throws InterruptedException {
        // Waits at most 3000 rounds of 10 ms, about 30 seconds, while either task is unfinished,
        // and idles the main looper each round so task results get delivered; then it runs up to
        // one more second of delayed main-thread work.
        for (int i = 0; i < 3000 && (running(weather.getCurrent) || running(weather.getForecast)); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    static boolean running(AsyncTask<?, ?, ?> task) {
        // A task that was never created (null) counts as not running.
        return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
    }

    static String text(Weather weather, int id) {
        return ((TextView) weather.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheCurrentWeatherAndTheForecastOfAStoredPlace() throws Exception {
        Weather weather = open().get();
        // The device's own place has no name, so the title is the app's no-name string.
        assertEquals(weather.getString(R.string.config_location_noname), weather.getTitle().toString());
        long observed = new JSONObject(weather.preferences.getString("weatherCurrent", null)).getLong("t");
        // The server's temperature depends on place and time, so the test recomputes it from the
        // observation time "t" stored with the reading, passing latitude then longitude, and
        // converts it to the display unit before rounding.
        double celsius = WeatherServer.temperature(BERLIN[1], BERLIN[0], observed);
        assertEquals(Math.round((float) UnitSettings.toDisplayTemperature(weather, celsius)) + "°", text(weather, R.id.current_temperature));
        assertTrue(text(weather, R.id.current_wind).startsWith("Wind "));
        assertTrue(text(weather, R.id.current_humidity).matches("Humidity \\d+%"));
        assertEquals("52.5°N 13.4°E", text(weather, R.id.current_station));
        // Both readings come from the server, and their equal attributions show only once in the
        // ticker.
        assertEquals(WeatherServer.ATTRIBUTION, text(weather, R.id.bottom_ticker));
        // the first day opens by itself: the day, its sun row, then each period with its details
        assertTrue(weather.forecastsAdapter.getItems().get(0) instanceof DayItem);
        assertTrue(weather.forecastsAdapter.getItems().get(1) instanceof SunItem);
        assertTrue(weather.forecastsAdapter.getItems().get(2) instanceof PeriodItem);
        assertTrue(weather.forecastsAdapter.getItems().get(3) instanceof DetailsItem);
        assertNotNull(((DayItem) weather.forecastsAdapter.getItems().get(0)).icon);
    }

    static List<WeatherItem> items(Weather weather) {
        return weather.forecastsAdapter.getItems();
    }

    /** Clicks the row at the position as the user does, after scrolling it into view. */
    static void click(Weather weather, int position) {
        weather.forecastsView.scrollToPosition(position);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        weather.forecastsView.findViewHolderForAdapterPosition(position).itemView.performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aDayExpandsToItsPeriodsAndAPeriodToItsSteps() throws Exception {
        Weather weather = open().get();
        int day = 1;
        // Index 0 is the day that opened by itself, so the search starts at 1 for the next, still
        // closed day.
        while (!(items(weather).get(day) instanceof DayItem)) {
            day++;
        }
        int rows = items(weather).size();
        click(weather, day);
        assertTrue(items(weather).get(day + 1) instanceof SunItem);
        int periods = 0;
        for (int i = day + 2; i < items(weather).size() && items(weather).get(i) instanceof PeriodItem; i += 2, periods++) {
            assertTrue(items(weather).get(i + 1) instanceof DetailsItem);
        }
        assertEquals(4, periods);
        // Expanding adds a sun row plus a period row and a details row for each period: rows + 1 +
        // 2 × 4 = rows + 9.
        assertEquals(rows + 1 + 2 * periods, items(weather).size());
        // the morning's details give way to its three-hour steps, each with details of its own
        PeriodItem morning = (PeriodItem) items(weather).get(day + 2);
        assertEquals(weather.getString(R.string.weather_morning), morning.title);
        click(weather, day + 2);
        assertEquals(morning.children[0], items(weather).get(day + 3));
        assertEquals(morning.children[0].details, items(weather).get(day + 4));
        // a row that showed the open morning, recycled for a step, shows the step's temperatures
        PeriodViewHolder row = (PeriodViewHolder) weather.forecastsView.findViewHolderForAdapterPosition(day + 2);
        // The open morning hides its right-hand temperatures; binding the same holder to a step
        // must show them again, so a recycled row does not keep the hidden state.
        assertEquals(View.INVISIBLE, row.rightLayout.getVisibility());
        row.bind(morning.children[0], 0, day + 3);
        assertEquals(View.VISIBLE, row.rightLayout.getVisibility());
        assertEquals(View.VISIBLE, row.minTemperatureView.getVisibility());
        // Opening the morning takes away its details row and adds a row and a details row for each
        // step: rows + 9 − 1 + 2 × steps.
        assertEquals(rows + 1 + 2 * periods - 1 + 2 * morning.children.length, items(weather).size());
        click(weather, day);
        // Closing the day also removes the open morning's steps, which brings the count back to
        // where it started.
        assertEquals(rows, items(weather).size());
    }

    static Menu menu(Weather weather) {
        return ((Toolbar) weather.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    @Test
    public void theUnitsSwitchAndTheValuesFollow() throws Exception {
        Weather weather = open().get();
        JSONObject current = new JSONObject(weather.preferences.getString("weatherCurrent", null));
        String fahrenheit = text(weather, R.id.current_temperature);
        // One toggle stores "0" as the temperature unit, and the reading then equals the stored
        // "te" rounded, which differs from the first reading.
        weather.onOptionsItemSelected(weather.temperatureMI);
        settle(weather);
        assertEquals("0", weather.globalPreferences.getString("unitsTemperature", null));
        assertEquals(Math.round((float) current.getDouble("te")) + "°", text(weather, R.id.current_temperature));
        assertNotEquals(fahrenheit, text(weather, R.id.current_temperature));
        // mph, then knots, Beaufort, km/h and m/s again
        for (String unit : new String[]{"kn", "bft", "km/h", "m/s"}) {
            // Each selection moves the wind unit on by one; after four moves the value equals the
            // stored "ws" rounded again.
            weather.onOptionsItemSelected(weather.windMI);
            settle(weather);
            assertTrue(text(weather, R.id.current_wind).endsWith(" " + unit));
        }
        // The regex strips "Wind" and the direction word, leaving the number and the unit.
        assertEquals(Math.round(current.getDouble("ws")) + " m/s", text(weather, R.id.current_wind).replaceAll("^Wind \\S+ ", ""));
    }

    @Test
    public void previousAndNextSwitchBetweenTheStoredPlaces() throws Exception {
        ActivityController<WeatherExample> controller = open();
        Weather weather = controller.get();
        // Item 3 moves on to Sydney and item 2 back to the device's place; each switch sets the
        // activity result to the id of the place shown.
        weather.onOptionsItemSelected(menu(weather).getItem(3));
        settle(weather);
        assertEquals("Sydney", weather.getTitle().toString());
        // -33.87 and 151.21 round to one decimal, with the signs turned into S and E.
        assertEquals("33.9°S 151.2°E", text(weather, R.id.current_station));
        assertEquals("sydney", shadowOf(weather).getResultIntent().getStringExtra("locationId"));
        weather.onOptionsItemSelected(menu(weather).getItem(2));
        settle(weather);
        assertEquals("52.5°N 13.4°E", text(weather, R.id.current_station));
    }

    @Test
    public void withoutNetworkTheScreenSaysTheWeatherIsNotAvailable() throws Exception {
        int closedPort;
        // Port 0 lets the system choose a free port, and closing the socket at the end of the try
        // leaves nothing listening there, so the screen's requests are refused.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("weather.server", "http://localhost:" + closedPort);
        Weather weather = open().get();
        TextView message = weather.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(weather.getString(R.string.main_notAvailable), message.getText().toString());
        // Besides the snackbar message, the temperature stays empty and the forecast list has no
        // rows.
        assertEquals("", text(weather, R.id.current_temperature));
        assertEquals(0, weather.forecastsAdapter.getItemCount());
    }

    static final long HOUR = WeatherServer.HOUR;
    static final long DAY = 24 * HOUR;

    static JSONObject span(long from, long to, double bearing, double humidity) throws JSONException {
        // Builds one period from "tf" to "tt" with fixed temperatures and symbol; bearing "wb" and
        // humidity "h" vary, and -1 in either is shown as "-".
        return new JSONObject().put("tf", from).put("tt", to).put("tmx", 10).put("tmn", 5).put("c", "☁")
                .put("ct", "weather_cloudy").put("wb", bearing).put("ws", 2).put("h", humidity);
    }

    static JSONObject day(long noon, JSONObject... periods) throws JSONException {
        // Builds a day around noon "t", with sunrise six hours earlier, a sunset of -1 and its
        // periods under "is"; a day with no periods still gets a day row.
        return new JSONObject().put("t", noon).put("tmx", 10).put("tmn", 5).put("c", "☁").put("ct", "weather_cloudy")
                .put("sr", noon - 6 * HOUR).put("ss", -1).put("is", new JSONArray(Arrays.asList(periods)));
    }

    static List<String> titles(List<WeatherItem> days) {
        List<String> titles = new ArrayList<>();
        for (WeatherItem day : days) {
            titles.add(((DayItem) day).title);
        }
        return titles;
    }

    @Test
    public void theForecastIsReadDayByDayAndPeriodByPeriod() throws Exception {
        Calendar first = new GregorianCalendar(2020, Calendar.DECEMBER, 31);
        Calendar second = new GregorianCalendar(2021, Calendar.JANUARY, 2);
        // The result is the first argument minus the second in calendar days: from the last day of
        // one year to the second day of the next gives 2, swapped it gives -2, and a leap year
        // between the same day in two years gives 366.
        assertEquals(2, Weather.getDayDifference(second, first));
        assertEquals(-2, Weather.getDayDifference(first, second));
        assertEquals(366, Weather.getDayDifference(new GregorianCalendar(2021, 0, 1), new GregorianCalendar(2020, 0, 1)));

        TimeZone device = TimeZone.getDefault();
        // With UTC as the default zone the day boundaries in the expectations are fixed; the
        // finally block puts the device's zone back for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            LocationStore.getPreferences(RuntimeEnvironment.getApplication(), null).edit()
                    .putString("unitsTemperature", "0").putString("unitsWind", "0").commit();
            // The activity is only created; the test calls parseForecast itself with a chosen
            // "now".
            Weather weather = Robolectric.buildActivity(WeatherExample.class).create().get();
            // Tuesday, 10 March 2026, 5 am: yesterday's night still runs
            long midnight = 1773100800000L;
            long now = midnight + 5 * HOUR;
            JSONArray days = new JSONArray()
                    .put(day(midnight - 2 * DAY + 12 * HOUR, span(midnight - 2 * DAY + 22 * HOUR, midnight - DAY + 6 * HOUR, 0, 50)))
                    .put(day(midnight - DAY + 12 * HOUR, span(midnight - DAY + 18 * HOUR, midnight - DAY + 22 * HOUR, 0, 50),
                            span(midnight - DAY + 22 * HOUR, midnight + 6 * HOUR, 0, 50)))
                    .put(day(midnight + 12 * HOUR, span(midnight + 6 * HOUR, midnight + 12 * HOUR, 11.25, 50),
                            span(midnight + 12 * HOUR, midnight + 18 * HOUR, 348.75, 50),
                            span(midnight + 18 * HOUR, midnight + 22 * HOUR, 337.5, 50),
                            span(midnight + 22 * HOUR, midnight + 30 * HOUR, -1, -1)))
                    .put(day(midnight + DAY + 12 * HOUR))
                    // an hour off the grid still counts as the nearest period
                    .put(day(midnight + 3 * DAY + 12 * HOUR, span(midnight + 3 * DAY + 7 * HOUR, midnight + 3 * DAY + 12 * HOUR, 90, 50)))
                    .put(day(midnight + 9 * DAY + 12 * HOUR));
            Weather.ForecastTask task = weather.new ForecastTask(weather.preferences, null);
            // The day two days back is dropped because its only period ended at 6:00 yesterday,
            // before now. Yesterday stays because its night still runs. The day nine days ahead
            // does not appear among the titles.
            task.parseForecast(new JSONObject().put("tz", "UTC").put("a", "test").put("is", days), now, 0);
            assertEquals(Arrays.asList("Yesterday", "Today", "Tomorrow", "Friday"), titles(task.forecasts));
            DayItem today = (DayItem) task.forecasts.get(1);
            List<String> winds = new ArrayList<>();
            for (PeriodItem period : today.periods) {
                winds.add(period.details.wind);
            }
            // The bearings lie on the edges of 22.5° compass sectors: 11.25, between N and NNE,
            // reads NNE, and 348.75, between NNW and N, reads N, so an edge goes to the clockwise
            // sector; 337.5 is the middle of NNW, and -1 reads "-".
            assertEquals(Arrays.asList("Wind NNE 2 m/s", "Wind N 2 m/s", "Wind NNW 2 m/s", "Wind - 2 m/s"), winds);
            assertEquals("Humidity -%", today.periods[3].details.humidity);
            assertEquals("-", today.sunItem.sunsetText);
            assertEquals(weather.getString(R.string.weather_morning), ((DayItem) task.forecasts.get(3)).periods[0].title);

            // the grid of a zone five hours ahead does not fit these hours: read again in the device's zone
            task = weather.new ForecastTask(weather.preferences, null);
            // Etc/GMT-5 is five hours ahead of UTC, because the sign in these zone names is
            // reversed; the titles still come out as in UTC.
            task.parseForecast(new JSONObject().put("tz", "Etc/GMT-5").put("a", "test").put("is", days), now, 0);
            assertEquals(Arrays.asList("Yesterday", "Today", "Tomorrow", "Friday"), titles(task.forecasts));

            // Index 2 is today's entry; its replacement's only period starts at 9:00, which
            // matches no period start of the day, so parsing throws JSONException.
            days.put(2, day(midnight + 12 * HOUR, span(midnight + 9 * HOUR, midnight + 12 * HOUR, 0, 50)));
            try {
                weather.new ForecastTask(weather.preferences, null).parseForecast(new JSONObject().put("tz", "UTC").put("a", "test").put("is", days), now, 0);
                fail("9 am is no period of the day");
            } catch (JSONException expected) {
            }
        } finally {
            TimeZone.setDefault(device);
        }
    }

    @Test
    public void keptWeatherIsShownForThirtyAndNinetyMinutes() throws Exception {
        long now = System.currentTimeMillis();
        SharedPreferences global = LocationStore.getPreferences(RuntimeEnvironment.getApplication(), null);
        // Readings kept 29 and 89 minutes ago fall just inside the 30- and 90-minute limits, so
        // both are shown unfetched and their attributions are joined with " · ".
        global.edit().putString("weatherCurrent", WeatherServer.current(BERLIN[1], BERLIN[0], now).put("a", "kept").toString())
                .putLong("weatherCurrentTime", now - 29 * 60_000)
                .putString("weatherForecast", WeatherServer.forecast(BERLIN[1], BERLIN[0], now).put("a", "kept forecast").toString())
                .putLong("weatherForecastTime", now - 89 * 60_000).commit();
        assertEquals("kept · kept forecast", text(open().get(), R.id.bottom_ticker));
        // At 31 minutes the current reading is fetched again and carries the server's attribution,
        // while the forecast is still the kept one.
        global.edit().putLong("weatherCurrentTime", now - 31 * 60_000).commit();
        assertEquals(WeatherServer.ATTRIBUTION + " · kept forecast", text(open().get(), R.id.bottom_ticker));
        // Once both are fetched again their equal attributions show only once.
        global.edit().putLong("weatherForecastTime", now - 91 * 60_000).commit();
        assertEquals(WeatherServer.ATTRIBUTION, text(open().get(), R.id.bottom_ticker));
    }
}
