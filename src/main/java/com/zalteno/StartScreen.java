package com.zalteno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ads.GameUnlocks;
import app.billing.Analytics;
import com.zalteno.util.AlarmService;
import de.syrero.android.core.widget.SimpleFragmentActivity;

/**
 * Title screen: shows the animated title while its textures load, plays the title music and leads
 * on into the story of the current level.
 */
public class StartScreen extends Activity {
    /**
     * Bombs granted for each bomb reminder that is opened; see takeReminder.
     */
    public static final int REMINDER_BOMBS = 3;

    public GLStartView startView;
    public TextView progress;
    public TextView startText;
    public MediaPlayer musicPlayer;
    public SharedPreferences prefs;

    @Override
    public void onCreate(final Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.start);
        // Named after FullscreenActivity, so this reads and writes the same file the game keeps
        // its levels and bombs in.
        prefs = getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        startView = findViewById(R.id.start_view);
        progress = findViewById(R.id.progress);
        startText = findViewById(R.id.starttxt);
        final Typeface font = Typeface.createFromAsset(getAssets(), "BabyDoll.ttf");
        progress.setTypeface(font);
        startText.setTypeface(font);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leadOn();
            }
        });
        // The volume keys change the music stream even while nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Runs before the privacy check, so a reminder start is handled even when the policy
        // screen opens on top.
        takeReminder(getIntent());
        // The privacy choices come first; the screen asks again on each start until they are made.
        if (!prefs.contains("privacyPolicy")) {
            final Intent intent = new Intent(this, SimpleFragmentActivity.class);
            intent.putExtra(SimpleFragmentActivity.KEY_CLASS, PrivacyFragment.class);
            startActivity(intent);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() on the newest start rather than the one that created the screen.
        setIntent(intent);
        takeReminder(intent);
    }

    /**
     * A start from the reminder notification is logged; the bomb reminder grants its bombs once
     * per scheduled reminder.
     */
    public void takeReminder(Intent intent) {
        final boolean bomb = intent.getBooleanExtra("notificationBomb", false);
        if (!bomb && !intent.getBooleanExtra("notification", false)) {
            return;
        }
        // Without the extra, when is -1 and every such start shares the key "notificationBomb_-1",
        // so together they grant bombs once.
        final long when = intent.getLongExtra(AlarmService.KEY_WHEN, -1);
        if (bomb) {
            // The key carries the scheduled time, so opening the same reminder again grants
            // nothing more.
            GameUnlocks.grantBombs(this, null, prefs, null, "notificationBomb_" + when, REMINDER_BOMBS, false);
        }
        final Bundle bundle = new Bundle();
        bundle.putString((bomb ? "bomb_" : "") + "open",
                "" + intent.getLongExtra(AlarmService.KEY_SCHEDULED, -1) / (24 * 60 * 60 * 1000));
        Analytics.getInstance(this).logEvent("notification", bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        startView.onResume();
        // Back at the first frame; the animation runs once the textures are loaded.
        startView.startAnimation();
        progress.setVisibility(View.VISIBLE);
        startText.clearAnimation();
        startText.setVisibility(View.INVISIBLE);
        // A new player on each resume, since onPause releases it; it only starts playing in
        // loaded().
        if (GameUnlocks.isMusicEnabled(this, PreferenceManager.getDefaultSharedPreferences(this))) {
            // create returns null when the resource can't be prepared, and the title then runs
            // without music.
            musicPlayer = MediaPlayer.create(this, R.raw.music_title);
            if (musicPlayer != null) {
                musicPlayer.setLooping(true);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        startView.onPause();
        if (musicPlayer != null) {
            // Released, not paused: the next onResume builds a new player.
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * Called on the GL thread while the title textures load.
     */
    public void loading(final int remaining, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // total must be above 0; the percentage is an integer: 3 of 8 left gives 500 / 8 =
                // 62.
                progress.setText(getString(R.string.loading, (total - remaining) * 100 / total));
            }
        });
    }

    /**
     * Called on the GL thread once every title texture is loaded: the animation starts, with the
     * music when it is on.
     */
    public void loaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progress.setVisibility(View.GONE);
                startText.setVisibility(View.VISIBLE);
                startText.startAnimation(AnimationUtils.loadAnimation(StartScreen.this, R.anim.fadeinout_fast));
                if (musicPlayer != null) {
                    musicPlayer.start();
                    startView.playMusic(musicPlayer);
                } else {
                    // Without music the view is simply unpaused, where with music it is handed the
                    // player.
                    startView.setPaused(false);
                }
            }
        });
    }

    /**
     * A tap once the title is loaded opens the story of the current level.
     */
    public void leadOn() {
        // Taps while the textures load are ignored.
        if (!startView.isLoaded()) {
            return;
        }
        // A fresh game starts at difficulty 1 and level 1; the level is kept per difficulty.
        final int difficulty = prefs.getInt("difficulty", 1);
        final Intent intent = new Intent(this, StoryActivity.class);
        intent.putExtra(StoryActivity.LEVEL, prefs.getInt("currentLevel_" + difficulty, 1));
        // Counts as signed in until sign-in has been refused three times.
        intent.putExtra("signedIn", prefs.getInt("gamesDenied", 0) < 3);
        startActivity(intent);
        overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
    }
}
