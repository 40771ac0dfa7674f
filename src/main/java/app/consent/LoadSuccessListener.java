package app.consent;

import androidx.annotation.NonNull;

/** Listener to be invoked when a consent form has been loaded. */

public interface LoadSuccessListener {

  /**
   * Called when a consent form has been successfully loaded.
   *
   * @param consentForm the loaded consent form.
   */

  public abstract void onConsentFormLoadSuccess(@NonNull ConsentForm consentForm);
}
