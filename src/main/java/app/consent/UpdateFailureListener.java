package app.consent;

import androidx.annotation.RecentlyNonNull;

public interface UpdateFailureListener {

  /**
   * formError is marked non-null, so implementations need no null check.
   */
  public abstract void onFailure(@RecentlyNonNull FormError formError);
}
