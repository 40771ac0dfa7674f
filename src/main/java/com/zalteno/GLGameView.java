/*
 * Wraps an OpenGL ES 2.0 surface around a GameRenderer and forwards lifecycle, key, touch, audio,
 * saved-state and view-binding calls to it. The constructor runs init, which checks GL support,
 * builds the renderer with the hosting FullscreenActivity and starts continuous rendering. Every
 * public method other than setGoogleSignInAccount uses renderer without a null check, so they rely
 * on init having passed its support test. Game state moves as an Object array, either through a
 * Bundle or directly through getState and setState.
 */
package com.zalteno;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.maps.GoogleMap;

import de.syrero.android.core.widget.StateImageButton;

import ads.BannerAdController;
import app.render.GameRenderer;

public class GLGameView extends GLSurfaceView {
    /**
     * new Handler() binds to the Looper of the thread that constructs the view, which is the UI
     * thread when the view is inflated from a layout.
     */
    public Handler handler = new Handler();
    /**
     * Stays null when init returns early on a device that fails the OpenGL ES 2.0 test.
     */
    public GameRenderer renderer;

    public GLGameView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public void releaseGame() {
        renderer.cancelTasks();
    }

    public final void init() {
        final ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits, so 0x20000 means 2.0. A
        // device reporting 0x30000 (3.0) passes, while one reporting 0x10001 (1.1) fails unless
        // one of the emulator build strings matches.
        final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000 || Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for x86");// Skip setup on devices without OpenGL ES 2.0; emulators are always let through
        if (!supportsEs2) return;

        // The client version has to be set before setRenderer, because GLSurfaceView uses it when
        // it creates the EGL context.
        setEGLContextClientVersion(2);
        // The cast requires the view to live inside a FullscreenActivity; any other context throws
        // ClassCastException here.
        renderer = new GameRenderer((FullscreenActivity) getContext(), this);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_CONTINUOUSLY);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    public void onDestroy() {
        renderer.stopMusic();
    }

    public void restoreState(final Bundle state) {
        // Reads the array stored under GameRenderer.STATE. If the bundle has no such key, null is
        // passed on to the renderer.
        renderer.restoreState((Object[]) state.getSerializable(GameRenderer.STATE));
    }

    public void saveState(final Bundle state) {
        // The bundle is handed over whole, so the renderer must store its array under
        // GameRenderer.STATE for restoreState to find it.
        renderer.saveState(state);
    }

    public void start() {
        renderer.playBackgroundMusic();
    }

    public void stop() {
        renderer.loadGameMusic();
    }

    public Object[] getState() {
        return renderer.getState();
    }

    public void reset() {
        renderer.refreshExplosions();
    }

    /**
     * Passes the Android views, the font, the sign-in account and the ad controller on to the renderer.
     */
    public void bindViews(final ImageView level, final ImageView levelBackground,
                          final TextView wall, final ImageView wallBackground,
                          final TextView wallTreasures,
                          final TextView globalTreasures, final StateImageButton darker,
                          final StateImageButton lighter,
                          final ImageView levelWorld, final ImageView levelNormal,
                          final ImageView levelBonus, final ImageView levelAnimation,
                          final View wallAnimation, final View bar,
                          final ImageView top, final ImageView coins,
                          final TextView progress, final TextView done,
                          final Typeface font, GoogleSignInAccount account,
                          BannerAdController bannerAdController) {
        renderer.bindViews(level, levelBackground, wall, wallBackground, wallTreasures,
                globalTreasures, darker, lighter, levelWorld,
                levelNormal, levelBonus, levelAnimation,
                wallAnimation, bar, top, coins, progress, done, font, account, bannerAdController);
    }

    public void setAudioEnabled(final boolean background, final boolean sounds) {
        renderer.setSoundFlags(background, sounds);
    }

    public void showMenu() {
        renderer.stopMusic();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // The renderer sees the key first, and short-circuit evaluation means the superclass gets
        // it only when the renderer returns false.
        return renderer.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        return renderer.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onPause() {
        // GLSurfaceView.onPause pauses the rendering thread first, and only then is the renderer
        // told to pause.
        super.onPause();

        renderer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // loadSoundsDelayed runs only after the superclass has resumed the rendering thread.
        renderer.loadSoundsDelayed();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The superclass is not called, so View's default touch handling, including click
        // dispatch, does not run; the renderer's return value alone decides whether the event is
        // consumed.
        return renderer.handleTouch(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus triggers ensureCountdown, and it runs on every gain, not just the
        // first.
        if (hasFocus) {
            renderer.ensureCountdown();
        }
    }

    public void setGoogleSignInAccount(GoogleSignInAccount signInAccount) {
        // The only null guard on renderer, so an account can be passed even when init skipped
        // creating the renderer.
        if (renderer != null) {
            renderer.setSignedInAccount(signInAccount);
        }
    }

    public void setMap(GoogleMap map) {
        renderer.onMapReady(map);
    }

    public void setState(Object[] state) {
        // Takes the same renderer path as restoreState, but with an array already in hand, such as
        // one returned by getState.
        renderer.restoreState(state);
    }
}
