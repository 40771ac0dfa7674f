/*
 * Wraps Firebase Analytics in one lazily created instance so that analytics calls never throw into
 * the app. If getting the FirebaseAnalytics object fails, the error goes to CrashLogger and the
 * field stays null. After that, every method returns without doing anything. Errors from the
 * individual Firebase calls are caught and reported the same way.
 */
package app.billing;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {

    public static Analytics instance;

    public FirebaseAnalytics analytics = null;

    public Analytics(Context c) {
        super();
        try {
            analytics = FirebaseAnalytics.getInstance(c);
        } catch (final Throwable t) {
            CrashLogger.getInstance().logException(t);
        }
    }

    /**
     * The class lock makes concurrent first calls build a single instance, and the Context from
     * that first call is kept, so later Context arguments are ignored.
     */
    public static Analytics getInstance(Context c) {
        synchronized (Analytics.class) {
            if (instance == null) {
                instance = new Analytics(c);
            }
            return instance;
        }
    }

    public void logEvent(@NonNull @Size(min = 1L, max = 40L) String event, Bundle params) {
        if (analytics == null) return;

        try {
            analytics.logEvent(event, params);
        } catch (final Throwable t) {
            CrashLogger.getInstance().logException(t);
        }
    }

    public void setAnalyticsEnabled(boolean enabled) {
        if (analytics == null) return;

        try {
            analytics.setAnalyticsCollectionEnabled(enabled);
        } catch (final Throwable t) {
            CrashLogger.getInstance().logException(t);
        }
    }

    public void setUserProperty(@NonNull @Size(min = 1L, max = 24L) String name, @Nullable @Size(max = 36L) String value) {
        if (analytics == null) return;

        try {
            analytics.setUserProperty(name, value);
        } catch (final Throwable t) {
            CrashLogger.getInstance().logException(t);
        }
    }
}
