package app.consent;

import androidx.annotation.NonNull;

/** Basic error for when something goes wrong during consent form loading or updating. */

public class FormError {
    public final int code;
    public final String message;

    /**
     * Both fields are final, so an error never changes after construction.
     */
    public FormError(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }
}
