package de.syrero.android.core.config;

import de.syrero.android.core.widget.SimpleFragmentActivity;

import app.resources.CommonConstants;

/**
 * Behaves exactly like SimpleFragmentActivity; it only adds the shared constants.
 */
public class InvisiblePreferenceFragmentActivity extends SimpleFragmentActivity implements CommonConstants {
}
