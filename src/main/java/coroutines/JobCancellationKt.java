/*
 * Gives Java callers a static helper that cancels the coroutine job found in a given context.
 */
package coroutines;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.JobKt;

public final class JobCancellationKt {

    /**
     * Forwards both arguments unchanged to JobKt.cancel.
     */
    public static final void cancel(CoroutineContext coroutineContext, CancellationException cancellationException) {
        JobKt.cancel(coroutineContext, cancellationException);

    }
}
