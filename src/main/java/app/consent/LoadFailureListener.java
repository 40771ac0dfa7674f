package app.consent;

import androidx.annotation.NonNull;

/** Listener to be invoked when a consent form has failed to load. */

public interface LoadFailureListener {

  /**
   * Called when a consent form load attempt failed.
   *
   * @param formError details about the error.
   */

  public abstract void onConsentFormLoadFailure(@NonNull FormError formError);
}
