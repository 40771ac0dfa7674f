package app.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

/**
 * One call to the fused location client: startLocationUpdates makes it and hands its Task to
 * listenTo, whose outcome lands in onSuccess, onFailure or onCanceled on the thread that ends the
 * task, so awaitResult may block any thread, the main one too.
 */
public abstract class LocationTaskListener implements OnSuccessListener<Object>, OnFailureListener, OnCanceledListener {
    /**
     * Inline executor. Without it, listeners would run on the main thread, and awaitResult called
     * there would never return.
     */
    public static final Executor DIRECT = Runnable::run;

    public Context context;
    public FusedLocationProviderClient locationClient;
    public String failureMessage = null;
    public Exception failure = null;
    public boolean success = false;
    /**
     * Counts down once. After the first outcome, awaitResult returns at once, so one instance
     * serves one task.
     */
    public final CountDownLatch done = new CountDownLatch(1);

    public LocationTaskListener(Context context, boolean startNow) {
        this.context = context;
        locationClient = LocationServices.getFusedLocationProviderClient(context);
        // This runs before a subclass constructor finishes, so startLocationUpdates must not rely
        // on subclass fields.
        if (startNow) {
            startLocationUpdates();
        }
    }

    public abstract void startLocationUpdates();

    @SuppressWarnings("unchecked")
    public void listenTo(Task<?> task) {
        ((Task<Object>) task).addOnSuccessListener(DIRECT, this).addOnFailureListener(DIRECT, this)
                .addOnCanceledListener(DIRECT, this);
    }

    @Override
    public void onSuccess(Object result) {
        success = true;
        // Fields are set before countDown, so the thread returning from await sees them.
        done.countDown();
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        failure = e;
        failureMessage = String.valueOf(e);
        done.countDown();
    }

    @Override
    public void onCanceled() {
        // failure stays null here: a cancel has a message but no exception.
        failureMessage = "canceled";
        done.countDown();
    }

    /**
     * Waits until the task has ended; true when it succeeded.
     */
    public boolean awaitResult() throws InterruptedException {
        done.await();
        return success;
    }
}
