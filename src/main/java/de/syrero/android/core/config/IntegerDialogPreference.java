/*
 * Integer preference edited in a number dialog. The constructor reads the XML default into
 * defaultValue. onSetInitialValue then either loads the stored int, with that field as the
 * fallback, or stores the supplied default. setValue persists each new value and refreshes the
 * shown preference. If the preference is not persistent, value is carried through SavedState
 * whenever instance state is saved and restored.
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

public class IntegerDialogPreference extends DialogPreference {
	public int defaultValue;
	public int value;

	public IntegerDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs,
				TypedArrayUtils.getAttr(context, R.attr.dialogPreferenceStyle, android.R.attr.dialogPreferenceStyle));
	}

	public IntegerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	public IntegerDialogPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		setDialogLayoutResource(LayoutIds.number_dialog);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);

		// attrs is null when the preference is built in code, and defaultValue then stays 0.
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Preference, defStyleAttr, defStyleRes);

			// When both attributes are set, the library's defaultValue wins over
			// android:defaultValue.
			if (a.hasValue(R.styleable.Preference_defaultValue)) {
				defaultValue = (Integer) onGetDefaultValue(a, R.styleable.Preference_defaultValue);
			} else if (a.hasValue(R.styleable.Preference_android_defaultValue)) {
				defaultValue = (Integer) onGetDefaultValue(a, R.styleable.Preference_android_defaultValue);
			}

			// Recycling returns the TypedArray to the framework's pool, so it must not be read
			// afterwards.
			a.recycle();
		}
	}

	/**
	 * Stores the value chosen in the dialog and shows it.
	 */
	public void setValue(final int value) {
		this.value = value;
		persistInt(value);
		notifyChanged();
	}

	@Override
	public Object onGetDefaultValue(TypedArray a, int index) {
		// Yields -1 when the attribute has no value; the constructor checks hasValue before
		// calling this.
		return a.getInteger(index, -1);
	}

	@Override
	public void onRestoreInstanceState(final Parcelable state) {
		// This is an exact class match rather than instanceof, so state of any other type,
		// including a subclass's, goes to the superclass untouched.
		if (state == null || !state.getClass().equals(SavedState.class)) {
			// Didn't save state for us in onSaveInstanceState
			super.onRestoreInstanceState(state);
			return;
		}

		SavedState myState = (SavedState) state;
		super.onRestoreInstanceState(myState.getSuperState());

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
			// The fallback is the field read in the constructor, not the defaultValue argument.
			value = getPersistedInt(this.defaultValue);
		} else {
			value = (Integer) defaultValue;
			persistInt(value);
		}
	}

	/**
	 * Parcel order is fixed: superclass data first, then value, both in the Parcel constructor and
	 * in writeToParcel.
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

		public int value;

		public SavedState(final Parcel parcel) {
			super(parcel);

			value = parcel.readInt();
		}

		@Override
		public void writeToParcel(final Parcel parcel, final int flags) {
			super.writeToParcel(parcel, flags);

			parcel.writeInt(value);
		}

		public SavedState(final Parcelable superState) {
			super(superState);
		}
	}
}
