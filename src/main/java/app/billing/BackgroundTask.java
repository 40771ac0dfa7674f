package app.billing;

import android.os.AsyncTask;

/**
 * An AsyncTask whose start() runs it on the thread pool, so several tasks run side by side (the
 * weather screen's forecast task waits for its current task).
 */
public abstract class BackgroundTask<P, Q, R> extends AsyncTask<P, Q, R> {

    @SafeVarargs
    public final AsyncTask<P, Q, R> start(P... params) {
        // Plain execute() queues tasks on one serial thread, so a task waiting for another would
        // never finish.
        return executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
