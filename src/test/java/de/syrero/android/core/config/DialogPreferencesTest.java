/*
 * Drives the three dialog-backed preferences through a real preference screen under Robolectric.
 * open() starts an activity that hosts Settings, showDialog() clicks a preference and fetches the
 * value dialog that the click opens, and ok() confirms that dialog. Each helper idles the main
 * looper afterwards, because the fragment transaction and the write of the value run as posted
 * work. The tests then read the value back, either from the default shared preferences or from the
 * preference itself.
 */
package de.syrero.android.core.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.zalteno.R;

import de.syrero.android.core.widget.SimpleFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogPreferencesTest {

    /**
     * Builds its screen in code, so each preference gets a known key and default: 3 for "rounds",
     * a string for "name" and -1 for "wake".
     */
    public static class Settings extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(requireContext());
            IntegerDialogPreference rounds = new IntegerDialogPreference(requireContext(), null);
            rounds.setKey("rounds");
            rounds.setDefaultValue(3);
            StringDialogPreference name = new StringDialogPreference(requireContext(), null);
            name.setKey("name");
            name.setDefaultValue("pig");
            TimeDialogPreference wake = new TimeDialogPreference(requireContext(), null);
            wake.setKey("wake");
            // The time test expects this -1 to appear in the summary as "not defined".
            wake.setDefaultValue(-1);
            screen.addPreference(rounds);
            screen.addPreference(name);
            screen.addPreference(wake);
            setPreferenceScreen(screen);
        }
    }

    static Settings open() {
        // The activity takes the fragment class from the KEY_CLASS extra and keeps the created
        // fragment in its main field, which open() casts back to Settings.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvisiblePreferenceFragmentActivity.class);
        intent.putExtra(SimpleFragmentActivity.KEY_CLASS, Settings.class);
        SimpleFragmentActivity activity = Robolectric.buildActivity(InvisiblePreferenceFragmentActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return (Settings) activity.main;
    }

    static AlertDialog showDialog(Settings settings, String key) {
        // The dialog fragment is added through the parent fragment manager, tagged with its class
        // name, and can only be found after the looper idles.
        settings.findPreference(key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ValueDialogFragment fragment = (ValueDialogFragment) settings.getParentFragmentManager()
                .findFragmentByTag(ValueDialogFragment.class.getName());
        return (AlertDialog) fragment.getDialog();
    }

    static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void integerPreferenceStoresANumberAndKeepsItOnNonsense() {
        Settings settings = open();
        AlertDialog dialog = showDialog(settings, "rounds");
        EditText edit = dialog.findViewById(R.id.edit);
        // The field opens with the stored default, so "3" shows that the default reached the
        // dialog.
        assertEquals("3", edit.getText().toString());
        edit.setText("12");
        ok(dialog);
        assertEquals(12, PreferenceManager.getDefaultSharedPreferences(settings.requireContext()).getInt("rounds", -1));
        dialog = showDialog(settings, "rounds");
        ((EditText) dialog.findViewById(R.id.edit)).setText("twelve");
        ok(dialog);
        assertEquals(12, ((IntegerDialogPreference) settings.findPreference("rounds")).value);
    }

    @Test
    public void stringPreferenceStoresText() {
        Settings settings = open();
        AlertDialog dialog = showDialog(settings, "name");
        ((EditText) dialog.findViewById(R.id.edit)).setText("Rosa");
        ok(dialog);
        assertEquals("Rosa", PreferenceManager.getDefaultSharedPreferences(settings.requireContext()).getString("name", null));
    }

    @Test
    public void timePreferenceStoresMinutesAndShowsThem() {
        Settings settings = open();
        TimeDialogPreference wake = settings.findPreference("wake");
        assertEquals("not defined", wake.getSummary().toString());
        AlertDialog dialog = showDialog(settings, "wake");
        TimePicker picker = dialog.findViewById(R.id.picker);
        // The time is stored as minutes since midnight: 7 × 60 + 30 = 450.
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        ok(dialog);
        assertEquals(450, PreferenceManager.getDefaultSharedPreferences(settings.requireContext()).getInt("wake", -1));
        // The expected summary uses the preference's own timeFormat on some day at 7:30, so only
        // the time part matters.
        assertEquals(wake.timeFormat.format(new java.util.GregorianCalendar(2000, 0, 1, 7, 30).getTime()), wake.getSummary().toString());
    }
}
