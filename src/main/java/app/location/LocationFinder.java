/*
 * Finds the device's last known location and lets another thread block until the lookup ends. It
 * uses Play Services when that is available and falls back to the platform LocationManager
 * otherwise. The constructor builds a LocationTaskListener whose success, failure and cancel
 * callbacks all lead to loadLastKnownLocation. If Play Services is missing, or the listener cannot
 * be built, loadLastKnownLocation runs at once. It fills lastLocation from the GPS and network
 * providers only when nothing has been found yet, then sets finished and wakes waiters on this
 * object's monitor, which waitForLocation waits on.
 */
package app.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

import app.billing.DeviceHelper;

public class LocationFinder {
    public Context context;
    public LocationTaskListener locationTask = null;
    public Location lastLocation = null;
    public boolean finished = false;

    public LocationFinder(Context context) {
        this.context = context;
        if (DeviceHelper.isPlayServicesAvailable(context)) {
            try {
                // If this construction throws, locationTask stays null and the platform lookup
                // below runs instead.
                locationTask = new LocationTaskListener(context, true) {
                    @Override
                    public void startLocationUpdates() {
                        try {
                            Task<Location> t = locationClient.getLastLocation();
                            listenTo(t);
                        } catch (Exception e) {
                            // An ordinary exception is routed through onFailure, so the finder
                            // still falls back to the platform providers and marks itself
                            // finished.
                            onFailure(e);
                        } catch (Throwable e) {
                            // For errors, waiters are still released through onFailure before the
                            // throwable is rethrown.
                            onFailure(new IllegalStateException("not started"));
                            throw e;
                        }
                    }

                    @Override
                    public void onCanceled() {
                        super.onCanceled();
                        onLocationFinished(LocationFinder.this);
                    }

                    @Override
                    public void onFailure(@NonNull Exception e) {
                        super.onFailure(e);
                        onLocationFinished(LocationFinder.this);
                    }

                    @Override
                    public void onSuccess(Object o) {
                        super.onSuccess(o);
                        // The result is stored before finishing, so loadLastKnownLocation skips
                        // the platform providers; a null result still lets them be tried.
                        lastLocation = (Location) o;
                        onLocationFinished(LocationFinder.this);
                    }
                };
            } catch (Throwable e) {
                Log.w("AcmeKit", "ignoring when new GoogleApiClient " + e.getMessage());
            }
        }
        if (null == locationTask) {
            loadLastKnownLocation();
        }
    }

    public static void onLocationFinished(LocationFinder me) {
        me.loadLastKnownLocation();
    }

    public final void loadLastKnownLocation() {
        if (null == lastLocation) {
            // Declared outside the first try so the network lookup can reuse it; a null manager
            // throws NullPointerException, which each block swallows.
            LocationManager manager = null;
            try {
                manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                Location loc = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                lastLocation = loc;
            } catch (NullPointerException ne) {
                //ignore;
            }
            try {
                Location loc = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The network fix wins only if GPS gave nothing or the network fix is newer; for
                // example, a GPS time of 1000 against a network time of 2000 keeps the network
                // fix.
                if (null == lastLocation || null != loc && loc.getTime() > lastLocation.getTime()) {
                    lastLocation = loc;
                }
            } catch (NullPointerException ne) {
                //ignore;
            }
        }
        // finished is set even when no location was found, so waitForLocation returns at once from
        // then on.
        synchronized (this) {
            finished = true;
            notifyAll();
        }
    }

    // Waits up to five seconds for the lookup to finish, then returns whatever was found.
    public Location waitForLocation() {
        synchronized (this) {
            try {
                // An interrupt or the timeout ends the wait, and lastLocation is returned even if
                // it is still null; the interrupt stays set for the caller.
                if (!finished)
                    wait(5000);
            } catch (InterruptedException inpEx) {
                Thread.currentThread().interrupt();
            }
            return lastLocation;
        }
    }
}
