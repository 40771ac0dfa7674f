package com.zalteno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Before
    public void setUp() {
        DeviceHost.prepareDevice();
    }

    @Test
    public void titleLoadsAndLeadsToTheStory() {
        ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
        StartScreen screen = controller.get();
        controller.windowFocusChanged(true);
        DeviceHost.createSurface(screen.startView, screen.startView.renderer, 1080, 1920);
        DeviceHost.drawFrames(screen.startView, screen.startView.renderer, 45);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.startView.isLoaded());
        assertEquals(View.VISIBLE, screen.startText.getVisibility());
        System.out.println("progress " + screen.progress.getText());
        screen.findViewById(R.id.start).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        System.out.println("next " + next);
        next = shadowOf(screen).getNextStartedActivity();
        System.out.println("next " + next);
    }
}
