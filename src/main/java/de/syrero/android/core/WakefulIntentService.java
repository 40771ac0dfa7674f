/*
 * Base for intent services that hold a partial wake lock, named after the service, from creation
 * to destruction, but only when the screen was off at creation.
 */
package de.syrero.android.core;

import android.app.IntentService;
import android.os.PowerManager;
import android.util.Log;

import app.resources.CommonConstants;

public abstract class WakefulIntentService extends IntentService implements CommonConstants {
	private PowerManager.WakeLock wakeLock;
	private String name;

	public WakefulIntentService(final String name) {
		super(name);
		this.name = name;

		setIntentRedelivery(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		final PowerManager mgr = (PowerManager) getSystemService(POWER_SERVICE);
		if (!mgr.isScreenOn()) {
			wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, name);
			try {
				wakeLock.acquire();
				wakeLock.setReferenceCounted(false);
			} catch (final SecurityException e) {
				Log.w("AppCore", e);
				// A null lock makes onDestroy skip the release, as happens when the wake-lock
				// permission is missing.
				wakeLock = null;
			}
		}
	}

	@Override
	public void onDestroy() {
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (final SecurityException e) {
				// ignore
			}
		}

		super.onDestroy();
	}
}
