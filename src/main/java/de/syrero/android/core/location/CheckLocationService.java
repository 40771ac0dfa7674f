/*
 * Worker that chooses how closely to track the device's location and registers or removes Play
 * services location updates to match. It ranks the situation into a state from 0 (off) to 4
 * (charging and in foreground). When that state differs from the one stored under
 * locationServiceState, or force is set, it derives interval, fastest interval, priority and
 * smallest displacement for the state. It then either requests updates through
 * LocationUpdateRequest or removes them. A WatchdogThread limits each wait for the location client
 * to 5 seconds, and outcomes are kept in the location preferences.
 */
package de.syrero.android.core.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.android.gms.location.LocationRequest;

import app.resources.CommonConstants;

import java.util.concurrent.atomic.AtomicBoolean;

import app.location.LocationStore;
import app.location.LocationTaskListener;
import app.location.LocationUtil;

import app.billing.CrashLogger;
import app.billing.DeviceHelper;

public class CheckLocationService extends Worker implements CommonConstants {

	public CheckLocationService(Context context, WorkerParameters params) {
		super(context, params);
	}

	@Override
	public Result doWork() {

		// Input data may carry force, which re-applies the settings even when the state is
		// unchanged, and origin, the sender's tag.
		Data intent = getInputData();
		Context context = getApplicationContext();

		boolean force = false;
		String origin = null;

		if (intent != null) {
			force = intent.getBoolean("force", false);

			origin = intent.getString("origin");
		}

		SharedPreferences prefs = LocationStore.getPreferences(context, null);

		int oldLocationServiceState = prefs.getInt("locationServiceState", 0);
		int newLocationServiceState;

		SharedPreferences.Editor edit;

		// check if any setting wants the location services

		boolean disabled = !LocationStore.isAutomaticLocationEnabled(context);
		boolean checkClient = false;

		if (!disabled) {
			// -1 marks "enabled but not yet ranked"; the block below always replaces it with a
			// value from 0 to 4.
			newLocationServiceState = -1;
		} else {
			newLocationServiceState = 0;
		}

		LocationUtil locationUtil = LocationStore.getLocationUtil(context);

		if (newLocationServiceState == -1) {

			boolean charging = DeviceHelper.isCharging(context);

			// foreground defaults to true when it has never been stored.
			boolean foreground = prefs.getBoolean("foreground", true);

			boolean settingEnabled = locationUtil.isSettingEnabled(context, null);

			// check whether allowed to listen for location updates
			boolean listenRegion = LocationStore.getWidgetIds(context, null).length > 0
					|| settingEnabled;

			// Ranking, where the first match wins: charging in foreground gives 4, foreground 3,
			// no network 0 with a forced client check, charging with a widget or enabled setting
			// 2, widget or setting alone 1, and anything else 0.
			if (charging && foreground) {
				newLocationServiceState = 4;
			} else if (foreground) {
				newLocationServiceState = 3;
			} else if (!DeviceHelper.isNetworkConnected(context)) {
				newLocationServiceState = 0;
				checkClient = true;
			} else if (charging && listenRegion) {
				newLocationServiceState = 2;
			} else if (listenRegion) {
				newLocationServiceState = 1;
			} else {
				newLocationServiceState = 0;
			}
		}

		if (newLocationServiceState != 0) {
			// get or refresh the last location
			LocationStore.getLastLocation(context, null);
		}

		// make sure after a fixed period location services will be reevaluated
		if (newLocationServiceState == 1 || newLocationServiceState == 3) {
			// States 1 and 3 ask for a re-check 15 minutes later (1000 * 60 * 15 = 900,000 ms).
			PlugInControlReceiver.schedule(context,
					System.currentTimeMillis() + 1000 * 60 * 15, true);
		}

		if (newLocationServiceState != -1
				&& (force || newLocationServiceState != oldLocationServiceState)) {

			int interval;
			double intervalMin;
			int priority;
			int radius;

			int maxInterval = locationUtil.getMaxSdk(context);

			// Intervals are in minutes and radius in metres, as LocationUpdateRequest converts
			// them.
			switch (newLocationServiceState) {
			// With maxInterval 45 this gives 45 and 22 minutes (integer division). A -1 from
			// getMaxSdk gives interval -1, which leads to the removal branch.
			case 1:
				// elapsed time for the next location check
				interval = maxInterval;

				// elapsed time for the next location invoked by another
				// application
				intervalMin = maxInterval / 2;

				priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
				radius = 1000;
				break;
			// Example: maxInterval 30 gives interval 20 and intervalMin 20 / 3 = 6, divided as
			// ints before widening to double.
			case 2:
				if (maxInterval == -1) {
					maxInterval = locationUtil.getMinSdk(context);
				}

				// elapsed time for the next location check
				interval = maxInterval * 2 / 3;

				// elapsed time for the next location invoked by another
				// application
				intervalMin = interval / 3;

				priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
				radius = 500;
				break;
			// Foreground: a fix every 5 minutes at high accuracy, a 30-second fastest interval,
			// and a 5-metre displacement.
			case 3:
				if (maxInterval == -1) {
					maxInterval = locationUtil.getMinSdk(context);
				}

				// elapsed time for the next location check
				interval = 5;

				// elapsed time for the next location invoked by another
				// application
				intervalMin = 0.5;

				priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
				radius = 5;
				break;
			// Charging in foreground: a fix every minute, with a 30-second fastest interval.
			case 4:
				// elapsed time for the next location check
				interval = 1;

				// elapsed time for the next location invoked by another
				// application
				intervalMin = 0.5;

				priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
				radius = 5;
				break;
			// State 0 yields interval -1, so updates are removed below.
			case 0:
				// elapsed time for the next location check
				interval = -1;

				// elapsed time for the next location invoked by another
				// application
				intervalMin = -1;

				priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
				radius = 500;
				break;
			default:
				// elapsed time for the next location check
				interval = maxInterval;

				// elapsed time for the next location invoked by another
				// application
				intervalMin = maxInterval;

				priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
				radius = 500;
				break;
			}

			String failureMessage = "";

			// A positive interval registers updates. Otherwise updates are removed, but only if
			// the last registration succeeded (status 200).
			if (interval > 0) {

				// Registration is skipped when the GeofenceReceiver origin triggered this run.
				if (!(origin != null && origin.equals(GeofenceReceiver.ORIGIN))) {

					LocationUpdateRequest listener = new LocationUpdateRequest(
							context, interval, intervalMin, priority, radius);

					// The watchdog interrupts this thread if awaitResult has not returned within 5
					// seconds. Setting the flag under its lock prevents a late interrupt; one that
					// came just as the result did is cleared.
					AtomicBoolean flag = new AtomicBoolean(false);

					boolean success = false;
					try {
						Thread watchdogThread = new WatchdogThread(
								Thread.currentThread(), flag);
						watchdogThread.start();

						success = listener.awaitResult();
						synchronized (flag) {
							if (flag.getAndSet(true))
								Thread.interrupted();
						}
					} catch (InterruptedException ex) {
						flag.set(true);
					}

					// geofenceStatus records 200 for success and 500 for failure; the stored
					// failure text is empty on success.
					edit = prefs.edit();
					edit.putInt("geofenceStatus", success ? 200 : 500);
					edit.putString("geofenceStatusString",
							success ? failureMessage : listener.failureMessage);
					// Any failure message from the listener is logged together with its cause.
					if (listener.failureMessage != null)
						CrashLogger
								.getInstance()
								.logException(
										new IllegalStateException(
												listener.failureMessage,
												listener.failure));
					edit.apply();
				}
			} else if (prefs.getInt("geofenceStatus", -1) == 200) {
				// stop update
				LocationTaskListener listener = new LocationTaskListener(
						context, true) {

					@Override
					public void startLocationUpdates() {
						try {
							Intent geofenceIntent = new Intent(context,
									GeofenceReceiver.class);
							// Uses the same component, action and request code 0 as
							// startLocationUpdates, so the PendingIntent matches the registered
							// one.
							geofenceIntent.setAction("xxx");
							PendingIntent pi = DeviceHelper
									.getServicePendingIntent(
											context,
											0,
											geofenceIntent,
											PendingIntent.FLAG_UPDATE_CURRENT
													| DeviceHelper
															.getPendingIntentFlagCompat(false));

							listenTo(locationClient
									.removeLocationUpdates(pi));
						} catch (Exception e) {
							// Exceptions are reported through onFailure; other Throwables are
							// reported as not started and then rethrown.
							onFailure(e);
						} catch (Throwable e) {
							onFailure(new IllegalStateException(
									"not started"));
							throw e;
						}
					}
				};

				AtomicBoolean flag = new AtomicBoolean(false);

				boolean success = false;
				try {
					Thread watchdogThread = new WatchdogThread(
							Thread.currentThread(), flag);
					watchdogThread.start();

					success = listener.awaitResult();
					flag.set(true);
				} catch (InterruptedException ex) {
					flag.set(true);
				}

				edit = prefs.edit();
				edit.putInt("geofenceRemoveStatus", success ? 200 : 500);
				edit.putString(
						"geofenceRemoveStatusString",
						success ? failureMessage
								: listener.failureMessage);
				edit.apply();

				// Registration keys are cleared only after a successful removal, which also keeps
				// this branch from running again.
				if (success) {
					edit = prefs.edit();
					edit.remove("geofenceStatus");
					edit.remove("geofenceStatusString");
					edit.remove("geofenceRadius");
					edit.remove("geofenceInterval");
					edit.remove("geofenceIntervalMin");
					edit.remove("geofencePriority");
					edit.apply();
				}
			}

			// The new state is stored only inside this block, so an unchanged state without force
			// leaves everything as it was.
			edit = prefs.edit();
			edit.putInt("locationServiceState", newLocationServiceState);
			edit.apply();
		}

		if (checkClient) {
			LocationStore.requestLocationCheckForced(context, force, origin);
		}

		// Success is returned in every case; the outcomes live in the preferences.
		return Result.success();
	}

	/**
	 * Sleeps 5 seconds, then interrupts the target thread unless the shared flag is already set.
	 * Locking on flag orders this against doWork setting the flag.
	 */
	public static class WatchdogThread extends Thread {

		public Thread thread;
		public AtomicBoolean flag;

		public WatchdogThread(Thread thread, AtomicBoolean flag) {
			this.thread = thread;
			this.flag = flag;
		}

		@Override
		public void run() {
			try {
				// An interrupted sleep ends the wait early but still reaches the check.
				sleep(1000 * 5);
			} catch (InterruptedException e) {
			}

			synchronized (flag) {
				if (!flag.get()) {
					try {
						thread.interrupt();
					} catch (Throwable tt) {

					}

					// Setting the flag tells doWork that an interrupt was sent, so it can clear a
					// stray one.
					flag.set(true);
				}
			}
		}
	}

	/**
	 * Requests location updates delivered to GeofenceReceiver, after replacing non-positive
	 * settings with logged fallbacks.
	 */
	public static class LocationUpdateRequest extends LocationTaskListener {

		public int interval;
		public double intervalMin;
		public int priority;
		public float radius;

		public LocationUpdateRequest(Context context, int interval,
				double intervalMin, int priority, float radius) {
			super(context, false);

			// Non-positive inputs are logged and replaced: interval by 30, intervalMin by the
			// interval, and radius by 1000.
			if (interval <= 0) {
				CrashLogger.getInstance().logException(
						new IllegalStateException("interval <= 0 - "
								+ interval));
				interval = 30;// 30 minutes fallback
			}
			if (intervalMin <= 0) {
				CrashLogger.getInstance().logException(
						new IllegalStateException("intervalMin <= 0 - "
								+ intervalMin));
				intervalMin = interval;
			}

			if (radius <= 0) {
				CrashLogger.getInstance().logException(
						new IllegalStateException("radius <= 0 - " + radius));
				radius = 1000;
			}

			this.interval = interval;
			this.intervalMin = intervalMin;
			this.priority = priority;
			this.radius = radius;

			// Updates start at once only when the inherited locationClient exists.
			if (locationClient != null) {
				startLocationUpdates();
			}
		}

		@Override
		public void startLocationUpdates() {
			SharedPreferences.Editor edit = LocationStore
					.getPreferences(context, null).edit();
			// Parameters are saved first; intervalMin is truncated, so 0.5 is stored as 0.
			edit.putInt("geofenceInterval", interval);
			edit.putInt("geofenceIntervalMin", (int) intervalMin);
			edit.putInt("geofencePriority", priority);
			edit.putFloat("geofenceRadius", radius);
			edit.apply();

			// Example: interval 5 becomes 300,000 ms, and intervalMin 0.5 becomes 30,000 ms.
			LocationRequest lr = LocationRequest.create();

			// elapsed time for the next location check
			lr.setInterval(interval * 60000L);

			// elapsed time for the next location invoked by another
			// application
			lr.setFastestInterval((long) (intervalMin * (1000 * 60)));
			lr.setPriority(priority);

			lr.setSmallestDisplacement(radius);

			try {
				Intent geofenceIntent = new Intent(context,
						GeofenceReceiver.class);
				geofenceIntent.setAction("xxx");
				PendingIntent pi = DeviceHelper.getServicePendingIntent(
						context,
						0,
						geofenceIntent,
						PendingIntent.FLAG_UPDATE_CURRENT
								| DeviceHelper.getPendingIntentFlagCompat(true));

				listenTo(locationClient.requestLocationUpdates(lr, pi));
			} catch (Exception e) {
				onFailure(e);
			} catch (Throwable e) {
				onFailure(new IllegalStateException("not started"));
				throw e;
			}
		}
	}
}
