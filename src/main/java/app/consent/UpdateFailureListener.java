/*
 * Callback that receives the error when a consent form update fails.
 */
package app.consent;

import androidx.annotation.NonNull;

public interface UpdateFailureListener {

  public abstract void onFailure(@NonNull FormError formError);
}
