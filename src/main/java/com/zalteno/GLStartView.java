/*
 * Hosts a GameView renderer on an OpenGL ES 2.0 surface and passes its loading progress on to the
 * StartScreen activity. Loading starts when the window gains focus. When it finishes, the loaded
 * flag is set and then the activity is notified. Pausing resets the renderer and clears the flag,
 * so isLoaded reports false until the next load finishes.
 */
package com.zalteno;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.media.MediaPlayer;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.util.concurrent.atomic.AtomicBoolean;

public class GLStartView extends GLSurfaceView {
    public SurfaceHolder surfaceHolder;
    public GameView renderer;
    public Handler handler = new Handler();
    /**
     * AtomicBoolean lets the flag be set and read from different threads without extra locking.
     */
    public AtomicBoolean loaded = new AtomicBoolean(false);

    public GLStartView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    /**
     * Initialize OpenGL and the renderer.
     */
    public final void initRenderer() {
        final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86");// Skip setup on devices without OpenGL ES 2.0; emulators are always let through
        // Returning here leaves renderer null, and every method below except isLoaded uses it
        // without a check.
        if (!supportsEs2) return;

        setEGLContextClientVersion(2);
        // Both callbacks cast the context to StartScreen, so the view must be inflated inside that
        // activity.
        renderer = new GameView(getContext(), this, new GameView.LoadListener() {
            @Override
            public void onProgress(final int numberLoaded, final int total) {
                ((StartScreen) getContext()).loading(numberLoaded, total);
            }

            @Override
            public void onLoadFinished() {
                // The flag is set before StartScreen.loaded runs, so isLoaded already returns true
                // inside that callback.
                loaded.set(true);
                ((StartScreen) getContext()).loaded();
            }
        });
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        surfaceHolder = getHolder();
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    /**
     * Hands the media player to the renderer.
     */
    public void playMusic(final MediaPlayer mediaPlayer) {
        renderer.setMusicPlayer(mediaPlayer);
    }

    public void startAnimation() {
        renderer.rewind();
    }

    @Override
    public void onPause() {
        super.onPause();
        renderer.reset();
        // Cleared after reset, so isLoaded stays false until a fresh onLoadFinished sets it again.
        loaded.set(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        renderer.release();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Runs on every focus gain, so loading starts again after a pause has cleared the
            // flag.
            renderer.startLoading();
        }
    }

    /**
     * Sets the paused status.
     */
    public void setPaused(final boolean paused) {
        renderer.setPaused(paused);
    }
}
