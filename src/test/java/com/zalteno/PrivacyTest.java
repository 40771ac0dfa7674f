/*
 * Robolectric tests of the privacy-consent flow. They check that the start screen opens the
 * consent screen until the "privacyPolicy" flag is set, and that the consent fragment, hosted in
 * SimpleFragmentActivity, writes its answers to the "FullscreenActivity" preferences file. They
 * also cover recreating the fragment after a rotation, declining, and the reminder-time dialogs.
 * Each test drives the UI by clicking views by id and then idling the main looper, so that work
 * posted by a click has run before anything is asserted. The tests share that preferences file,
 * opened in setUp after DeviceHost.prepareDevice.
 */
package com.zalteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ads.BannerAdController;
import de.syrero.android.core.widget.SimpleFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class PrivacyTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        DeviceHost.prepareDevice();
        // This is the same preferences file the screens write to, so the tests can read each
        // answer back from it and can preset flags before an activity starts.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FullscreenActivity", Context.MODE_PRIVATE);
    }

    /**
     * The fragment class travels as the KEY_CLASS extra. setup() takes the host through create,
     * start and resume, and the idle lets posted fragment work finish so that activity.main and
     * its views exist before the caller uses them.
     */
    static SimpleFragmentActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.KEY_CLASS, PrivacyFragment.class);
        SimpleFragmentActivity activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The looper is idled after each click so that handlers and transactions posted by the click
     * have run before the next assertion.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartAsksSecondStartGoesOn() {
        // No "privacyPolicy" flag is set yet, so the first StartScreen must start the consent
        // host. Once the flag is true, a second StartScreen starts nothing.
        StartScreen first = Robolectric.buildActivity(StartScreen.class).setup().get();
        assertEquals(SimpleFragmentActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        prefs.edit().putBoolean("privacyPolicy", true).apply();
        StartScreen second = Robolectric.buildActivity(StartScreen.class).setup().get();
        assertNull(shadowOf(second).getNextStartedActivity());
    }

    @Test
    public void choicesAreWrittenWhereTheGameReadsThem() {
        SimpleFragmentActivity activity = open();
        // The first page takes yes to analytics, no to config and yes to privacy, after which the
        // switcher must show child 1, the second page.
        click(activity, R.id.analytics_yes);
        click(activity, R.id.config_no);
        click(activity, R.id.privacy_yes);
        PrivacyFragment fragment = (PrivacyFragment) activity.main;
        assertEquals(1, fragment.viewSwitcher.getDisplayedChild());
        click(activity, R.id.privacy2_yes);
        // The second tap is made only if the first did not already finish the activity, so the
        // test holds whether finishing takes one tap or two.
        if (!activity.isFinishing()) {
            click(activity, R.id.privacy2_yes);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(prefs.getBoolean("privacyPolicy", false));
        assertTrue(prefs.getBoolean("googleAnalytics", false));
        // The defaults passed here are true, so a missing key would fail too. The single "no" to
        // config must leave both the config flag and personalized ads false.
        assertFalse(prefs.getBoolean("privacyPolicy_config", true));
        assertFalse(prefs.getBoolean("privacyPolicy_ads_personalized", true));
        // The reminder range is stored as minutes since midnight: the untouched range gives 9 * 60
        // = 540 and 21 * 60 = 1260. A default of -1 makes a missing key fail.
        assertEquals(9 * 60, prefs.getInt("reminderFrom", -1));
        assertEquals(21 * 60, prefs.getInt("reminderTo", -1));
        // A controller built on the same activity reads the analytics flag written above, so
        // analyticsEnabled must be true.
        BannerAdController controller = new BannerAdController(activity, null, null);
        assertTrue(controller.analyticsEnabled);
        controller.hideAd(true);
    }

    @Test
    public void theScreenStartsAgainAfterARotation() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.KEY_CLASS, PrivacyFragment.class);
        // recreate() puts the host through a configuration change before the fragment is
        // restarted. restartFragment must then install a new PrivacyFragment instance, not the old
        // one, under the "Main" tag.
        SimpleFragmentActivity activity = Robolectric.buildActivity(SimpleFragmentActivity.class, intent).setup().recreate().get();
        Object before = activity.main;
        activity.restartFragment();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.main instanceof PrivacyFragment && activity.main != before);
        assertEquals(activity.main, activity.getSupportFragmentManager().findFragmentByTag("Main"));
    }

    @Test
    public void declineLeavesTheChoiceOpen() {
        // With the policy already accepted, privacy_no still finishes the screen, but with
        // RESULT_FIRST_USER instead of RESULT_OK.
        prefs.edit().putBoolean("privacyPolicy", true).apply();
        SimpleFragmentActivity activity = open();
        click(activity, R.id.privacy_no);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(activity).getResultCode());
    }

    @Test
    public void howToTimeDialogsSetAndClearTheRange() {
        SimpleFragmentActivity activity = open();
        click(activity, R.id.privacy_yes);
        click(activity, R.id.privacy_yes);
        PrivacyFragment fragment = (PrivacyFragment) activity.main;
        click(activity, R.id.howto_time_from_holder);
        // The dialog opened by the holder click is taken as the latest one shown; its picker
        // starts at hour 9, the default start of the range.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker picker = dialog.findViewById(R.id.picker);
        assertEquals(9, (int) picker.getCurrentHour());
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 7:30 becomes 7 * 60 + 30 = 450 minutes, and the label must show exactly what
        // formatTime(450) renders.
        assertEquals(7 * 60 + 30, fragment.fromMinutes);
        assertEquals(fragment.formatTime(450).toString(), ((TextView) activity.findViewById(R.id.howto_time_from_value)).getText().toString());

        ((Switch) activity.findViewById(R.id.howto_time_button)).setChecked(false);
        // Turning the switch off resets the start to -1, the value for no time, and the label
        // shows formatTime(-1).
        assertEquals(fragment.formatTime(-1).toString(), ((TextView) activity.findViewById(R.id.howto_time_from_value)).getText().toString());
        click(activity, R.id.howto_time_to_holder);
        // With the switch off, tapping the end-time holder opens no new dialog, so the latest
        // dialog is still the earlier one.
        assertEquals(dialog, ShadowDialog.getLatestDialog());
        click(activity, R.id.privacy2_yes);
        if (!activity.isFinishing()) {
            click(activity, R.id.privacy2_yes);
        }
        // A default of 0 makes a missing key fail, so these checks prove that -1 was stored for
        // both ends.
        assertEquals(-1, prefs.getInt("reminderFrom", 0));
        assertEquals(-1, prefs.getInt("reminderTo", 0));
    }
}
