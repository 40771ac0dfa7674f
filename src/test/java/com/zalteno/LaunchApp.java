/*
 * main runs one method of the nested Session class, picked by the first argument and defaulting to
 * "start", through JUnit so that Robolectric supplies the Android runtime. It prints the trace of
 * each failure and exits with 0 or 1. Each session builds its screen, runs the looper, then prints
 * the view tree with dump and writes a PNG with screenshot.
 */
package com.zalteno;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import de.syrero.android.core.LibraryHelpers;
import de.syrero.android.core.weather.Weather;
import de.syrero.android.core.weather.WeatherTest;
import de.syrero.android.core.widget.WidgetsExample;
import weatherserver.WeatherServer;

/**
 * Starts the program without a device: Robolectric launches the launcher activity StartScreen,
 * DeviceHost plays the GL thread, the first seconds run, and what the screen shows is printed and
 * written to target/screenshots/start-screen.png. With the argument "weather" it starts the
 * README's library example instead: the weather screen, against the weather server stand-in
 * (target/screenshots/weather.png); with "library" the widgets (target/screenshots/widgets.png)
 * and the helpers. Not named *Test, so the test run skips it.
 */
public class LaunchApp {

    public static void main(String[] args) {
        // The argument must name a Session method: start, library or weather.
        Result result = new JUnitCore().run(Request.method(Session.class, args.length > 0 ? args[0] : "start"));
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.out.println("LaunchApp: " + (result.wasSuccessful() ? "OK" : "FAILED"));
        // Robolectric leaves a non-daemon main thread behind.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode makes View.draw produce real pixels, which the screenshots need.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void start() throws Exception {
            DeviceHost.prepareDevice();
            ActivityController<StartScreen> controller = Robolectric.buildActivity(StartScreen.class).setup();
            StartScreen screen = controller.get();
            controller.windowFocusChanged(true);
            DeviceHost.createSurface(screen.startView, screen.startView.renderer, 1080, 1920);
            // Draws at most 200 frames and stops once the title reports loaded; the dump at frame
            // 20 shows the tree partway through loading.
            for (int frame = 0; frame < 200 && !screen.startView.isLoaded(); frame++) {
                DeviceHost.drawFrames(screen.startView, screen.startView.renderer, 1);
                if (frame == 20) {
                    dump(screen.getWindow().getDecorView(), "");
                }
            }
            // Two more seconds of clock let delayed main-thread work run before the final dump.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            System.out.println("title loaded: " + screen.startView.isLoaded());
            dump(screen.getWindow().getDecorView(), "");
            screenshot(screen.getWindow().getDecorView(), new File("target/screenshots/start-screen.png"));
            // Drains and prints every activity the title started.
            for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
                System.out.println("opened: " + next.getComponent().getClassName());
            }
        }

        @Test
        public void library() throws Exception {
            DeviceHost.prepareDevice();
            WidgetsExample widgets = Robolectric.buildActivity(WidgetsExample.class).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            dump(widgets.getWindow().getDecorView(), "");
            screenshot(widgets.getWindow().getDecorView(), new File("target/screenshots/widgets.png"));
            LibraryHelpers.run(widgets);
        }

        @Test
        public void weather() throws Exception {
            WeatherServer server = new WeatherServer();
            try {
                // The server's URL is stored before the screen opens; the finally block stops the
                // server even when the run fails.
                WeatherTest.storeLocations(server.getUrl());
                Weather weather = WeatherTest.open().get();
                System.out.println("weather screen: " + weather.getTitle());
                dump(weather.getWindow().getDecorView(), "");
                screenshot(weather.getWindow().getDecorView(), new File("target/screenshots/weather.png"));
            } finally {
                server.stop();
            }
        }
    }

    public static void dump(View view, String indent) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // One line per view gives its class, its size as width x height and, for a TextView, its
        // text; each level of depth adds two spaces of indent.
        System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
                + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    public static void screenshot(View view, File file) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured; a zero
        // size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Creates the screenshots directory if needed; PNG ignores the quality value of 100.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
