/*
 * Checks how the location check and its helpers react to device state, with Robolectric shadows
 * supplying the battery, connectivity and location manager. Each test starts from setUp's accepted
 * privacy choice, granted fine-location permission and unplugged battery. It then asks
 * LocationStore for a check and reads the integer stored under "locationServiceState". Tests that
 * call runWorkAtOnce install a synchronous WorkManager, so a check has finished when check() reads
 * its value; the first test keeps the manifest's WorkManager and polls instead. Other tests feed a
 * fused location update to GeofenceReceiver and compare the last-known fixes of two providers.
 */
package de.syrero.android.core.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.android.gms.location.LocationResult;
import com.zalteno.DeviceHost;
import com.zalteno.R;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.location.LocationStore;
import app.resources.DrawableIds;
import de.syrero.android.core.weather.Weather;
import de.syrero.android.core.weather.WeatherTest;
import weatherserver.WeatherServer;

@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {
    Context context;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        DeviceHost.prepareDevice();
        context = RuntimeEnvironment.getApplication();
        prefs = LocationStore.getPreferences(context, null);
        prefs.edit().putBoolean("privacyPolicy", true).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        charging(false);
    }

    static void charging(boolean plugged) {
        // A sticky broadcast stays registered, so code that later reads the battery state by
        // registering for ACTION_BATTERY_CHANGED gets the last value sent here; AC counts as
        // plugged, 0 as unplugged.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged ? BatteryManager.BATTERY_PLUGGED_AC : 0));
    }

    /**
     * WorkManager's test helper in place of the provider's, for the tests that need work to run at once.
     */
    void runWorkAtOnce() {
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    int check() {
        LocationStore.requestLocationCheck(context, "test");
        // -2 comes back only when nothing was stored, and none of the asserted states is -2.
        return prefs.getInt("locationServiceState", -2);
    }

    List<WorkInfo> work(String tag) throws Exception {
        return WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
    }

    @Test
    public void aLocationCheckRunsTheServiceAndStoresItsState() throws Exception {
        // WorkManager as the manifest's startup provider started it runs the check on its own threads
        LocationStore.requestLocationCheck(context, "test");
        WorkInfo run = work(CheckLocationService.class.getName()).get(0);
        // Polls at most 100 times with 100 ms pauses, about ten seconds, and idles the main looper
        // each round so that work posted to it can finish; a WorkInfo is a snapshot, so it is
        // fetched again each round.
        for (int wait = 0; wait < 100 && !run.getState().isFinished(); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            run = work(CheckLocationService.class.getName()).get(0);
        }
        assertEquals(WorkInfo.State.SUCCEEDED, run.getState());
        // With privacy accepted, permission granted, the battery unplugged and the default
        // settings, a successful run stores 3.
        assertEquals(3, prefs.getInt("locationServiceState", -2));
        // no Play services here: the request for updates fails, and says why
        assertEquals(500, prefs.getInt("geofenceStatus", 0));
        assertTrue(prefs.getString("geofenceStatusString", "").length() > 0);
        // The check also leaves a plug-in watcher job enqueued under the package-prefixed tag.
        assertEquals(WorkInfo.State.ENQUEUED, work(context.getPackageName() + "_PlugInControlReceiver").get(0).getState());
    }

    @Test
    public void theStateFollowsChargingSettingsAndNetwork() throws Exception {
        runWorkAtOnce();
        // Each check below changes one input: plugged in with the defaults gives 4, then
        // "foreground" off with the "weather" setting gives 2, unplugging gives 1, and removing
        // "locationSettings" gives 0.
        charging(true);
        assertEquals(4, check());
        prefs.edit().putBoolean("foreground", false).commit();
        LocationStore.getLocationUtil(context).setSetting(context, "weather");
        assertEquals(2, check());
        charging(false);
        assertEquals(1, check());
        prefs.edit().remove("locationSettings").commit();
        assertEquals(0, check());
        // without a network the check comes again once there is one
        shadowOf((android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        prefs.edit().putInt("locationServiceState", 1).commit();
        assertEquals(0, check());
        // Without a network, one CheckLocationService job stays enqueued and has not yet been
        // attempted.
        WorkInfo waiting = work(CheckLocationService.class.getName()).stream()
                .filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        assertEquals(0, waiting.getRunAttemptCount());
        // With the privacy choice withdrawn, the check stores 0 even over a stored 3.
        prefs.edit().putBoolean("privacyPolicy", false).putInt("locationServiceState", 3).commit();
        assertEquals(0, check());
    }

    @Test
    public void theChargingWatcherChecksWhenThePlugChangesAndWatchesOn() throws Exception {
        runWorkAtOnce();
        assertEquals(3, check());
        String tag = context.getPackageName() + "_PlugInControlReceiver";
        WorkInfo watcher = work(tag).get(0);
        charging(true);
        // Marking the watcher's constraints and delay as met runs it at once on the synchronous
        // executor; it finds the battery plugged in and stores 4.
        WorkManagerTestInitHelper.getTestDriver(context).setAllConstraintsMet(watcher.getId());
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(watcher.getId());
        assertEquals(4, prefs.getInt("locationServiceState", -2));
        WorkInfo next = work(tag).stream().filter(info -> info.getState() == WorkInfo.State.ENQUEUED).findFirst().get();
        // The different id shows that the watcher queued a fresh job for the next change instead
        // of staying the same job.
        assertNotEquals(watcher.getId(), next.getId());
    }

    @Test
    public void aLocationUpdateIsSavedAndTheWeatherScreenShowsThatPlace() throws Exception {
        Location location = new Location("fused");
        location.setLongitude(-0.13);
        location.setLatitude(51.51);
        location.setTime(System.currentTimeMillis());
        // The update carries a LocationResult under the key Play services use for it, and
        // onHandleIntent is called directly.
        Intent update = new Intent().putExtra("com.google.android.gms.location.EXTRA_LOCATION_RESULT",
                LocationResult.create(Collections.singletonList(location)));
        GeofenceReceiver receiver = Robolectric.buildService(GeofenceReceiver.class, update).create().get();
        receiver.onHandleIntent(update);
        // Coordinates are stored longitude first: {-0.13, 51.51}.
        assertArrayEquals(new double[]{-0.13, 51.51}, LocationStore.getStoredCoordinates(context, null), 0);
        assertEquals(GeofenceReceiver.ORIGIN, prefs.getString("locationOrigin", null));
        // Handling the update puts the receiver in the foreground, and its last foreground
        // notification must carry the location icon.
        Notification notice = shadowOf(receiver).getLastForegroundNotification();
        assertEquals(DrawableIds.ic_location_notification, notice.getSmallIcon().getResId());
        WeatherServer server = new WeatherServer();
        try {
            // The example screen reads the server from this property, so it is set before opening;
            // 51.51 and -0.13 show to one decimal as "51.5°N 0.1°W", with the sign turned into the
            // hemisphere letter.
            System.setProperty("weather.server", server.getUrl());
            Weather weather = WeatherTest.open().get();
            assertEquals("51.5°N 0.1°W", ((TextView) weather.findViewById(R.id.current_station)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theLastLocationIsTheNewestOfTheProviders() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLongitude(2.35);
        gps.setLatitude(48.86);
        // Fix times of 1000 and 2000 ms make the network fix the newer one, whatever order the
        // providers are asked in.
        gps.setTime(1000);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLongitude(2.29);
        network.setLatitude(48.86);
        network.setTime(2000);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, gps);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        assertEquals(network, LocationStore.getLastLocation(context, "test"));
        // Fetching the last location also stores it, longitude first.
        assertArrayEquals(new double[]{2.29, 48.86}, LocationStore.getStoredCoordinates(context, null), 0);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        // With the network fix removed, only the GPS fix is left for LocationFinder to return.
        assertEquals(gps, new app.location.LocationFinder(context).waitForLocation());
    }
}
