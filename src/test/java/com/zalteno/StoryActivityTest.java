/*
 * Robolectric tests of the story screen. They cover paging by taps and by d-pad, the choice pages
 * for route and difficulty, what the last page starts or stores, the timed credits of the ending,
 * and the sound and music toggles. The helpers start the activity with LEVEL and signedIn extras,
 * idle the main looper, and reach the current page's fragment view through the pager adapter.
 * Results are checked in the "FullscreenActivity" preferences and in the queue of started intents.
 */
package com.zalteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StoryActivityTest {
    /**
     * This is the component the story is expected to start first in readingStoryTwoLeadsToTheGame,
     * before any page is tapped.
     */
    static final String SIGN_IN = "com.google.android.gms.auth.api.signin.internal.SignInHubActivity";
    SharedPreferences prefs;

    @Before
    public void setUp() {
        DeviceHost.prepareDevice();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("FullscreenActivity", Context.MODE_PRIVATE);
    }

    static StoryActivity start(int level, boolean signedIn) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class);
        intent.putExtra(StoryActivity.LEVEL, level);
        intent.putExtra("signedIn", signedIn);
        StoryActivity story = Robolectric.buildActivity(StoryActivity.class, intent).setup().get();
        idle();
        return story;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicking this view is how a test taps the current page, the same as a player touching it.
     */
    static View page(StoryActivity story) {
        return ((StoryActivity.StoryPagerAdapter) story.storyPager.getAdapter())
                .getFragment(story.storyPager.getCurrentItem()).getView();
    }

    /** Taps through to the given page. */
    static void tapTo(StoryActivity story, int position) {
        // Each pass taps the current page and idles, so the pager's move has been applied before
        // the position is read again.
        while (story.storyPager.getCurrentItem() < position) {
            page(story).performClick();
            idle();
        }
    }

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so repeated calls walk
     * the queue and give null once it is empty.
     */
    static Intent nextStarted(StoryActivity story) {
        return shadowOf(story).getNextStartedActivity();
    }

    @Test
    public void readingStoryTwoLeadsToTheGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoryActivity.class);
        intent.putExtra(StoryActivity.LEVEL, 2).putExtra("signedIn", true);
        org.robolectric.android.controller.ActivityController<StoryActivity> controller =
                Robolectric.buildActivity(StoryActivity.class, intent).setup();
        idle();
        // The stop, restart and start cycle must leave the sign-in activity as the first intent in
        // the queue.
        controller.stop().restart().start();
        idle();
        StoryActivity story = controller.get();
        assertEquals(SIGN_IN, nextStarted(story).getComponent().getClassName());
        tapTo(story, 1);
        // The skip control is visible from page 1 onwards.
        assertEquals(View.VISIBLE, story.skip.getVisibility());
        tapTo(story, story.size - 1);
        assertEquals(View.VISIBLE, story.starttxt.getVisibility());
        // On the last page of story 2 the start text names the next destination.
        assertTrue(story.starttxt2.getText().toString().contains("Copenhagen"));
        // Tapping the last page starts the game with signedIn carried over and finishes the story.
        // The null check proves that no further intent was queued, and showDifficulty is written
        // false.
        page(story).performClick();
        Intent game = nextStarted(story);
        assertEquals(FullscreenActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("signedIn", false));
        assertNull(nextStarted(story));
        assertTrue(story.isFinishing());
        assertFalse(prefs.getBoolean("showDifficulty", true));
    }

    @Test
    public void routeChoiceInStoryFourGoesLeftToTromso() {
        // The _1 suffix matches the currentLevel_1 key read back after the route choice.
        prefs.edit().putInt("previousLevel_1", 3).apply();
        StoryActivity story = start(4, false);
        tapTo(story, story.size - 2);
        // A plain tap on the choice page at size - 2 must not move the pager; only handleTap(0),
        // the left route, advances it. That choice stores level 5 both in currentLevel_1 and in
        // story.level.
        page(story).performClick();
        idle();
        assertEquals(story.size - 2, story.storyPager.getCurrentItem());
        StoryPageFragment choice = ((StoryActivity.StoryPagerAdapter) story.storyPager.getAdapter()).getFragment(story.size - 2);
        assertTrue(choice.handleTap(0));
        idle();
        assertEquals(story.size - 1, story.storyPager.getCurrentItem());
        assertEquals(5, prefs.getInt("currentLevel_1", -1));
        assertEquals(5, story.level);
    }

    @Test
    public void routeChoiceByRemoteGoesRightToNewYorkAndCountsStoryFour() {
        prefs.edit().putInt("previousLevel_1", 3).apply();
        StoryActivity story = start(4, false);
        story.googleSignInAccount = GoogleSignInAccount.createDefault();
        tapTo(story, story.size - 2);
        // A d-pad right on the choice page picks the other route, which keeps level 4. Because an
        // account is set, the story-four reading achievement, index 3, must show up as an unlock
        // line under the "Games" log tag.
        story.storyPager.executeKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle();
        assertEquals(4, prefs.getInt("currentLevel_1", -1));
        assertEquals(story.size - 1, story.storyPager.getCurrentItem());
        assertTrue(ShadowLog.getLogsForTag("Games").stream()
                .anyMatch(log -> log.msg.equals("unlock " + StoryActivity.ACHIEVEMENTS_READING[3])));
    }

    @Test
    public void difficultyChoiceInStoryOne() {
        StoryActivity story = start(1, false);
        // Story 1 has 9 pages, and the last one is the difficulty choice. A plain tap there does
        // not finish the activity; handleTap(0) stores difficulty 0, clears showDifficulty and
        // then finishes.
        assertEquals(9, story.size);
        tapTo(story, story.size - 1);
        page(story).performClick();
        assertFalse(story.isFinishing());
        StoryPageFragment choice = ((StoryActivity.StoryPagerAdapter) story.storyPager.getAdapter()).getFragment(story.size - 1);
        assertTrue(choice.handleTap(0));
        assertEquals(0, prefs.getInt("difficulty", -1));
        assertFalse(prefs.getBoolean("showDifficulty", true));
        assertTrue(story.isFinishing());
    }

    @Test
    public void endingWrapsToLevelOneAndCreditsClose() {
        // Starting story 14 at difficulty 1 must set currentLevel_1 back to 1 and raise the
        // difficulty to 2 as soon as the activity is set up, with the skip control hidden.
        prefs.edit().putInt("difficulty", 1).apply();
        StoryActivity story = start(14, false);
        assertEquals(1, prefs.getInt("currentLevel_1", -1));
        assertEquals(2, prefs.getInt("difficulty", -1));
        assertEquals(View.GONE, story.skip.getVisibility());
        tapTo(story, story.size - 1);
        // One second after the last page is reached the credits show. After 125 more seconds the
        // activity finishes by itself, sets creditsSkippable and starts nothing.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, story.credits.getVisibility());
        assertFalse(story.isFinishing());
        ShadowLooper.idleMainLooper(125, TimeUnit.SECONDS);
        assertTrue(story.isFinishing());
        assertTrue(prefs.getBoolean("creditsSkippable", false));
        assertNull(nextStarted(story));
    }

    @Test
    public void soundAndMusicToggles() {
        StoryActivity story = start(3, false);
        story.soundIV.performClick();
        story.musicIV.performClick();
        // The toggles write to the default shared preferences, not to the "FullscreenActivity"
        // file. The first tap on each writes false, and a second tap on music writes true and
        // starts the first music player again.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(story);
        assertFalse(settings.getBoolean("sound", true));
        assertFalse(settings.getBoolean("music", true));
        story.musicIV.performClick();
        assertTrue(settings.getBoolean("music", false));
        assertTrue(story.musicPlayers.get(0).isPlaying());
    }
}
