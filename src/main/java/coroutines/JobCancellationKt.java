package coroutines;

import java.util.concurrent.CancellationException;

import coroutines.w0_2;
import t2.f_2;

public final class JobCancellationKt {

    /**
     * Forwards both arguments unchanged to w0_2.a.
     */
    public static final void cancel(f_2 coroutineContext, CancellationException cancellationException) {
        w0_2.a(coroutineContext, cancellationException);

    }
}
