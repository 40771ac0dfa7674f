package de.syrero.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.os.Parcel;
import android.os.PowerManager;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

import ads.HitBox;
import app.billing.DeviceHelper;
import app.billing.HttpClient;
import app.billing.NumericStringComparator;
import app.billing.PurchaseStatus;
import app.location.LocationStore;
import app.version.LibraryComponents;
import app.version.LibraryInfo;
import app.version.LibraryRegistry;
import app.version.LibraryVersion;
import app.version.LibraryVersionRegistrar;
import com.zalteno.util.RectD;
import de.syrero.android.core.util.HttpIOException;

@RunWith(RobolectricTestRunner.class)
public class LibraryHelpersTest {
    /**
     * JUnit creates a new test instance for each test, and Robolectric supplies a fresh
     * application for each one.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void numbersSortByValueWhetherDecimalHexOrOctal() {
        // By value, "-1" comes before octal "010" (8), then 9, then hex "0x10" (16). A string that
        // is not a number makes compare throw NumberFormatException.
        List<String> numbers = new ArrayList<>(Arrays.asList("0x10", "9", "010", "-1"));
        numbers.sort(new NumericStringComparator());
        assertEquals(Arrays.asList("-1", "010", "9", "0x10"), numbers);
        try {
            new NumericStringComparator().compare("nine", "9");
            fail("only numbers compare");
        } catch (NumberFormatException expected) {
        }
    }

    @Test
    public void aProductCountsAsBoughtWithItsOwnFlagOrTheFullVersion() {
        assertFalse(PurchaseStatus.isPurchased(context, "remove_ads"));
        // commit() writes synchronously, so the next check sees the flag. A product counts as
        // bought through its own "iap_" key or through "iap_subscription_full", which also covers
        // "bombs_10".
        LocationStore.getPreferences(context, null).edit().putBoolean("iap_remove_ads", true).commit();
        assertTrue(PurchaseStatus.isPurchased(context, "remove_ads"));
        assertFalse(PurchaseStatus.isPurchased(context, "bombs_10"));
        LocationStore.getPreferences(context, null).edit().putBoolean("iap_subscription_full", true).commit();
        assertTrue(PurchaseStatus.isPurchased(context, "bombs_10"));
    }

    @Test
    public void theDebugFlagAndTheRegionAreReadFromTheDevice() {
        Context context = RuntimeEnvironment.getApplication();
        // The installed package's ApplicationInfo is changed in place. External storage alone is
        // not debuggable. The XOR then clears that set bit and sets the unset debuggable bit in
        // one step.
        ApplicationInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).applicationInfo;
        info.flags |= ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        assertFalse(DeviceHelper.isDebuggable(context));
        info.flags ^= ApplicationInfo.FLAG_EXTERNAL_STORAGE | ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(DeviceHelper.isDebuggable(context));
        // The default locale is restored in finally, so later tests run with the locale they
        // started with.
        Locale before = Locale.getDefault();
        try {
            Locale.setDefault(Locale.UK);
            assertEquals(1, DeviceHelper.getRegionFlag());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void hitBoxesAreTheEllipseInTheirBounds() {
        // The box spans x 10 to 50 and y 20 to 40, so its ellipse has centre (30, 30) with radii
        // 20 and 10. (11, 21) lies inside the bounds but outside the ellipse: 0.9025 + 0.81 > 1.
        // The right edge x = 50 is excluded while 49.9 is inside, a zero-width box contains
        // nothing, and equality and hash go by value.
        HitBox box = new HitBox.FixedBox(10, 20, 40, 20);
        assertTrue(box.containsPoint(30, 30));
        assertFalse(box.containsPoint(11, 21));
        assertFalse(box.containsPoint(50, 30));
        assertTrue(box.containsPoint(49.9, 30));
        assertFalse(new HitBox.FixedBox(10, 20, 0, 20).containsPoint(10, 30));
        assertEquals(box, new HitBox.FixedBox(10, 20, 40, 20));
        assertEquals(box.hashCode(), new HitBox.FixedBox(10, 20, 40, 20).hashCode());
        assertNotEquals(box, new HitBox.FixedBox(10, 20, 40, 21));
    }

    @Test
    public void rectanglesAreHalfOpenAndTravelInParcels() {
        // The rectangle covers 0 to 10 on both axes, with the upper edges excluded. Another
        // rectangle starting at 9 overlaps it, one starting at 10 only touches it, and a rectangle
        // whose first x is greater than its third contains no point. -0.0 must equal 0.0 with the
        // same hash. The parcel is rewound to position 0 before it is read back.
        RectD rect = new RectD(0, 0, 10, 10);
        assertTrue(RectD.intersects(rect, new RectD(9, 9, 20, 20)));
        assertFalse(RectD.intersects(rect, new RectD(10, 0, 20, 10)));
        assertTrue(rect.containsPoint(0, 9.99));
        assertFalse(rect.containsPoint(10, 5));
        assertFalse(new RectD(10, 0, 0, 10).containsPoint(5, 5));
        assertTrue(rect.containsOrIntersectsRectD(new RectD(2, 2, 3, 3)));
        assertTrue(rect.containsOrIntersectsCoords(-5, -5, 1, 1));
        assertFalse(rect.containsOrIntersectsCoords(10, 10, 11, 11));
        assertEquals(new RectD(-0.0, 0, 1, 1), new RectD(0, 0, 1, 1));
        assertEquals(new RectD(-0.0, 0, 1, 1).hashCode(), new RectD(0, 0, 1, 1).hashCode());
        Parcel parcel = Parcel.obtain();
        new RectD(1, 2, 3, 4).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(new RectD(1, 2, 3, 4), RectD.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void aLocationChannelIsRenamedInPlaceButReplacedForWhatCannotChange() {
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        DeviceHelper.createLocationChannel(context, null, "home", "Home", "Weather", NotificationManager.IMPORTANCE_DEFAULT,
                false, 0, null, AudioManager.STREAM_NOTIFICATION, null, null, true);
        // The id is the location name plus a counter. A rename keeps "home_0" and changes its name
        // in place, but a new importance replaces it with "home_1" and deletes "home_0", since
        // Android does not let an app change an existing channel's importance.
        assertEquals("home_0", DeviceHelper.getLocationChannelId(context, null, "home"));
        DeviceHelper.createLocationChannel(context, null, "home", "At home", "Weather", NotificationManager.IMPORTANCE_DEFAULT,
                false, 0, null, AudioManager.STREAM_NOTIFICATION, null, null, true);
        assertEquals("At home", notifications.getNotificationChannel("home_0").getName().toString());
        DeviceHelper.createLocationChannel(context, null, "home", "At home", "Weather", NotificationManager.IMPORTANCE_HIGH,
                false, 0, null, AudioManager.STREAM_NOTIFICATION, null, null, true);
        assertEquals("home_1", DeviceHelper.getLocationChannelId(context, null, "home"));
        assertNull(notifications.getNotificationChannel("home_0"));
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("home_1").getImportance());
        // the channel of each uuid counts on its own
        DeviceHelper.createLocationChannel(context, "rain", "home", "Rain", "Rain at home", NotificationManager.IMPORTANCE_HIGH,
                false, 0, null, AudioManager.STREAM_NOTIFICATION, null, null, true);
        // With a uuid the id gains it as a middle part, and its counter starts again at 0.
        assertEquals("home_rain_0", DeviceHelper.getLocationChannelId(context, "rain", "home"));
        assertTrue(notifications.getNotificationChannel("home_rain_0") != null);
    }

    /**
     * Port 0 lets the system pick a free port. Each reply echoes the received form, a "|" and the
     * AppVersion header. Status codes are used in order and the last one repeats, so server(500,
     * 200) answers 500 and then 200 to every later call. call is a one-element array because the
     * lambda cannot assign a local variable.
     */
    static HttpServer server(int... codes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        int[] call = {0};
        server.createContext("/", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = (form + "|" + exchange.getRequestHeaders().getFirst("AppVersion")).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(codes[Math.min(call[0]++, codes.length - 1)], answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void aPostCarriesTheAppsFieldsAndIsTriedAgainAfterAFailure() throws Exception {
        // The first attempt gets 500, so a 200 result proves that httpPost tried again. The echoed
        // body shows the package, version, android, model and seed fields appended to the form,
        // and "1.0" sent as the AppVersion header.
        HttpServer server = server(500, 200);
        try {
            HttpClient.HttpResponse response = HttpClient.httpPost("http://localhost:" + server.getAddress().getPort() + "/",
                    context, new StringBuilder("lat=1"), context.getPackageName(), "seed", "origin");
            assertEquals(200, response.getCode());
            assertTrue(response.getBody(), response.getBody().matches(
                    "lat=1&package=com\\.zalteno&version=1\\.0&android=[^&]+&model=[^&]+&seed=seed\\|1\\.0"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void theLastFailedAttemptThrowsWithItsStatusAndOnlySomeFailuresAreWorthALog() throws Exception {
        // Every call gets 503. With the final argument 1, the failure surfaces as an
        // HttpIOException whose n holds the status.
        HttpServer server = server(503);
        try {
            HttpClient.httpPostWithRetries("http://localhost:" + server.getAddress().getPort() + "/", context,
                    new StringBuilder("lat=1"), context.getPackageName(), null, null, 1);
            fail("503 is no answer");
        } catch (HttpIOException e) {
            assertEquals(503, e.n);
        } finally {
            server.stop(0);
        }
        // The two ConnectExceptions differ only in their message: "Connection refused" is
        // retryable and "failed to connect" is not. An unknown host, a wrapped timeout and a
        // connection reset are not retryable, while an HTTP 500 is.
        assertFalse(HttpClient.isRetryable(new UnknownHostException("weather.example")));
        assertFalse(HttpClient.isRetryable(new HttpIOException(null, new SocketTimeoutException("read"), -1)));
        assertFalse(HttpClient.isRetryable(new ConnectException("failed to connect")));
        assertTrue(HttpClient.isRetryable(new ConnectException("Connection refused")));
        assertFalse(HttpClient.isRetryable(new SocketException("Connection reset")));
        assertTrue(HttpClient.isRetryable(new HttpIOException("HTTP 500", null, 500)));
    }

    /**
     * The handler is empty, so only WakefulIntentService's own wake lock handling is exercised.
     */
    public static class Counting extends WakefulIntentService {
        public Counting() {
            super("counting");
        }

        @Override
        protected void onHandleIntent(Intent intent) {
        }
    }

    @Test
    public void aWakefulServiceHoldsTheDeviceAwakeOnlyWhileTheScreenIsOff() {
        PowerManager power = context.getSystemService(PowerManager.class);
        // With the screen off, creating the service takes a wake lock and destroying it releases
        // the lock. After reset(), a null latest lock proves that no lock was taken while the
        // screen was on.
        shadowOf(power).setIsInteractive(false);
        ServiceController<Counting> service = Robolectric.buildService(Counting.class).create();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.destroy();
        assertFalse(lock.isHeld());
        ShadowPowerManager.reset();
        shadowOf(power).setIsInteractive(true);
        Robolectric.buildService(Counting.class).create();
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void theLibraryInfoNamesEveryLibraryWithItsVersion() {
        ComponentRuntime runtime = new ComponentRuntime(Runnable::run, Collections.emptyList(),
                Component.of(context, Context.class), LibraryComponents.valueComponent("core", "1.0"),
                LibraryComponents.contextComponent("app", c -> c.getPackageName()), LibraryVersionRegistrar.component());
        String info = runtime.get(LibraryInfo.class).getLibraryInfo();
        // The order of the entries is not fixed, so both orders are accepted.
        assertTrue(info, info.equals("core/1.0 app/com.zalteno") || info.equals("app/com.zalteno core/1.0"));
        // A library added to the registry afterwards appears at the end on the next call. The list
        // is cleared in finally so the singleton does not carry it into other tests.
        LibraryRegistry.getInstance().libraries.add(LibraryVersion.create("extra", "2"));
        try {
            assertTrue(runtime.get(LibraryInfo.class).getLibraryInfo().endsWith(" extra/2"));
        } finally {
            LibraryRegistry.getInstance().libraries.clear();
        }
    }
}
