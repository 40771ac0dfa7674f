/*
 * Time-of-day preference stored as minutes after midnight, with -1 meaning not set. The
 * constructor picks the time dialog layout, the user's locale time format and the XML default.
 * onSetInitialValue either loads the stored minutes or persists the default, and setTime persists
 * and refreshes. getSummary turns the minutes into a formatted clock time. SavedState keeps time
 * across instance-state saves when the preference is not persistent.
 */
package de.syrero.android.core.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.DialogPreference;
import androidx.preference.Preference;
import androidx.preference.R;

import app.resources.LayoutIds;
import app.resources.StringRes;

import java.text.DateFormat;
import java.util.Calendar;

public class TimeDialogPreference extends DialogPreference {
	public int defaultValue;
	/**
	 * Holds -1 until a value is loaded, and getSummary shows the not-defined text for that value.
	 */
	public int time = -1;
	public java.text.DateFormat timeFormat;

	public TimeDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs,
				TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
	}

	public TimeDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public TimeDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		setDialogLayoutResource(LayoutIds.time_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		// Android's time format follows the device's 12- or 24-hour setting.
		timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());

		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);

			if (a.hasValue(R.styleable.Preference_defaultValue)) {
				defaultValue = (Integer) onGetDefaultValue(a, R.styleable.Preference_defaultValue);
			} else if (a.hasValue(R.styleable.Preference_android_defaultValue)) {
				defaultValue = (Integer) onGetDefaultValue(a, R.styleable.Preference_android_defaultValue);
			}

			a.recycle();
		}
	}

	@Override
	public CharSequence getSummary() {
		// The unset marker -1 gets the not-defined text instead of a time.
		if (time == -1) {
			return getContext().getText(StringRes.config_alarm_notDefined);
		}
		// Today's date, with seconds zeroed, supplies the other fields; only the hour and minute
		// come from time.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		// Example: time 450 gives hour 7 and minute 30, shown for instance as 07:30 or 7:30 AM
		// depending on the device setting.
		int hourOfDay = time / 60;
		int minute = time - hourOfDay * 60;
		cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
		cal.set(Calendar.MINUTE, minute);

		return timeFormat.format(cal.getTime());
	}

	/**
	 * Stores the time chosen in the dialog and shows it.
	 */
	public void setTime(final int time) {
		// Expects minutes after midnight; a -1 written here would show as not defined.
		this.time = time;
		persistInt(time);
		notifyChanged();
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// Returns -1, the unset marker, when the attribute has no value.
		return a.getInteger(index, -1);
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		time = myState.time;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.time = time;
		return myState;
	}

	@Override
	public void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
		if (restoreValue) {
			// The fallback is the constructor's XML default, which is 0 when none was given.
			time = getPersistedInt(this.defaultValue);
		} else {
			time = (Integer) defaultValue;
			persistInt(time);
		}
	}

	/**
	 * Parcel order must match in both directions: superclass data, then time.
	 */
	public static class SavedState extends Preference.BaseSavedState {
		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			public SavedState createFromParcel(final Parcel parcel) {
				return new SavedState(parcel);
			}

			public SavedState[] newArray(final int size) {
				return new SavedState[size];
			}
		};

		public int time;

		public SavedState(final Parcel parcel) {
			super(parcel);

			time = parcel.readInt();
		}

		@Override
		public void writeToParcel(final Parcel parcel, final int flags) {
			super.writeToParcel(parcel, flags);

			parcel.writeInt(time);
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}
	}
}
