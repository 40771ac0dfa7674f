/*
 * Single callback receiving an activity result's request code, result code and intent, and
 * returning a boolean.
 */
package app.billing;

import android.content.Intent;

public interface ActivityResultListener {
    boolean onActivityResult(int requestCode, int resultCode, Intent intent);
}
