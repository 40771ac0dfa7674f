/*
 * Builds a share text from the saved game progress on a background thread, then opens the system
 * share chooser with it on the main thread. doInBackground reads the difficulty, and the level
 * last completed on it, from the game screen's private preferences. It formats the city name for
 * that level together with the app link. onPostExecute opens the chooser; only once the chooser
 * has started does it log an analytics event and, when an account is set, increment a Play Games
 * event.
 */
package app.render;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.zalteno.FullscreenActivity;
import com.zalteno.R;

import ads.GameUnlocks;
import app.billing.Analytics;

/**
 * Shares the app with the player's progress: the text is put together in the background, then the
 * share chooser opens.
 */
public class ShareTask extends AsyncTask<Void, Void, String> {
    /**
     * Dialog id handed to the host when sharing fails; FullscreenActivity.onCreateDialog matches
     * this id to the share-failed message.
     */
    public static final int DIALOG_SHARE_FAILED = 51;

    public final Activity activity;
    public final DialogHost dialogHost;
    public final boolean analyticsEnabled;
    public final GoogleSignInAccount account;

    public ShareTask(Activity activity, DialogHost dialogHost, boolean analyticsEnabled, GoogleSignInAccount account) {
        this.activity = activity;
        this.dialogHost = dialogHost;
        this.analyticsEnabled = analyticsEnabled;
        this.account = account;
    }

    public void startTask(Void[] params) {
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting in
        // the default serial queue.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public String doInBackground(Void... params) {
        SharedPreferences prefs = activity.getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        int difficulty = prefs.getInt("difficulty", 1);
        // The defaults are difficulty 1 and level 0, so with nothing stored the share names level
        // 0's city.
        int level = prefs.getInt("previousLevel_" + difficulty, 0);
        return activity.getString(R.string.share_text, GameUnlocks.getCityName(activity, level, false),
                activity.getString(R.string.app_url));
    }

    /**
     * "null" is what a cancelled share hands in; nothing is shared then.
     */
    @Override
    public void onPostExecute(String text) {
        if (text == null || text.equals("null")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        try {
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share)));
        } catch (ActivityNotFoundException e) {
            dialogHost.showSingletonDialog(DIALOG_SHARE_FAILED);
            // Returning here skips the analytics and Play Games counts when no app can take the
            // share.
            return;
        }
        if (analyticsEnabled) {
            Bundle bundle = new Bundle();
            bundle.putString("content_type", "app");
            Analytics.getInstance(activity).logEvent("share", bundle);
        }
        if (account != null) {
            Games.getEventsClient(activity, account).increment("YOUR_EVENT_ID_SHARE", 1);
        }
    }
}
