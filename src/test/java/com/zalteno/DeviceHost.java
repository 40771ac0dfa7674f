package com.zalteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part that Robolectric lacks: a GLES 2.0 device whose GL thread calls the
 * renderer (no EGL surface is ever made here), media that can be played, and the start of the
 * manifest's content providers (Firebase's, and androidx.startup's, which starts WorkManager).
 */
public final class DeviceHost {

    public static void prepareDevice() {
        ConfigurationInfo info = new ConfigurationInfo();
        // The GLES version packs the major number into the upper 16 bits, so 2.0 is 2 << 16 =
        // 0x20000.
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
        // Every data source reports a duration of 600000 ms (ten minutes) and prepares with no
        // delay.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zalteno.firebaseinitprovider");
        // a device names the process after the package when the manifest names none
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        // Clears the old singletons before the startup provider starts, so the provider builds
        // them for this application.
        newProcess();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.zalteno.androidx-startup");
    }

    /**
     * Each start is a new process on a device: the startup and WorkManager singletons that an earlier
     * test of this JVM made, with its application, are forgotten, so the provider makes them anew.
     */
    static void newProcess() {
        try {
            for (Field field : new Field[]{AppInitializer.class.getDeclaredField("sInstance"),
                    WorkManagerImpl.class.getDeclaredField("sDefaultInstance"),
                    WorkManagerImpl.class.getDeclaredField("sDelegatedInstance")}) {
                // The fields are private statics, so they are set through reflection with a null
                // target.
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            // A renamed field fails loudly instead of leaving an earlier test's instance in place.
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the task on the view's GL thread, after everything queued before it, and waits.
     */
    public static void onGlThread(GLSurfaceView view, Runnable task) {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(() -> {
            try {
                task.run();
            } finally {
                // Counts down in finally, so a task that throws does not leave the caller waiting
                // the full ten seconds.
                done.countDown();
            }
        });
        try {
            // A GL thread that never reaches the task fails the test after ten seconds instead of
            // hanging.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("GL thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void createSurface(GLSurfaceView view, GLSurfaceView.Renderer renderer, int width, int height) {
        onGlThread(view, () -> {
            // Null GL10 and config are passed, so the renderer must not use them.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        });
        // Runs what the renderer posted back to the main thread before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drawFrames(GLSurfaceView view, GLSurfaceView.Renderer renderer, int frames) {
        for (int i = 0; i < frames; i++) {
            onGlThread(view, () -> renderer.onDrawFrame(null));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
