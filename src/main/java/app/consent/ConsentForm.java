/*
 * Consent form type with a nested listener told of dismissal, error possibly null.
 */
package app.consent;

import androidx.annotation.Nullable;

public interface ConsentForm {
    interface DismissListener {
        void onDismissed(@Nullable FormError formError);
    }
}
