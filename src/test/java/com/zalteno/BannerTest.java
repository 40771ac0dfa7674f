/*
 * Robolectric tests of the house banner that the game screen shows. Each test gets a fresh device
 * with the policy accepted from GameTest.readyToPlay, then builds a playing screen through
 * GameTest.play. The tests call the controller's click listeners directly with a null view, or
 * click the screen's buttons. They idle the main looper so that posted work runs before the stored
 * preferences, started intents, dialogs and view states are checked. chooseBanner is sampled many
 * times to see which banners each difficulty and level can offer.
 */
package com.zalteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import ads.BannerAdController;
import app.render.GameRenderer;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    /**
     * Tests write values here before game() so that the screen starts with them, and read it
     * afterwards to see what a click stored.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() {
        // Runs for every test, so each one starts with fresh startup singletons and an accepted
        // privacy policy.
        prefs = GameTest.readyToPlay();
    }

    /**
     * Builds a screen with no saved state; GameTest.play has already run the countdown and drawn
     * one frame.
     */
    static FullscreenActivity game() {
        return GameTest.play(GameTest.gameIntent(), null).get();
    }

    /**
     * Runs every task due on the main looper now without moving the clock forward, so delayed
     * tasks stay queued.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** No store answers here: the first click that needs billing only finds that out. */
    static BannerAdController billingTried(FullscreenActivity game) {
        // Both arguments are null because only the billing attempt matters here; idling lets
        // whatever that attempt posted to the main looper run before the controller is returned.
        game.bannerAdController.runWithIap(null, null);
        idle();
        return game.bannerAdController;
    }

    /**
     * Expects the latest dialog to be an AlertDialog; another dialog type would fail the cast.
     */
    static CharSequence dialogMessage() {
        return shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void theHouseBannerShows() {
        FullscreenActivity game = game();
        BannerAdController controller = game.bannerAdController;
        assertEquals(View.VISIBLE, game.findViewById(R.id.ad_parent).getVisibility());
        // The house banner is the container's first child.
        assertEquals(controller.bannerButton, controller.adContainer.getChildAt(0));
        assertNotNull(controller.bannerButton.getDrawable());
        assertTrue(controller.bannerButton.hasOnClickListeners());
        View slot = game.findViewById(R.id.ad_parent);
        // The gap on the left equals the gap on the right, so the container is centred: in a
        // 1080-wide slot, a 900-wide container has left 90 and right 990, and 1080 − 990 = 90.
        assertEquals(slot.getWidth() - controller.adContainer.getRight(), controller.adContainer.getLeft());
    }

    @Test
    public void rateOpensTheStorePage() {
        FullscreenActivity game = game();
        // Index 1 is the rate banner; the null view shows that the listener does not use its
        // argument.
        game.bannerAdController.bannerListeners[1].onClick(null);
        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(game.getString(R.string.app_url), rate.getData().toString());
    }

    @Test
    public void shareRunsTheShareTask() throws Exception {
        FullscreenActivity game = game();
        BannerAdController controller = billingTried(game);
        controller.bannerListeners[3].onClick(null);
        // The share task runs off the main thread, so this polls up to 100 times, 20 ms apart
        // (about 2 s), and idles each time so its result can reach the main thread; if it never
        // finishes, the chooser lookup below finds nothing.
        for (int i = 0; i < 100 && controller.shareTask.getStatus() != AsyncTask.Status.FINISHED; i++) {
            Thread.sleep(20);
            idle();
        }
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(game.getString(R.string.app_url)));
    }

    @Test
    public void easyAndMediumSwitchTheDifficultyWithItsProgress() {
        // Medium (index 1) has reached level 6 and easy (index 0) level 2; switching to easy must
        // carry the 6 over.
        prefs.edit().putInt("finishedLevel_1", 6).putInt("finishedLevel_0", 2).apply();
        FullscreenActivity game = game();
        billingTried(game).easyListener.onClick(null);
        assertEquals(0, prefs.getInt("difficulty", -1));
        assertEquals(6, prefs.getInt("finishedLevel_0", -1));
        // Switching finishes the screen, so a new one is built before medium is tried.
        assertTrue(game.isFinishing());
        game = game();
        billingTried(game).mediumListener.onClick(null);
        assertEquals(1, prefs.getInt("difficulty", -1));
    }

    @Test
    public void bombOverviewToggles() {
        FullscreenActivity game = game();
        BannerAdController controller = billingTried(game);
        // The first click shows the overview and clears forcedVisible; the second click hides it
        // and sets the flag again.
        controller.bombOverviewListener.onClick(null);
        assertEquals(View.VISIBLE, game.bombOverview.getVisibility());
        assertFalse(controller.forcedVisible);
        controller.bombOverviewListener.onClick(null);
        assertEquals(View.GONE, game.bombOverview.getVisibility());
        assertTrue(controller.forcedVisible);
    }

    @Test
    public void purchasesEndInTheFailureDialogWithoutAStore() {
        FullscreenActivity game = game();
        game.bannerAdController.bannerListeners[0].onClick(null);
        idle();
        // The first click only learns that there is no store; this second click is the one that
        // ends in the failure dialog.
        game.bannerAdController.bannerListeners[0].onClick(null);
        idle();
        assertEquals(game.getString(R.string.purchase_failed), dialogMessage());
        assertFalse(prefs.getBoolean("iap_remove_ads", false));
        ShadowDialog.getLatestDialog().dismiss();
        // Clearing the recorded dialogs makes the next dialogMessage read the dialog from the next
        // click.
        ShadowDialog.reset();
        game.findViewById(R.id.buy_bombs).performClick();
        idle();
        assertEquals(game.getString(R.string.purchase_failed), dialogMessage());
        ShadowDialog.reset();
        game.findViewById(R.id.restore).performClick();
        idle();
        assertEquals(game.getString(R.string.purchase_failed), dialogMessage());
        // Neither buying bombs nor restoring added any bombs.
        assertEquals(0, prefs.getInt("explosions", 0));
    }

    @Test
    public void adsStayHiddenOnceRemoved() {
        prefs.edit().putBoolean("iap_remove_ads", true).apply();
        FullscreenActivity game = game();
        // With ads removed, the banner is never added and the slot is hidden.
        assertEquals(0, game.bannerAdController.adContainer.getChildCount());
        assertEquals(View.GONE, game.findViewById(R.id.ad_parent).getVisibility());
    }

    /** Each level is played on a new game screen; the interstitial shows where the cycle says. */
    @Test
    public void theInterstitialCycleRunsAcrossLevelEnds() {
        // Holds the level ends, counted 1 to 6, after which interstitialInterval grew; the test
        // takes that growth as the sign that an interstitial was shown.
        java.util.List<Integer> shownAt = new java.util.ArrayList<>();
        for (int end = 1; end <= 6; end++) {
            org.robolectric.android.controller.ActivityController<FullscreenActivity> screen =
                    GameTest.play(GameTest.gameIntent(), null);
            FullscreenActivity game = screen.get();
            BannerAdController controller = game.bannerAdController;
            // Read before the level is played, so any growth at the level end can be detected.
            int interval = controller.interstitialInterval;
            GameRenderer renderer = game.glView.renderer;
            // Answers every wall correctly until the level is done.
            while (renderer.state != GameRenderer.DONE) {
                renderer.guess(GameTest.darker(renderer));
            }
            // Moves the clock past the level-end delay so that the level-end work, including any
            // interstitial, runs.
            ShadowLooper.idleMainLooper(GameRenderer.LEVEL_DONE_DELAY, TimeUnit.MILLISECONDS);
            if (controller.interstitialInterval > interval) {
                shownAt.add(end);
                // Once shown, the interstitial is no longer held.
                assertFalse(controller.hasInterstitial());
            }
            assertEquals(StoryActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
            // The screen is destroyed before the next level, while the preferences persist, so the
            // cycle is counted across separate screens.
            screen.pause().stop().destroy();
        }
        // Over six level ends, interstitials came after the 2nd and the 6th.
        assertEquals(java.util.Arrays.asList(2, 6), shownAt);
    }

    /** With the banner slot gone the controls keep their order at the bottom, under the top bar. */
    @Test
    public void theControlsStayAtTheBottomWithTheSlotGone() {
        prefs.edit().putBoolean("iap_remove_ads", true).apply();
        FullscreenActivity game = game();
        View root = game.findViewById(R.id.game_view);
        View guess = game.findViewById(R.id.guess);
        // The guess control sits flush with the bottom of the game view.
        assertEquals(root.getBottom(), guess.getBottom());
        for (int id : new int[]{R.id.menu, R.id.bomb}) {
            View control = game.findViewById(id);
            // Each other control ends at or above the guess control's top and starts at or below
            // the HUD.
            assertTrue(control.getBottom() <= guess.getTop());
            assertTrue(control.getTop() >= game.findViewById(R.id.hud).getBottom());
        }
    }

    /**
     * Stores the difficulty, the current level for that difficulty and the tries, then calls
     * chooseBanner 300 times; the set holds each distinct listener it put on the button.
     */
    static Set<View.OnClickListener> choices(BannerAdController controller, int difficulty, int level, int tries) {
        controller.prefs.edit().putInt("difficulty", difficulty).putInt("currentLevel_" + difficulty, level)
                .putInt("tries", tries).apply();
        Set<View.OnClickListener> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            controller.chooseBanner();
            seen.add(shadowOf(controller.bannerButton).getOnClickListener());
        }
        return seen;
    }

    @Test
    public void bannersChosenByDifficultyAndLevel() {
        BannerAdController c = game().bannerAdController;
        Set<View.OnClickListener> easyFirst = choices(c, 0, 1, 0);
        // Easy at level 1 offers five distinct banners, one of which switches to medium.
        assertEquals(5, easyFirst.size());
        assertTrue(easyFirst.contains(c.mediumListener));
        assertTrue(choices(c, 0, 3, 0).contains(c.bombOverviewListener));
        Set<View.OnClickListener> mediumFirst = choices(c, 1, 1, 0);
        assertEquals(5, mediumFirst.size());
        assertTrue(mediumFirst.contains(c.easyListener));
        assertTrue(choices(c, 1, 3, 0).contains(c.bombOverviewListener));
        // Medium at level 2 with 11 tries offers the bomb overview, as medium at level 3 does with
        // no tries.
        assertTrue(choices(c, 1, 2, 11).contains(c.bombOverviewListener));
        Set<View.OnClickListener> hardFirst = choices(c, 2, 1, 0);
        // Hard offers four banners at level 1 and five at level 5, the fifth set including the
        // bomb overview.
        assertEquals(4, hardFirst.size());
        Set<View.OnClickListener> hardLater = choices(c, 2, 5, 0);
        assertEquals(5, hardLater.size());
        assertTrue(hardLater.contains(c.bombOverviewListener));
    }
}
