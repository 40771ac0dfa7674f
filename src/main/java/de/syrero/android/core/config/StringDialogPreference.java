/*
 * String preference edited in a dialog that uses the number dialog layout. The constructor keeps
 * the XML default in defaultValue. onSetInitialValue either reads the stored string with that
 * fallback or persists the supplied default. setValue persists a new value and redraws the
 * preference. Non-persistent preferences carry value through SavedState when instance state is
 * saved and restored.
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

public class StringDialogPreference extends DialogPreference {
	public String defaultValue;
	public String value;

	public StringDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs,
				TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
	}

	public StringDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public StringDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		setDialogLayoutResource(LayoutIds.number_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		// Without attrs, as when the preference is created in code, defaultValue stays null.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);

			// The library's defaultValue attribute takes precedence over android:defaultValue.
			if (a.hasValue(R.styleable.Preference_defaultValue)) {
				defaultValue = (String) onGetDefaultValue(a, R.styleable.Preference_defaultValue);
			} else if (a.hasValue(R.styleable.Preference_android_defaultValue)) {
				defaultValue = (String) onGetDefaultValue(a, R.styleable.Preference_android_defaultValue);
			}

			// The TypedArray goes back to the framework's pool here and must not be used after
			// this.
			a.recycle();
		}
	}

	/**
	 * Stores the value chosen in the dialog and shows it.
	 */
	public void setValue(final String value) {
		this.value = value;
		persistString(value);
		notifyChanged();
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// Returns null when the attribute has no value.
		return a.getString(index);
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// Only an exact SavedState carries our value; any other state object is passed to the
		// superclass unchanged.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

		// The restored value is not persisted here; it only reaches storage once setValue is
		// called.
		value = myState.value;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		final Parcelable superState = super.onSaveInstanceState();
		if (isPersistent()) {
			// No need to save instance state since it's persistent
			return superState;
		}

		final SavedState myState = new SavedState(superState);
		myState.value = value;
		return myState;
	}

	@Override
	public void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
		if (restoreValue) {
			// Falls back to the field read from XML, which may be null, rather than to the
			// argument.
			value = getPersistedString(this.defaultValue);
		} else {
			value = (String) defaultValue;
			persistString(value);
		}
	}

	/**
	 * Reads and writes must keep the same order, superclass data then value; the Parcel string
	 * calls accept a null value.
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

		public String value;

		public SavedState(final Parcel parcel) {
			super(parcel);

			value = parcel.readString();
		}

		@Override
		public void writeToParcel(final Parcel parcel, final int flags) {
			super.writeToParcel(parcel, flags);

			parcel.writeString(value);
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}
	}
}
