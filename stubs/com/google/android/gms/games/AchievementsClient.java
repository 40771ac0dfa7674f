/*
 * Stand-in for Play Games' AchievementsClient (not served by any registry): logs the unlock.
 */
package com.google.android.gms.games;

import android.util.Log;

public class AchievementsClient {
    public void unlock(String id) {
        // Only logs, while the real client sends the unlock to Play Games.
        Log.i("Games", "unlock " + id);
    }
}
