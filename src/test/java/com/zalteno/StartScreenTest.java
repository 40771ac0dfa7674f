/*
 * Robolectric test of the title screen's loading progress and its hand-off to the story screen.
 * setUp marks the privacy policy accepted, so StartScreen does not divert to the consent screen.
 * It also stores difficulty 0 with currentLevel_0 = 5, which the test expects back as the story's
 * LEVEL extra. The GL surface and frames are driven through DeviceHost, so loading advances only
 * as frames are drawn, and the test checks the screen's state at chosen frame counts.
 */
package com.zalteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void setUp() {
        DeviceHost.prepareDevice();
        // Mode 0 is Context.MODE_PRIVATE.
        RuntimeEnvironment.getApplication().getSharedPreferences("FullscreenActivity", 0).edit()
                .putBoolean("privacyPolicy", true).putInt("difficulty", 0).putInt("currentLevel_0", 5).apply();
    }

    @Test
    public void theTitleReportsItsLoadingThenLeadsToTheStory() {
        ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
        StartScreen screen = controller.get();
        controller.windowFocusChanged(true);
        DeviceHost.createSurface(screen.startView, screen.startView.renderer, 1080, 1920);
        DeviceHost.drawFrames(screen.startView, screen.startView.renderer, 10);
        // After 10 frames the label shows a partial percentage from 1 to 99, and a tap on start
        // during loading starts nothing.
        assertTrue(screen.progress.getText().toString().matches("Loading [1-9][0-9]?%"));
        screen.findViewById(R.id.start).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // The 35 further frames, 45 in all, complete the loading. The progress label is then
        // hidden, the start text is shown, music plays and the renderer is not paused.
        DeviceHost.drawFrames(screen.startView, screen.startView.renderer, 35);
        assertTrue(screen.startView.isLoaded());
        assertEquals(View.GONE, screen.progress.getVisibility());
        assertEquals(View.VISIBLE, screen.startText.getVisibility());
        assertTrue(screen.musicPlayer.isPlaying());
        assertFalse(screen.startView.renderer.paused.get());

        screen.findViewById(R.id.start).performClick();
        Intent story = shadowOf(screen).getNextStartedActivity();
        assertEquals(StoryActivity.class.getName(), story.getComponent().getClassName());
        // Level 5 is the value stored under currentLevel_0 in setUp, difficulty 0 selecting that
        // key.
        assertEquals(5, story.getIntExtra(StoryActivity.LEVEL, -1));
        assertTrue(story.getBooleanExtra("signedIn", false));

        // Back on the screen, textures load only once the new surface is there.
        controller.pause().resume().windowFocusChanged(true);
        DeviceHost.onGlThread(screen.startView, () -> { });
        // After pause and resume but before a new surface exists, the texture slot is still 0.
        assertEquals(0, screen.startView.renderer.textureIds[1]);
        DeviceHost.createSurface(screen.startView, screen.startView.renderer, 1080, 1920);
        // The same 45 frames after the new surface bring the screen back to loaded.
        DeviceHost.drawFrames(screen.startView, screen.startView.renderer, 45);
        assertTrue(screen.startView.isLoaded());
    }
}
