/*
 * Runs as a one-time WorkManager job that reschedules itself, so the check repeats as a chain of
 * single requests rather than a periodic job. schedule cancels any pending request under the
 * package-specific tag before enqueuing, which keeps at most one request of the chain waiting.
 * doWork reads the stored service state from LocationStore preferences, compares it with the live
 * charging state and then picks the next run.
 */
package de.syrero.android.core.location;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.resources.CommonConstants;

import java.util.concurrent.TimeUnit;

import app.billing.DeviceHelper;
import app.location.LocationStore;

/**
 * Worker that watches the charging state while the location service is active.
 * <p>
 * When the charging state differs from the one the service state was set up for,
 * a location check is requested. The worker then schedules itself again.
 */
public class PlugInControlReceiver extends Worker implements CommonConstants {
    public static void schedule(Context context, long startDate, boolean plugged) {
        androidx.work.Data.Builder b = new androidx.work.Data.Builder();

        String tag = context.getPackageName() + "_PlugInControlReceiver";
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);

        // A start time already in the past gives a negative delay, which is clamped to zero so the
        // work runs as soon as its constraint allows.
        long delay = startDate - System.currentTimeMillis();
        if (delay < 0) {
            delay = 0;
        }

        androidx.work.Constraints.Builder b2 = new androidx.work.Constraints.Builder();
        // With plugged true the job waits until the device charges; with false no charging
        // constraint is set, so it runs whether or not the device charges.
        b2.setRequiresCharging(plugged);
        androidx.work.Constraints constraints = b2.build();

        androidx.work.OneTimeWorkRequest.Builder b3 = new androidx.work.OneTimeWorkRequest.Builder(PlugInControlReceiver.class).setConstraints(constraints);
        b3.setBackoffCriteria(androidx.work.BackoffPolicy.EXPONENTIAL, 150, TimeUnit.SECONDS).setInitialDelay(delay, TimeUnit.MILLISECONDS).setInputData(b.build());
        b3.addTag(tag);

        androidx.work.OneTimeWorkRequest request = b3.build();
        WorkManager.getInstance(context).enqueue(request);
    }

    public PlugInControlReceiver(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        getInputData();

        Context context = getApplicationContext();
        SharedPreferences prefs = LocationStore.getPreferences(context, null);

        // State 0 stops the chain, since nothing is checked and nothing rescheduled; only states 2
        // and 4 are read as set up for charging.
        final int locationServiceState = prefs.getInt("locationServiceState", 0);
        if (locationServiceState != 0) {
            final boolean plugged = locationServiceState == 2 || locationServiceState == 4;
            final boolean newPlugged = DeviceHelper.isCharging(context);

            if (plugged != newPlugged) {
                LocationStore.requestLocationCheck(context, "PlugInControlReceiver." + newPlugged);
            }

            // Example: state 2 with the device unplugged gives plugged true and newPlugged false,
            // so a check is requested and neither branch reschedules.
            if (newPlugged) {
                // check again in 5 minutes
                schedule(context, System.currentTimeMillis() + 300000L, false);
            } else if (plugged == newPlugged) {
                // check again in 15 minutes, once charging
                schedule(context, System.currentTimeMillis() + 900000L, true);
            }
        }

        return Result.success();
    }
}
