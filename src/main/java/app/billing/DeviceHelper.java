/*
 * Static device and app helpers: notification channel setup, pending-intent and night-mode choices
 * by API level, network, battery, Play services and debug checks, CPU counting, raw-resource
 * reading and drawable tinting. The largest part manages per-location notification channels.
 * createLocationChannel and getLocationChannelId derive the same channel id from a counter kept in
 * the preferences for a location. createLocationChannel bumps that counter when an existing
 * channel's settings no longer match, because Android lets an app change only the name,
 * description and a lowered importance of an existing channel. buildNotificationChannel assembles
 * the channel object, and channelsMatch and charSequencesEqual decide whether an existing one can
 * be kept.
 */
package app.billing;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.graphics.drawable.DrawableCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import app.location.LocationStore;
import app.resources.CommonConstants;
import app.resources.StringRes;

public class DeviceHelper implements CommonConstants {
    /**
     * Captured once at class load. getSdkVersion returns this value, which other code can reassign
     * because it is not final.
     */
    public static int sdkVersion = Build.VERSION.SDK_INT;
    public static final Object lock = new Object();
    /**
     * Cached core count, where 0 means not yet computed; it is read and written inside getCpuCount
     * while cpuCountLock is held.
     */
    public static int cpuCount = 0;
    public static Object cpuCountLock = new Object();
    public static final char[] punctuationChars = new char[]{ ',', '\u02bb', '\u060c', '\u2e32', '\u2e34', '\u2e41', 12289, '\ufe10', '\ufe11', '\ufe50', '\ufe51', 65292, '\uff64', '\u00b7', '\u055d', '\u07f8', '\u1363', '\u1802', '\u1808', '\ua4fe', '\ua4fe', '\ua6f5' };

    static {
        // Sorted once at class load, so the array ends up in ascending char order rather than the
        // order written above.
        Arrays.sort(punctuationChars);
    }

    public static void applyNightMode(Context context) {
        SharedPreferences preferences = LocationStore.getPreferences(context, null);
        // The "theme" preference defaults to "0", which nightModeFromPref maps to following the
        // system or battery saver, depending on API level.
        int theme = nightModeFromPref(preferences.getString("theme", "0"));
        AppCompatDelegate.setDefaultNightMode(theme);
    }

    public static void createAlarmChannel(final Context context) {
        // Channels exist only from API 26, so older devices skip this. The call passes
        // locationNoti "-1" and no uuid, giving channel id "-1_<count>" with no group, low
        // importance, and no sound, vibration or lights.
        if (Build.VERSION.SDK_INT >= 26) {
            createLocationChannel(context, null, "-1", context.getString(StringRes.config_alarm_background),
                    context.getString(StringRes.config_alarm_background_description), NotificationManager.IMPORTANCE_LOW, false, 0,
                    null, AudioManager.STREAM_NOTIFICATION, null, null, false);
        }
    }

    public static String toHexColor(int value) {
        // The mask drops the alpha byte; e.g. 0x80336699 becomes "#336699".
        return String.format("#%06X", 0xFFFFFF & value);
    }

    @TargetApi(26)
    public static void createLocationChannel(final Context context, final String uuid, String locationNoti,
                                             String name, final String description,
                                             int importance, boolean lights, int lightArgb, final String soundUri, final int streamType,
                                             final long[] vibPattern, final Runnable unblockHandler, boolean createGroup) {
        // The channel counter is stored in the preferences obtained for locationNoti, so each
        // location keeps its own sequence.
        final SharedPreferences preferences = LocationStore.getPreferences(context, locationNoti);
        String id = "locationNotiChannel";
        if (uuid != null) {
            id = id + "_" + uuid;
        }
        int count = preferences.getInt(id, 0);
        String channelPrefix = locationNoti != null ? locationNoti : "0";
        if (uuid != null) {
            channelPrefix = channelPrefix + "_" + uuid;
        }
        if (name == null || name.length() == 0) {
            name = context.getString(StringRes.config_location_noname);
        } else if (name.length() > 40) {
            name = name.substring(0, 40);
        }

        String group = locationNoti;
        // Without a uuid the group is always "-1", which buildNotificationChannel turns into no
        // group. With a uuid the group is locationNoti, and a null locationNoti becomes group "0"
        // there.
        if ((locationNoti == null || !locationNoti.equals("-1")) && uuid == null) {
            group = "-1";
        }
        // Worked example: locationNoti "5", uuid "abc" and stored count 2 give counter key
        // "locationNotiChannel_abc" and channel id "5_abc_2". With both null and no stored count,
        // the id is "0_0". getLocationChannelId repeats this derivation.
        String channelId = channelPrefix + "_" + count;
        NotificationChannel channel = buildNotificationChannel(group, channelId, name,
                description, importance, lights, lightArgb, soundUri, streamType, vibPattern, lights);
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        NotificationChannel existingChannel = notificationManager.getNotificationChannel(channelId);
        if (existingChannel != null) {
            // If the user has blocked the channel (importance NONE), unblockHandler runs before
            // the channel is reused or replaced.
            if (existingChannel.getImportance() == NotificationManager.IMPORTANCE_NONE && unblockHandler != null) {
                unblockHandler.run();
            }
            // The "-1" location always keeps its channel id. Other locations keep it only if
            // channelsMatch accepts the existing settings, compared tightly when createGroup is
            // true.
            if ((locationNoti != null && locationNoti.equals("-1")) ||
                    channelsMatch(channel, existingChannel, createGroup)) {
                if (!charSequencesEqual(existingChannel.getName(), name) ||
                        !(existingChannel.getDescription() != null ? existingChannel.getDescription().equals(description) :
                            description == null)) {
                    // Recreating a channel under the same id updates its name and description, so
                    // only these are copied onto the existing channel, which is then submitted
                    // again below.
                    existingChannel.setName(name);
                    existingChannel.setDescription(description);
                    channel = existingChannel;
                }
                else if (charSequencesEqual(existingChannel.getName(), name) &&
                        (existingChannel.getDescription() != null ? existingChannel.getDescription().equals(description) :
                                description == null)) {
                    // Nothing changed, so no create call is made.
                    return;
                }
            } else {
                // The settings differ, so the old channel is deleted and the stored counter is
                // bumped. The replacement gets a fresh id such as "5_abc_3", because recreating a
                // deleted id would bring back its old settings.
                notificationManager.deleteNotificationChannel(channelId);
                count++;
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt(id, count);
                editor.apply();
                channelId = channelPrefix + "_" + count;
                channel = buildNotificationChannel(group, channelId, name, description,
                        importance, lights, lightArgb, soundUri, streamType, vibPattern, lights);
            }
        }

        try {
            notificationManager.createNotificationChannel(channel);
        }
        catch (final IllegalArgumentException e) {
            // If the system rejects the channel, the failure is reported through CrashLogger and
            // the channel is rebuilt with the fallback name and the same id. A second failure is
            // not caught.
            name = context.getString(StringRes.config_location_noname);
            CrashLogger.getInstance().logMessage("ISE " + name);
            CrashLogger.getInstance().logException(new IllegalStateException("ISE " + name, e));
            notificationManager.createNotificationChannel(buildNotificationChannel(group, channelId, name, description,
                    importance, lights, lightArgb, soundUri, streamType, vibPattern, lights));
        }
    }

    /**
     * In tight mode every sound and alert setting must agree, and sounds and audio attributes are
     * compared with equals, where null equals only null. In loose mode the channels differ only
     * when both sounds are android.resource URIs that are not equal; e.g. two different resource
     * sounds mismatch, while a resource sound against any other URI still matches.
     */
    @TargetApi(26)
    public static boolean channelsMatch(NotificationChannel a, NotificationChannel b, boolean tight) {
        // Same object matches and a null b never does; a must not be null past this point.
        if (a == b) return true;
        if (b == null) return false;
        if (tight) {
            if (a.getImportance() != b.getImportance()) return false;
            if (a.shouldShowLights() != b.shouldShowLights()) return false;
            if (a.getLightColor() != b.getLightColor()) return false;
            if (a.shouldVibrate() != b.shouldVibrate()) return false;
            if (!(a.getSound() != null ? a.getSound().equals(b.getSound()) : b.getSound() == null)) return false;
            if (!Arrays.equals(a.getVibrationPattern(), b.getVibrationPattern())) return false;
            if (a.getAudioAttributes() != null) {
                return a.getAudioAttributes().equals(b.getAudioAttributes());
            }
            if (b.getAudioAttributes() != null) return false;
            return true;
        }
        if (a.getSound() == null || b.getSound() == null ||
                !a.getSound().toString().startsWith("android.resource://") ||
                !b.getSound().toString().startsWith("android.resource://") ||
                a.getSound().equals(b.getSound())) {
            return true;
        }
        return false;
    }

    /**
     * Compares by text, so a String and a StringBuilder with the same characters are equal; null
     * equals only null.
     */
    public static boolean charSequencesEqual(CharSequence a, CharSequence b) {
        String sa = a == null ? null : a.toString();
        String sb = b == null ? null : b.toString();
        if (sa != null) return sa.equals(sb);
        return sb == null;
    }

    public static int getRegionFlag() {
        int flags = 0;
        String region = Locale.getDefault().getCountry().toUpperCase();
        // The result is a bit set: bit 1 is set only for the United States ("US") or the United
        // Kingdom ("GB").
        if (region.equals("US") || region.equals("GB")) flags |= 1;
        return flags;
    }

    public static String getDeviceUuid(final Context context, String token) {
        try {
            if (token == null) {
                token = "android_id";
            }
            // nameUUIDFromBytes hashes the token's bytes, in the platform default charset, with
            // MD5 into a version 3 UUID, so the same token always gives the same string. A null
            // token is replaced by the literal "android_id" first.
            return UUID.nameUUIDFromBytes(token.getBytes()).toString();
        }
        catch (final AssertionError e) {
            // An AssertionError during hashing yields this fixed marker instead of a UUID.
            return "noMD5";
        }
    }

    public static PendingIntent getServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        // From API 28 the intent is wrapped as a foreground-service PendingIntent; earlier
        // versions use a plain service one with the same request code and flags.
        if (Build.VERSION.SDK_INT >= 28) {
            return getForegroundServicePendingIntent(context, requestCode, intent, flags);
        }
        else {
            return PendingIntent.getService(context, requestCode, intent, flags);
        }
    }

    @TargetApi(26)
    public static PendingIntent getForegroundServicePendingIntent(Context context, int requestCode, Intent intent, int flags) {
        return PendingIntent.getForegroundService(context, requestCode, intent, flags);
    }

    /**
     * Returns the id createLocationChannel last used for this location and value, without touching
     * the system. It uses the same counter key and prefix; e.g. value null, locationNoti null and
     * count 0 give "0_0".
     */
    public static String getLocationChannelId(Context context, String value, String locationNoti) {
        SharedPreferences preferences = LocationStore.getPreferences(context, locationNoti);
        String key = "locationNotiChannel";
        if (value != null) {
            key = key + "_" + value;
        }
        int count = preferences.getInt(key, 0);
        locationNoti = locationNoti != null ? locationNoti : "0";
        if (value != null) {
            locationNoti = locationNoti + "_" + value;
        }
        return locationNoti + "_" + count;
    }

    public static int getSdkVersion() {
        return sdkVersion;
    }

    public static int getVolumeStream(SharedPreferences preferences) {
        String value = preferences.getString("volumeStream2", "0");
        // "1" selects the ring stream and "2" the alarm stream; "0", or any other value, stays on
        // the notification stream.
        int stream = AudioManager.STREAM_NOTIFICATION;
        if (value.equals("0")) {
            stream = AudioManager.STREAM_NOTIFICATION;
        }
        else if (value.equals("1")) {
            stream = AudioManager.STREAM_RING;
        }
        else if (value.equals("2")) {
            stream = AudioManager.STREAM_ALARM;
        }
        return stream;
    }

    public static boolean isNetworkConnected(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return false;

        // With no active network there is nothing connected, so a missing service or network gives
        // false.
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return false;

        return info.isConnected();
    }

    public static boolean isPlayServicesAvailable(Context context) {
        boolean result = false;
        try {
            int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
            // Updating and update-required states still count as available. Any throwable from the
            // check is logged and leaves false.
            result = code == ConnectionResult.SUCCESS ||
                    code == ConnectionResult.SERVICE_UPDATING ||
                    code == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
        }
        catch (Throwable t) {
            Log.w("AppLog", "ignoring " + t.getMessage());
        }
        return result;
    }

    /**
     * The opposite default to isNetworkConnected: unknown state counts as metered. Only Wi-Fi,
     * Ethernet and WiMAX are unmetered; mobile and every other type count as metered.
     */
    public static boolean isMeteredConnection(final Context context) {
        final ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null)
            return true;

        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null)
            return true;

        if (info.getType() == ConnectivityManager.TYPE_WIFI ||
                info.getType() == ConnectivityManager.TYPE_ETHERNET ||
                info.getType() == ConnectivityManager.TYPE_WIMAX)
            return false;

        return true;
    }


    public static int getCpuCount() {
        // The lock keeps concurrent first calls from scanning together, and after a nonzero result
        // every call returns the cached value.
        synchronized (cpuCountLock) {
            if (cpuCount != 0) {
                return cpuCount;
            }

            try {
                class CpuDirFilter implements FileFilter {
                    @Override
                    public boolean accept(File pathname) {
                        // cpu0, cpu1 and on; cpufreq and cpuidle are not cores.
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                        return false;
                    }
                }

                File dir = new File("/sys/devices/system/cpu/");
                // listFiles returns null if the directory can't be read, and the resulting
                // NullPointerException goes to the catch below, giving 1. A count of zero is not
                // cached, so the next call scans again.
                cpuCount = dir.listFiles(new CpuDirFilter()).length;
            }
            catch (Exception e) {
                cpuCount = 1;
            }
            catch (NoSuchMethodError ee) {
                // NoSuchMethodError is an Error, not an Exception, so it needs its own catch; it
                // also falls back to one core.
                cpuCount = 1;
            }

            return cpuCount;
        }
    }

    public static boolean isDebuggable(final Context context) {
        PackageManager pm = context.getPackageManager();
        boolean debuggable = false;

        try {
            PackageInfo pinfo = pm.getPackageInfo(context.getPackageName(), 0);
            // FLAG_DEBUGGABLE comes from the installed package's application info. A failed lookup
            // leaves the result false.
            debuggable = (0 != (pinfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
        }
        catch (final PackageManager.NameNotFoundException | RuntimeException e) {
            // Ignore
        }

        return debuggable;
    }

    public static boolean isCharging(final Context context) {
        boolean result = false;
        try {
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // Passing a null receiver returns the current sticky battery broadcast without
            // registering anything, so nothing needs unregistering.
            Intent batteryStatus = context.registerReceiver(null, ifilter);
            if (batteryStatus != null) {
                // EXTRA_PLUGGED is 0 on battery and nonzero for any power source, so every kind of
                // charger counts.
                int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
                if (plugged != 0) {
                    result = true;
                }
            }
        }
        catch (IllegalArgumentException e) {
        }
        return result;
    }

    public static int getPendingIntentFlagCompat(boolean mutable) {
        // Mutability flags exist from Android S (API 31). Earlier versions get 0, so callers can
        // OR the result into their flags either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return getPendingIntentFlag(mutable);
        }
        return 0;
    }

    @TargetApi(31)
    public static int getPendingIntentFlag(boolean mutable) {
        return mutable ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE;
    }

    public static int nightModeFromPref(String pref) {
        // "0" follows the system from API 29 and battery saver below it, "1" is light, "2" is
        // dark, and any other value is unspecified. pref must not be null.
        int nightMode;
        if (pref.equals("0")) {
            if (Build.VERSION.SDK_INT >= 29) {
                nightMode = AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
            }
            else {
                nightMode = AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
            }
        }
        else if (pref.equals("1")) {
            nightMode = AppCompatDelegate.MODE_NIGHT_NO;
        }
        else if (pref.equals("2")) {
            nightMode = AppCompatDelegate.MODE_NIGHT_YES;
        }
        else {
            nightMode = AppCompatDelegate.MODE_NIGHT_UNSPECIFIED;
        }
        return nightMode;
    }

    public static String readRawText(final Context context, final int id) {
        InputStream is = context.getResources().openRawResource(id);
        byte[] bytes = new byte[0];
        try {
            // Each read grows the array by copying the old bytes plus the new chunk, so the whole
            // resource is held in memory before UTF-8 decoding. E.g. reads of 16384, 16384 and
            // 7232 bytes grow it to 16384, 32768 and 40000 bytes.
            byte[] buffer = new byte[16384];
            int len;
            while ((len = is.read(buffer)) >= 0) {
                byte[] combined = new byte[bytes.length + len];
                System.arraycopy(bytes, 0, combined, 0, bytes.length);
                System.arraycopy(buffer, 0, combined, bytes.length, len);
                bytes = combined;
            }
            return new String(bytes, "UTF-8");
        }
        catch (IOException e) {
            Log.w("AppLog", "loadRawTextFile " + id, e);
        }
        finally {
            if (is != null) {
                try {
                    is.close();
                }
                catch (IOException e) {
                }
            }
        }
        // Reached only after an IOException, so callers must handle null. The stream is closed in
        // both cases.
        return null;
    }

    /**
     * The locationNoti parameter is used as the group: null becomes group "0", and "-1" means no
     * group. Grouped channels show on the lock screen as public, ungrouped ones as secret. A null
     * soundUri gives a silent channel; otherwise the sound plays on the given legacy stream.
     * Vibration is on only when a pattern is given.
     */
    @TargetApi(26)
    public static NotificationChannel buildNotificationChannel(final String locationNoti, final String channelId, String name, final String description,
                                                         final int importance, final boolean lights, int lightArgb, final String soundUri,
                                                         final int streamType, final long[] vibPattern, final boolean showBadge) {
        NotificationChannel channel = new NotificationChannel(channelId, name, importance);
        String group = locationNoti != null ? locationNoti : "0";
        if (group.equals("-1")) {
            group = null;
        }
        if (group != null) {
            channel.setGroup(group);
        }
        channel.setDescription(description);
        channel.enableLights(lights);
        channel.setLightColor(lightArgb);
        channel.setLockscreenVisibility(group != null ? Notification.VISIBILITY_PUBLIC : Notification.VISIBILITY_SECRET);
        if (group == null) {
            channel.setShowBadge(false);
        }
        if (soundUri != null) {
            AudioAttributes audioAttributes = new AudioAttributes.Builder().setLegacyStreamType(streamType).build();
            channel.setSound(Uri.parse(soundUri), audioAttributes);
        }
        else {
            channel.setSound(null, null);
        }
        channel.enableVibration(vibPattern != null);
        if (vibPattern != null) {
            channel.setVibrationPattern(vibPattern);
        }
        channel.setShowBadge(showBadge);
        return channel;
    }

    public static Drawable tintDrawable(Drawable drawable, @ColorInt int color) {
        if (drawable == null) {
            return null;
        }
        // A single entry with an empty state set matches every state, so one color applies whether
        // the drawable is pressed, focused or idle.
        int[][] states = new int[][] { new int[0] };
        int[] colors = new int[] { color };
        ColorStateList colorStateList = new ColorStateList(states, colors);
        // wrap may return a different, tintable object, so callers must use the returned drawable.
        // SRC_ATOP keeps the drawable's alpha and replaces its colors.
        drawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(drawable, colorStateList);
        DrawableCompat.setTintMode(drawable, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
