/*
 * Runs one game screen around the GL game view. On creation it wires the views, banner and
 * interstitial ads, map and bomb controls. It forwards each lifecycle, key and state-saving
 * callback to the game view, map and ad controller, and signs in to Play Games when the launching
 * intent asks for it. When a level ends, onLevelDone stores progress per difficulty in the private
 * preferences, picks the next level and starts the story screen, after an interstitial when one
 * shows. Leaving the screen schedules a reminder alarm, and the options menu writes the switches
 * that applyAudioSettings, scheduleReminder and onWindowFocusChanged read back.
 */
package com.zalteno;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.zalteno.util.AlarmService;

import ads.BannerAdController;
import ads.GameUnlocks;
import app.billing.DeviceHelper;
import app.render.DialogHost;
import app.render.GameListener;
import app.render.ShareTask;
import de.syrero.android.core.util.CatchedLinearLayout;

/**
 * The game screen: the renderer plays the level in the GL view, this screen records the progress,
 * hosts the banners, the bombs and the menu, and opens the next story when a level is done.
 */
public class FullscreenActivity extends Activity implements DialogHost {
    /**
     * Request code that onActivityResult uses to tell the Play Games sign-in result apart from the
     * codes passed on to the ad controller.
     */
    public static final int RC_SIGN_IN = 9001;
    /**
     * Explosions credited for each successful bomb purchase in buyBombs.
     */
    public static final int BOMBS_PER_PACK = 10;
    /**
     * Two days in milliseconds: 2 × 24 × 60 × 60 × 1000 = 172,800,000. It is added to the current
     * time for the reminder and also passed to the service as its scheduled delay.
     */
    public static final long REMINDER_DELAY = 2 * 24 * 60 * 60 * 1000L;

    public GLGameView glView;
    public BannerAdController bannerAdController;
    /**
     * Holds progress, bomb count, sign-in refusals and the notification and immersive switches;
     * ShareTask opens the same file through the same class name.
     */
    public SharedPreferences prefs;
    /**
     * Default preferences hold the music settings that GameUnlocks reads and the options menu
     * writes.
     */
    public SharedPreferences defaultPrefs;
    public MapView mapView;
    public ImageView bombButton;
    public View bombOverview;
    public TextView bombText;
    public Bitmap bombImage;
    public Typeface font;
    /**
     * Copied from the launching intent and passed on to the next story screen; onStart signs in
     * only when it is true.
     */
    public boolean signedIn;
    /**
     * Cleared once the interactive sign-in has been launched, so each screen instance launches it
     * at most once.
     */
    public boolean autoStartSignIn = true;
    /**
     * The banner controller of the last game screen, whose interstitial cycle the next one takes on.
     */
    public static BannerAdController adCycle;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.fullscreen);
        // The volume keys then change the media stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        prefs = getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        signedIn = getIntent().getBooleanExtra("signedIn", false);
        // The same typeface is used by the game view, the bomb text and the label drawn on the
        // bomb button.
        font = Typeface.createFromAsset(getAssets(), "BabyDoll.ttf");

        glView = findViewById(R.id.game_view);
        bannerAdController = new BannerAdController(this, this, (CatchedLinearLayout) findViewById(R.id.ad_container));
        glView.bindViews(findViewById(R.id.level), findViewById(R.id.level_background),
                findViewById(R.id.wall), findViewById(R.id.wall_background),
                findViewById(R.id.wall_treasures), findViewById(R.id.global_treasures),
                findViewById(R.id.darker), findViewById(R.id.lighter),
                findViewById(R.id.level_world), findViewById(R.id.level_normal),
                findViewById(R.id.level_bonus), findViewById(R.id.level_animation),
                findViewById(R.id.wall_animation), findViewById(R.id.bar),
                findViewById(R.id.top), findViewById(R.id.coins),
                findViewById(R.id.progress), findViewById(R.id.done),
                font, null, bannerAdController);
        // Picks up the state object returned by onRetainNonConfigurationInstance across a
        // configuration change; on a fresh start the value is null.
        glView.setState((Object[]) getLastNonConfigurationInstance());

        bombImage = BitmapFactory.decodeResource(getResources(), R.drawable.bomb);
        bombButton = findViewById(R.id.bomb);
        bombOverview = findViewById(R.id.bomb_overview);
        bombText = findViewById(R.id.bomb_text);
        bombText.setTypeface(font);
        bombButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleBombOverview();
            }
        });
        findViewById(R.id.buy_bombs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buyBombs();
            }
        });
        findViewById(R.id.restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                restorePurchases();
            }
        });
        findViewById(R.id.menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
        // This needs bombButton, bombImage, font and glView, so it has to come after all of them
        // are set.
        refreshBombsNumber();

        mapView = findViewById(R.id.map);
        // MapView needs the activity's lifecycle calls; this onCreate is matched by the forwards
        // in onResume, onPause, onDestroy and onSaveInstanceState.
        mapView.onCreate(icicle);
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                // The map arrives asynchronously, so setMap may come after the game view has
                // already started.
                glView.setMap(map);
            }
        });

        bannerAdController.show();
        // onDestroy of the previous screen parked its controller in adCycle; it is taken over here
        // and the static field is then cleared, so it is handed on only once.
        if (adCycle != null) {
            bannerAdController.continueCycle(adCycle);
            adCycle = null;
        }
        bannerAdController.loadInterstitial();
    }

    @Override
    public void onStart() {
        super.onStart();
        applyAudioSettings();
        glView.start();
        if (signedIn) {
            // This runs on every start while signedIn is set, so returning to the screen restores
            // the account.
            signIn();
        }
    }

    /**
     * Game music and sounds follow the settings that the story and the menu write.
     */
    public void applyAudioSettings() {
        glView.setAudioEnabled(GameUnlocks.isMusicInGameEnabled(this, defaultPrefs), GameUnlocks.isSoundEnabled(this, defaultPrefs));
    }

    @Override
    public void onResume() {
        super.onResume();
        glView.onResume();
        mapView.onResume();
        bannerAdController.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        glView.onPause();
        mapView.onPause();
        bannerAdController.onPause();
        // The reminder is re-armed on every pause, so its time counts from the last time the
        // screen was left.
        scheduleReminder();
    }

    @Override
    public void onStop() {
        super.onStop();
        glView.stop();
    }

    @Override
    public void onDestroy() {
        glView.releaseGame();
        glView.onDestroy();
        mapView.onDestroy();
        bannerAdController.cancelShare();
        bannerAdController.onDestroy();
        // The controller is kept in the static field after its own onDestroy, so the next game
        // screen's onCreate can continue its interstitial cycle.
        adCycle = bannerAdController;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The game view and the map both write into the same bundle.
        glView.saveState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        glView.restoreState(savedInstanceState);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // The game view's state object survives the configuration change and comes back through
        // getLastNonConfigurationInstance in onCreate.
        return glView.getState();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The game view sees each key first; the default handling runs only when the game view
        // declines the key.
        return glView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return glView.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are applied again each time the window regains focus, and only while the
        // immersive switch from the menu is on.
        if (hasFocus && prefs.getBoolean("immersive", false)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                setAccount(task.getResult());
            } else {
                // A failed or cancelled sign-in counts as one more refusal; once the count reaches
                // three, signIn stops launching the sign-in screen.
                prefs.edit().putInt("gamesDenied", prefs.getInt("gamesDenied", 0) + 1).apply();
            }
        } else {
            // Every other request code is handed to the ad controller.
            bannerAdController.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * A silent sign-in first; the sign-in screen is offered once per screen until Play Games was
     * turned down three times.
     */
    public void signIn() {
        // An account that is already signed in is used at once, without waiting for the silent
        // sign-in task.
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            setAccount(account);
            return;
        }
        GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn()
                .addOnCompleteListener(this, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            setAccount(task.getResult());
                        } else if (autoStartSignIn && prefs.getInt("gamesDenied", 0) < 3) {
                            // The flag is cleared before launching, so a later failure on the same
                            // screen does not open the sign-in screen again.
                            autoStartSignIn = false;
                            startActivityForResult(GoogleSignIn.getClient(FullscreenActivity.this,
                                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent(), RC_SIGN_IN);
                        }
                    }
                });
    }

    /**
     * Hands the account to both the game view and the ad controller; buyBombs later credits bombs
     * through the controller's account.
     */
    public void setAccount(GoogleSignInAccount account) {
        glView.setGoogleSignInAccount(account);
        bannerAdController.setAccount(account);
    }

    /**
     * The level after the given one: from the fork after level 3 both routes visit New York (4)
     * and Tromsø (5), in either order, and meet again at level 6.
     */
    public static int nextLevel(int level, int previousLevel) {
        // Coming from level 3, level 4 gives 9 − 4 = 5 and level 5 gives 9 − 5 = 4, so the second
        // fork level follows the first.
        if ((level == 4 || level == 5) && previousLevel == 3) {
            return 9 - level;
        }
        if (level == 4 || level == 5) {
            // Reached from anywhere other than 3 (for example 4 after 5), both routes continue to
            // 6; any other level just adds one, so 2 gives 3.
            return 6;
        }
        return level + 1;
    }

    /**
     * Records the finished level and opens the next story, after the interstitial when one shows.
     */
    public void onLevelDone(int level, int previousLevel) {
        // Progress keys carry the difficulty as a suffix, so each difficulty keeps its own levels;
        // difficulty 1 is the default when none is stored.
        int difficulty = prefs.getInt("difficulty", 1);
        final int next = nextLevel(level, previousLevel);
        SharedPreferences.Editor edit = prefs.edit();
        // previousLevel_ is also the key ShareTask reads to name the city in the share text.
        edit.putInt("previousLevel_" + difficulty, level);
        edit.putInt("currentLevel_" + difficulty, next);
        // finishedLevel_ only rises, so replaying an earlier level keeps the highest one; with the
        // −1 default, finishing level 0 counts as the first finish.
        if (level > prefs.getInt("finishedLevel_" + difficulty, -1)) {
            edit.putInt("finishedLevel_" + difficulty, level);
            edit.putInt("previousFinishedLevel_" + difficulty, previousLevel);
        }
        // tries is a single key shared by all difficulties, and it starts over after each finished
        // level.
        edit.putInt("tries", 0);
        edit.apply();
        // The ending after the last level raises medium to hard.
        if (next == GameListener.levels[difficulty] && difficulty == 1) {
            GameUnlocks.unlockHard(this, false);
        }
        // The story screen replaces this one: the fade transition is set right after
        // startActivity, and finish() closes this screen.
        Runnable openStory = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(FullscreenActivity.this, StoryActivity.class);
                intent.putExtra(StoryActivity.LEVEL, next);
                intent.putExtra("signedIn", signedIn);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
                finish();
            }
        };
        // openStory is registered as the close action before showing, so it runs when the
        // interstitial closes; when none is shown, the false result runs it directly.
        bannerAdController.setOnClosed(openStory);
        if (!bannerAdController.showInterstitial(false)) {
            openStory.run();
        }
    }

    /**
     * The reminder comes two days after the game was left, within the hours chosen on the privacy
     * screen, unless it is switched off.
     */
    public void scheduleReminder() {
        // With the defaults from = to = 0 the window covers the whole day, so the reminder falls
        // exactly two days ahead.
        long when = reminderTime(System.currentTimeMillis() + REMINDER_DELAY,
                prefs.getInt("reminderFrom", 0), prefs.getInt("reminderTo", 0));
        Intent intent = new Intent(this, AlarmService.class);
        intent.putExtra(AlarmService.KEY_WHEN, when);
        intent.putExtra(AlarmService.KEY_SCHEDULED, REMINDER_DELAY);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent each time, so a
        // new set replaces the pending alarm and cancel finds it.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | DeviceHelper.getPendingIntentFlagCompat(false));
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (prefs.getBoolean("notification", true)) {
            // RTC uses wall-clock time to match reminderTime, and it does not wake a sleeping
            // device.
            alarmManager.set(AlarmManager.RTC, when, pendingIntent);
        } else {
            alarmManager.cancel(pendingIntent);
        }
    }

    /**
     * The first time from earliest on whose minute of the day lies in [from, to); the range may
     * run past midnight, and from == to allows any time.
     */
    public static long reminderTime(long earliest, int from, int to) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(earliest);
        int minute = calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
        // For from = 1320 (22:00) and to = 420 (07:00) the range wraps, so minutes 1410 (23:30)
        // and 60 (01:00) are inside, while 720 (12:00) is not.
        boolean inside = from <= to ? minute >= from && minute < to : minute >= from || minute < to;
        if (from == to || inside) {
            return earliest;
        }
        // Outside the range, the time moves to the range start on the same day with seconds
        // cleared: 12:00 with from = 22:00 gives 22:00 that day.
        calendar.set(Calendar.HOUR_OF_DAY, from / 60);
        calendar.set(Calendar.MINUTE, from % 60);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() < earliest) {
            // If that start has already passed, the next day is used: earliest 21:00 with the
            // range 08:00–20:00 gives 08:00 the following day.
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * Draws the bomb count on the bomb button and hands it to the renderer.
     */
    public void refreshBombsNumber() {
        // This runs from onCreate and after each purchase credit; explosions defaults to 0, and
        // the game view is reset each time.
        int explosions = prefs.getInt("explosions", 0);
        bombButton.setImageBitmap(GameUnlocks.drawLabel(bombImage, font, 1, 0, Integer.toString(explosions)));
        bombText.setText(getString(R.string.bombs_overview, explosions));
        glView.reset();
    }

    /**
     * The banner makes room while the bomb overview is open.
     */
    public void toggleBombOverview() {
        if (bombOverview.getVisibility() == View.VISIBLE) {
            bombOverview.setVisibility(View.GONE);
            bannerAdController.show();
        } else {
            bombOverview.setVisibility(View.VISIBLE);
            bannerAdController.hideAd(true);
        }
    }

    /**
     * A shared failure action passed to runWithIap, buyProduct and restorePurchases, and also run
     * directly when buyProduct returns false; each run shows the purchase-failed dialog.
     */
    public final Runnable purchaseFailed = new Runnable() {
        @Override
        public void run() {
            showSingletonDialog(DIALOG_PURCHASE_FAILED);
        }
    };

    public void buyBombs() {
        // The purchase starts only inside runWithIap's success action; the credit adds
        // BOMBS_PER_PACK (10) explosions and redraws the count.
        bannerAdController.runWithIap(new Runnable() {
            @Override
            public void run() {
                if (!bannerAdController.buyProduct(new Runnable() {
                    @Override
                    public void run() {
                        GameUnlocks.addExplosions(FullscreenActivity.this, bannerAdController.account, prefs, null, BOMBS_PER_PACK);
                        refreshBombsNumber();
                    }
                }, purchaseFailed, 0)) {
                    purchaseFailed.run();
                }
            }
        }, purchaseFailed);
    }

    public void restorePurchases() {
        bannerAdController.runWithIap(new Runnable() {
            @Override
            public void run() {
                // null is passed as the success action, so only failures are reported from here.
                bannerAdController.restorePurchases(null, purchaseFailed);
            }
        }, purchaseFailed);
    }

    @Override
    public void showSingletonDialog(int id) {
        // showDialog creates each id once through onCreateDialog and reuses that dialog
        // afterwards.
        showDialog(id);
    }

    @Override
    public Dialog onCreateDialog(int id) {
        // The message is picked before the id check and matters only for DIALOG_PURCHASE_FAILED
        // and ShareTask's 51; every other id goes to the default handling.
        int message = id == DIALOG_PURCHASE_FAILED ? R.string.purchase_failed : R.string.share_failed;
        if (id != DIALOG_PURCHASE_FAILED && id != ShareTask.DIALOG_SHARE_FAILED) {
            return super.onCreateDialog(id);
        }
        return new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, null).create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are checkable, but their check marks come from the preferences in
        // onPrepareOptionsMenu each time the menu opens.
        menu.add(0, R.id.menu_music, 0, R.string.menu_music).setCheckable(true);
        menu.add(0, R.id.menu_notification, 0, R.string.menu_notification).setCheckable(true);
        menu.add(0, R.id.menu_immersive, 0, R.string.menu_immersive).setCheckable(true);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.menu_music).setChecked(GameUnlocks.isMusicInGameEnabled(this, defaultPrefs));
        menu.findItem(R.id.menu_notification).setChecked(prefs.getBoolean("notification", true));
        menu.findItem(R.id.menu_immersive).setChecked(prefs.getBoolean("immersive", false));
        return true;
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The game view switches to its menu state while the menu is open, and onOptionsMenuClosed
        // starts it again.
        glView.showMenu();
        return super.onMenuOpened(featureId, menu);
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {
        super.onOptionsMenuClosed(menu);
        glView.start();
    }

    /**
     * Music in the game, like the story's music switch, is forced on in silent mode when switched
     * on there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Checkable option items do not toggle themselves, so the new value is the inverse of the
        // current check mark; it is stored first and only then shown.
        boolean on = !item.isChecked();
        if (item.getItemId() == R.id.menu_music) {
            // The force flag is set only when the device is in silent mode and music is being
            // switched on; applyAudioSettings applies it at once.
            defaultPrefs.edit().putBoolean("musicInGame", on)
                    .putBoolean("musicInGame_force", GameUnlocks.isSilentMode(this) && on).apply();
            applyAudioSettings();
        } else if (item.getItemId() == R.id.menu_notification) {
            // scheduleReminder reads this on the next pause, then arms or cancels the alarm.
            prefs.edit().putBoolean("notification", on).apply();
        } else if (item.getItemId() == R.id.menu_immersive) {
            // onWindowFocusChanged reads this the next time the window regains focus.
            prefs.edit().putBoolean("immersive", on).apply();
        } else {
            return super.onOptionsItemSelected(item);
        }
        item.setChecked(on);
        return true;
    }
}
