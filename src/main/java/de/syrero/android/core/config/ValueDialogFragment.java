/*
 * Edits the value of a time, integer or string dialog preference. onBindDialogView fills a time
 * picker or a text field from the preference, and onDialogClosed reads the same widget back on OK,
 * passes the value to the preference's change listener and stores it only if the listener agrees.
 * The widget fields are set during binding and read on closing, so binding must come first. Any
 * preference that is neither a time nor an integer preference is cast as a string preference.
 */
package de.syrero.android.core.config;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.preference.Preference;
import androidx.preference.PreferenceDialogFragmentCompat;

import app.resources.ViewIds;

/**
 * The dialog of IntegerDialogPreference, StringDialogPreference and TimeDialogPreference: the
 * value is edited in the preference's dialog layout and stored on OK.
 */
public class ValueDialogFragment extends PreferenceDialogFragmentCompat {
	public EditText edit;
	public TimePicker picker;

	/**
	 * The key goes under ARG_KEY, which the base fragment uses to look up the preference it edits.
	 */
	public static ValueDialogFragment newInstance(String key) {
		final ValueDialogFragment fragment = new ValueDialogFragment();
		final Bundle args = new Bundle(1);
		args.putString(ARG_KEY, key);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * An unset time (-1) opens at the picker's own time.
	 */
	@Override
	public void onBindDialogView(View view) {
		super.onBindDialogView(view);
		final Preference preference = getPreference();
		// Times are minutes since midnight, so 870 opens the picker at 14:30.
		if (preference instanceof TimeDialogPreference) {
			final int time = ((TimeDialogPreference) preference).time;
			picker = view.findViewById(ViewIds.picker);
			// The picker follows the device's 12 or 24 hour setting.
			picker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));
			if (time != -1) {
				picker.setCurrentHour(time / 60);
				picker.setCurrentMinute(time % 60);
			}
		} else {
			edit = view.findViewById(ViewIds.edit);
			if (preference instanceof IntegerDialogPreference) {
				// Signed number input lets the user type a negative value such as -5.
				edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
				edit.setText(Integer.toString(((IntegerDialogPreference) preference).value));
			} else {
				edit.setText(((StringDialogPreference) preference).value);
			}
		}
	}

	/**
	 * A value that is not a number leaves an integer preference as it was.
	 */
	@Override
	public void onDialogClosed(boolean positiveResult) {
		// Cancel or dismiss leaves the preference untouched.
		if (!positiveResult) {
			return;
		}
		final Preference preference = getPreference();
		if (preference instanceof TimeDialogPreference) {
			// The picker is turned back into minutes, so 14:30 gives 14 * 60 + 30 = 870.
			final int time = picker.getCurrentHour() * 60 + picker.getCurrentMinute();
			// A change listener that returns false vetoes the new time, and nothing is stored.
			if (preference.callChangeListener(time)) {
				((TimeDialogPreference) preference).setTime(time);
			}
		} else if (preference instanceof IntegerDialogPreference) {
			try {
				// Trimming lets " 42 " parse as 42; an empty or non-numeric text throws and is
				// ignored below.
				final int value = Integer.parseInt(edit.getText().toString().trim());
				if (preference.callChangeListener(value)) {
					((IntegerDialogPreference) preference).setValue(value);
				}
			} catch (NumberFormatException e) {
				// not a number: nothing is stored
			}
		} else {
			final String value = edit.getText().toString();
			if (preference.callChangeListener(value)) {
				((StringDialogPreference) preference).setValue(value);
			}
		}
	}
}
