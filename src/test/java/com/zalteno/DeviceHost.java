package com.zalteno;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays the device's part that Robolectric lacks: a GLES 2.0 device whose GL thread calls the
 * renderer (no EGL surface is ever made here), media that can be played, and the start of the
 * manifest's content providers (Firebase's, and WorkManager's, here with the test helper that runs
 * work at once).
 */
public final class DeviceHost {

    public static void prepareDevice() {
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(info);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.zalteno.firebaseinitprovider");
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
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
                done.countDown();
            }
        });
        try {
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("GL thread did not run the task");
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    public static void createSurface(GLSurfaceView view, GLSurfaceView.Renderer renderer, int width, int height) {
        onGlThread(view, () -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void drawFrames(GLSurfaceView view, GLSurfaceView.Renderer renderer, int frames) {
        for (int i = 0; i < frames; i++) {
            onGlThread(view, () -> renderer.onDrawFrame(null));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
