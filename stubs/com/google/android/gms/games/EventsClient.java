/*
 * Stand-in for Play Games' EventsClient (not served by any registry): logs the increment.
 */
package com.google.android.gms.games;

import android.util.Log;

public class EventsClient {
    public void increment(String id, int amount) {
        // Only logs, while the real client sends the increment to Play Games.
        Log.i("Games", "increment " + id + " " + amount);
    }
}
