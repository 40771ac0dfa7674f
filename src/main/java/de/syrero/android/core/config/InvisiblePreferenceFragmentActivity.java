package de.syrero.android.core.config;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import de.syrero.android.core.widget.SimpleFragmentActivity;

import app.resources.CommonConstants;

/**
 * Behaves like SimpleFragmentActivity and adds the shared constants; a preference fragment hosted
 * here shows the dialogs of the library's dialog preferences.
 */
public class InvisiblePreferenceFragmentActivity extends SimpleFragmentActivity implements CommonConstants,
		PreferenceFragmentCompat.OnPreferenceDisplayDialogCallback {

	@Override
	public boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref) {
		if (!(pref instanceof IntegerDialogPreference || pref instanceof StringDialogPreference
				|| pref instanceof TimeDialogPreference)) {
			return false;
		}
		final ValueDialogFragment dialog = ValueDialogFragment.newInstance(pref.getKey());
		dialog.setTargetFragment(caller, 0);
		dialog.show(caller.getParentFragmentManager(), ValueDialogFragment.class.getName());
		return true;
	}
}
