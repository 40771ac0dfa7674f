/*
 * Robolectric tests that play the game from the title screen through the story to the level end.
 * They also cover wrong guesses, bombs, pausing, saved state, the reminder alarm and notification,
 * the menu toggles and the Play Games sign-in. The static helpers are shared with the other tests.
 * readyToPlay prepares the device and preferences. play runs a screen's lifecycle through GL
 * surface creation, the countdown and one frame. gameIntent, darker, key and tap drive input. Most
 * tests read the renderer's fields to act like a player who always knows the right answer, then
 * check the state and preferences that result.
 */
package com.zalteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.zalteno.util.AlarmService;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import app.render.GameRenderer;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every test starts from a freshly prepared device and an accepted policy.
        prefs = readyToPlay();
    }

    /** A device where the privacy choices are made; returns the game's preferences. */
    static SharedPreferences readyToPlay() {
        // Must run before any activity is built: it sets the GL ES version, the media info and the
        // content providers.
        DeviceHost.prepareDevice();
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FullscreenActivity", Context.MODE_PRIVATE);
        // apply updates the in-memory preferences at once, so the activity built next already sees
        // the flag.
        prefs.edit().putBoolean("privacyPolicy", true).apply();
        return prefs;
    }

    /**
     * Follows a device's lifecycle order: restore happens only between start and postCreate, and
     * only when there is saved state. The surface is then made at 1080x1920, the clock moves past
     * the countdown and one frame is drawn. The controller is returned so callers can pause, stop
     * or destroy the screen.
     */
    static ActivityController<FullscreenActivity> play(Intent intent, Bundle saved) {
        ActivityController<FullscreenActivity> controller = Robolectric.buildActivity(FullscreenActivity.class, intent)
                .create(saved).start();
        if (saved != null) {
            controller.restoreInstanceState(saved);
        }
        controller.postCreate(saved).resume().visible().windowFocusChanged(true);
        FullscreenActivity game = controller.get();
        DeviceHost.createSurface(game.glView, game.glView.renderer, 1080, 1920);
        // Once the countdown ends the renderer is PLAYING, as the wrong-guess test shows.
        ShadowLooper.idleMainLooper(GameRenderer.COUNTDOWN_SECONDS, TimeUnit.SECONDS);
        DeviceHost.drawFrames(game.glView, game.glView.renderer, 1);
        return controller;
    }

    static Intent gameIntent() {
        // Sign-in is off here; the Play Games test passes true and then expects a sign-in
        // activity.
        return new Intent(RuntimeEnvironment.getApplication(), FullscreenActivity.class).putExtra("signedIn", false);
    }

    /** What a player who can tell the next wall would press: true for darker. */
    static boolean darker(GameRenderer renderer) {
        // Needs a wall after the current one. With shades[wall] = 5 and shades[wall + 1] = 9, this
        // returns true and the player presses darker.
        return renderer.shades[renderer.wall + 1] > renderer.shades[renderer.wall];
    }

    static void key(FullscreenActivity game, int keyCode) {
        // Sends a down event, then an up event, like one real key press.
        game.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    static void tap(FullscreenActivity game) {
        // Down and up share one timestamp and the point (100, 100), which the game treats as a
        // tap.
        long now = SystemClock.uptimeMillis();
        game.glView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        game.glView.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    @Test
    public void theProgramRunsFromTitleThroughStoryToTheGameAndOn() {
        // Medium (index 1) stands at level 2, reached from level 1, with 4 tries already used.
        prefs.edit().putInt("currentLevel_1", 2).putInt("previousLevel_1", 1).putInt("tries", 4).apply();
        ActivityController<StartScreen> title = Robolectric.buildActivity(StartScreen.class).setup();
        title.windowFocusChanged(true);
        DeviceHost.createSurface(title.get().startView, title.get().startView.renderer, 1080, 1920);
        // The title's renderer draws 45 frames before the start button is pressed.
        DeviceHost.drawFrames(title.get().startView, title.get().startView.renderer, 45);
        title.get().findViewById(R.id.start).performClick();
        Intent storyIntent = shadowOf(title.get()).getNextStartedActivity();
        // The title passes the stored current level to the story.
        assertEquals(2, storyIntent.getIntExtra(StoryActivity.LEVEL, -1));

        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, storyIntent).setup().get();
        StoryActivityTest.idle();
        // The story is paged to its last page; clicking that page opens the game.
        StoryActivityTest.tapTo(story, story.size - 1);
        StoryActivityTest.page(story).performClick();
        Intent gameIntent = shadowOf(story).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), gameIntent.getComponent().getClassName());

        FullscreenActivity game = play(gameIntent, null).get();
        GameRenderer renderer = game.glView.renderer;
        assertEquals(2, renderer.level);
        for (int wall = 0; renderer.state != GameRenderer.DONE; wall++) {
            // Even walls are answered with the D-pad (left for darker), odd walls with the
            // on-screen buttons, so both inputs are exercised.
            if (wall % 2 == 0) {
                key(game, darker(renderer) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
            } else {
                game.findViewById(darker(renderer) ? R.id.darker : R.id.lighter).performClick();
            }
            DeviceHost.drawFrames(game.glView, renderer, 1);
        }
        assertEquals("You made it to Copenhagen!", ((android.widget.TextView) game.findViewById(R.id.done)).getText().toString());
        // Moving past the level-end delay lets the game store progress and start the next story.
        ShadowLooper.idleMainLooper(GameRenderer.LEVEL_DONE_DELAY, TimeUnit.MILLISECONDS);
        assertEquals(2, prefs.getInt("previousLevel_1", -1));
        // nextLevel(2, 1) gives 3; the finished level becomes the previous level and the tries
        // reset to 0.
        assertEquals(3, prefs.getInt("currentLevel_1", -1));
        assertEquals(2, prefs.getInt("finishedLevel_1", -1));
        assertEquals(0, prefs.getInt("tries", -1));
        assertTrue(prefs.getInt("treasures", 0) > 0);
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra(StoryActivity.LEVEL, -1));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aWrongGuessSendsThePigBackAndCountsATry() {
        FullscreenActivity game = play(gameIntent(), null).get();
        GameRenderer renderer = game.glView.renderer;
        renderer.guess(darker(renderer));
        // A correct guess moves to wall 1; the wrong guess returns false and sends the pig back to
        // wall 0. It also counts one try, restarts the countdown and disables the buttons until
        // the countdown ends.
        assertEquals(1, renderer.wall);
        assertFalse(renderer.guess(!darker(renderer)));
        assertEquals(0, renderer.wall);
        assertEquals(1, prefs.getInt("tries", 0));
        assertEquals(GameRenderer.COUNTDOWN, renderer.state);
        assertTrue(((android.widget.TextView) game.findViewById(R.id.done)).getText().toString().startsWith("Wrong!"));
        assertFalse(game.findViewById(R.id.darker).isEnabled());
        ShadowLooper.idleMainLooper(GameRenderer.COUNTDOWN_SECONDS, TimeUnit.SECONDS);
        assertEquals(GameRenderer.PLAYING, renderer.state);
    }

    @Test
    public void bombsBlastWallsAndOpenTheOverviewWhenGone() {
        // One bomb is stored.
        prefs.edit().putInt("explosions", 1).apply();
        FullscreenActivity game = play(gameIntent(), null).get();
        GameRenderer renderer = game.glView.renderer;
        // The first tap spends the only bomb to pass wall 0; the second tap, with none left,
        // leaves the wall unchanged and opens the overview.
        tap(game);
        assertEquals(1, renderer.wall);
        assertEquals(0, prefs.getInt("explosions", -1));
        assertEquals("You have 0 bombs. Tap the wall to blast it.", game.bombText.getText().toString());
        assertEquals(View.GONE, game.bombOverview.getVisibility());
        tap(game);
        assertEquals(1, renderer.wall);
        assertEquals(View.VISIBLE, game.bombOverview.getVisibility());
    }

    @Test
    public void leavingPausesAndComingBackCountsDown() {
        ActivityController<FullscreenActivity> controller = play(gameIntent(), null);
        GameRenderer renderer = controller.get().glView.renderer;
        renderer.guess(darker(renderer));
        // While paused, guesses are refused; after resume and focus the countdown starts again and
        // leads back to PLAYING, with progress kept at wall 1.
        controller.pause();
        assertEquals(GameRenderer.PAUSED, renderer.state);
        assertFalse(renderer.guess(darker(renderer)));
        controller.resume();
        controller.windowFocusChanged(true);
        assertEquals(GameRenderer.COUNTDOWN, renderer.state);
        ShadowLooper.idleMainLooper(GameRenderer.COUNTDOWN_SECONDS, TimeUnit.SECONDS);
        assertEquals(GameRenderer.PLAYING, renderer.state);
        assertEquals(1, renderer.wall);
        assertNotNull(renderer.soundPool);
    }

    @Test
    public void aSavedGameRestores() {
        ActivityController<FullscreenActivity> controller = play(gameIntent(), null);
        GameRenderer renderer = controller.get().glView.renderer;
        renderer.guess(darker(renderer));
        renderer.guess(darker(renderer));
        Bundle saved = new Bundle();
        // Saved after two correct guesses; the new screen restores wall 2 and the same seed, and
        // its label counts from one, so wall 2 reads "Wall 3/".
        controller.saveInstanceState(saved);
        FullscreenActivity game = play(gameIntent(), saved).get();
        assertEquals(2, game.glView.renderer.wall);
        assertEquals(renderer.seed, game.glView.renderer.seed);
        assertTrue(((android.widget.TextView) game.findViewById(R.id.wall)).getText().toString().startsWith("Wall 3/"));
    }

    @Test
    public void theReminderIsScheduledAndOpensTheTitle() {
        ActivityController<FullscreenActivity> controller = play(gameIntent(), null);
        // Pausing schedules the reminder alarm, whose PendingIntent targets AlarmService.
        controller.pause();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        Intent reminder = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmService.class.getName(), reminder.getComponent().getClassName());
        assertEquals(FullscreenActivity.REMINDER_DELAY, reminder.getLongExtra(AlarmService.KEY_SCHEDULED, -1));

        // Starting the service once posts a notification. Its content intent opens the title,
        // carries the alarm's trigger time and sets one of the two reminder flags.
        Robolectric.buildService(AlarmService.class, reminder).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartScreen.class.getName(), open.getComponent().getClassName());
        assertEquals(alarm.triggerAtTime, open.getLongExtra(AlarmService.KEY_WHEN, -1));
        assertTrue(open.getBooleanExtra("notification", false) || open.getBooleanExtra("notificationBomb", false));

        Robolectric.buildActivity(StartScreen.class, open).setup();
        // The title is opened twice with the same intent, but bombs are granted once:
        // REMINDER_BOMBS if the bomb flag was set, otherwise 0.
        Robolectric.buildActivity(StartScreen.class, open).setup();
        assertEquals(open.getBooleanExtra("notificationBomb", false) ? StartScreen.REMINDER_BOMBS : 0, prefs.getInt("explosions", 0));
    }

    @Test
    public void routesMeetAgainAfterTheForkAndRemindersKeepToTheirHours() {
        // Coming from 3, level 4 leads to 5 and level 5 leads to 4. Coming from 5 or 4
        // respectively, both lead to 6; later levels, such as 13 after 12, simply count up.
        assertEquals(5, FullscreenActivity.nextLevel(4, 3));
        assertEquals(4, FullscreenActivity.nextLevel(5, 3));
        assertEquals(6, FullscreenActivity.nextLevel(4, 5));
        assertEquals(6, FullscreenActivity.nextLevel(5, 4));
        assertEquals(14, FullscreenActivity.nextLevel(13, 12));
        java.util.Calendar evening = new java.util.GregorianCalendar(2026, 0, 10, 22, 15);
        long morning = new java.util.GregorianCalendar(2026, 0, 11, 9, 0).getTimeInMillis();
        // An evening time of 22:15 with a 9:00–21:00 window moves to 9:00 the next morning. A
        // window from 22:00 to 6:00 that wraps past midnight keeps 22:15, and a 0–0 window keeps
        // the time unchanged.
        assertEquals(morning, FullscreenActivity.reminderTime(evening.getTimeInMillis(), 9 * 60, 21 * 60));
        assertEquals(evening.getTimeInMillis(), FullscreenActivity.reminderTime(evening.getTimeInMillis(), 22 * 60, 6 * 60));
        assertEquals(evening.getTimeInMillis(), FullscreenActivity.reminderTime(evening.getTimeInMillis(), 0, 0));
        for (int[] shades : new int[][]{GameRenderer.buildShades(1, 20), GameRenderer.buildShades(2, 20)}) {
            for (int i = 1; i < shades.length; i++) {
                // For both argument sets, neighbouring shades always differ and lie in [0,
                // SHADES).
                assertTrue(shades[i] != shades[i - 1] && shades[i] >= 0 && shades[i] < GameRenderer.SHADES);
            }
        }
    }

    @Test
    public void theMenuSwitchesRemindersAndGameMusicOff() {
        ActivityController<FullscreenActivity> controller = play(gameIntent(), null);
        FullscreenActivity game = controller.get();
        org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        // Creates, then prepares the menu as the framework does; each selection turns its setting
        // off.
        game.onPrepareOptionsMenu(menu);
        game.onOptionsItemSelected(menu.findItem(R.id.menu_notification));
        game.onOptionsItemSelected(menu.findItem(R.id.menu_music));
        assertFalse(prefs.getBoolean("notification", true));
        assertFalse(game.glView.renderer.musicEnabled);
        // With reminders off, pausing schedules no alarm, and a service start with a time of 1
        // posts no notification.
        controller.pause();
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertEquals(null, shadowOf(alarms).getNextScheduledAlarm());
        Intent reminder = new Intent(game, AlarmService.class).putExtra(AlarmService.KEY_WHEN, 1L);
        Robolectric.buildService(AlarmService.class, reminder).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void playGamesIsOfferedOnceAndCountsTheGame() {
        // With signedIn true, the screen offers sign-in. A cancelled result counts one refusal,
        // and after a restart no second offer is made.
        ActivityController<FullscreenActivity> controller = play(gameIntent().putExtra("signedIn", true), null);
        StoryActivityTest.idle();
        FullscreenActivity game = controller.get();
        Intent signIn = shadowOf(game).getNextStartedActivity();
        assertEquals(StoryActivityTest.SIGN_IN, signIn.getComponent().getClassName());
        game.onActivityResult(FullscreenActivity.RC_SIGN_IN, android.app.Activity.RESULT_CANCELED, null);
        assertEquals(1, prefs.getInt("gamesDenied", 0));
        controller.stop().restart().start();
        StoryActivityTest.idle();
        assertEquals(null, shadowOf(game).getNextStartedActivity());

        // With an account set and one bomb, blasting a wall logs an event increment of 1 under the
        // tag "Games".
        game.setAccount(com.google.android.gms.auth.api.signin.GoogleSignInAccount.createDefault());
        prefs.edit().putInt("explosions", 1).apply();
        game.glView.reset();
        tap(game);
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("Games").stream()
                .anyMatch(log -> log.msg.equals("increment YOUR_EVENT_ID_BOMB 1")));
    }
}
