/*
 * Intent service that receives the location updates registered by CheckLocationService and saves
 * the newest fix through LocationStore, tagged with ORIGIN. On API 26 and above it runs in the
 * foreground with a low-priority location notification. It stops the foreground state on
 * destruction only if starting it worked.
 */
package de.syrero.android.core.location;

import android.app.IntentService;
import android.app.Notification;
import android.content.Intent;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.location.LocationResult;

import app.resources.CommonConstants;
import app.resources.DrawableIds;
import app.resources.StringRes;

import app.billing.CrashLogger;
import app.billing.DeviceHelper;

import app.location.LocationStore;

public class GeofenceReceiver extends IntentService implements CommonConstants {

	public static final String ORIGIN = "GeofenceReceiver.exit";
	public static final String ORIGIN_REBOOT = "GeofenceReceiver.boot";
	public static final String ORIGIN_REPLACED = "GeofenceReceiver.replaced";

	private boolean startedForeground = false;

	public GeofenceReceiver() {
		super(GeofenceReceiver.class.getName());
		// Redelivery restarts the service with the intent if the process dies while handling it.
		setIntentRedelivery(true);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		if (DeviceHelper.getSdkVersion() >= 26) {
			// The class lock pairs with onDestroy, so startedForeground is read only after it has
			// been written.
			synchronized (GeofenceReceiver.class) {
				DeviceHelper.createAlarmChannel(this);

				NotificationCompat.Builder builder = new NotificationCompat.Builder(
						this,
						DeviceHelper.getLocationChannelId(this, null, "-1"))
						.setPriority(-1).setCategory("service")
						.setSmallIcon(DrawableIds.ic_location_notification)
						.setContentTitle(getString(StringRes.config_location));

				Notification notification = builder.build();
				try {
					// A failed start is swallowed and leaves startedForeground false.
					startForeground(1339,
							notification);
					startedForeground = true;
				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onDestroy() {
		synchronized (GeofenceReceiver.class) {
			if (startedForeground)
				stopForeground(true);
		}

		super.onDestroy();
	}

	@Override
	public void onHandleIntent(@Nullable Intent intent) {

		try {
			// Intents without a LocationResult, or with a result that has no last location, are
			// ignored.
			if (LocationResult.hasResult(intent)) {
				LocationResult locRes = LocationResult
						.extractResult(intent);
				if (locRes != null && locRes.getLastLocation() != null) {
					Location location = locRes.getLastLocation();

					// Longitude comes before latitude in the coordinate array.
					LocationStore.saveLocation(this, new double[] {
							location.getLongitude(),
							location.getLatitude() }, location.getTime(),
							location.getAccuracy(), location.getSpeed(),
							location.getAltitude(), ORIGIN);
				}
			}
		} catch (Throwable e) {
			// Every Throwable is logged rather than propagated, so a bad intent does not stop the
			// service.
			CrashLogger.getInstance().logException(
					new IllegalStateException("getResult 0", e));
		}
	}

	@Override
	public void onStart(@Nullable Intent intent, int startId) {
		super.onStart(intent, startId);
	}
}
