/*
 * Runs one level of a guessing game on a GL surface and mirrors its state into plain views around
 * it. Each level is a seeded random row of wall shades; guess and useBomb advance the wall index
 * through breakWall, and a wrong guess builds a new row and starts a countdown that countdownStep
 * steps on the view's handler. onDrawFrame runs on the GL thread and reads shades and wall under
 * the renderer's lock, the same lock that startLevel, breakWall and restoreState hold while they
 * replace them. updateHud shows nothing until bindViews has run. getState and restoreState carry a
 * level across a recreation by keeping its seed.
 */
package app.render;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.zalteno.FullscreenActivity;
import com.zalteno.GLGameView;
import com.zalteno.R;
import com.zalteno.util.RectD;

import java.util.ArrayList;
import java.util.Random;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ads.BannerAdController;
import ads.GameUnlocks;
import app.render2.ColorProgram;
import app.render2.HudRenderer;
import de.syrero.android.core.widget.StateImageButton;
import geo.GeoMath;
import gfx.shape.LineStrip;
import gfx.shape.LineTip;
import gfx.shape.RectBuffer;

/**
 * The game: the pig digs from the previous city to the next one through a row of walls. Before
 * each wall the player guesses whether the next wall is darker or lighter than the one in front;
 * a right guess breaks through and collects the wall's treasures, a wrong one sends the pig back
 * to the level's first wall. A bomb (a tap on the wall) breaks a wall without a guess. Play starts,
 * and goes on after a pause, with a countdown.
 */
public class GameRenderer implements GLSurfaceView.Renderer, GameListener {
    /**
     * Key under which saveState puts the level in a Bundle.
     */
    public static final String STATE = "gameRenderer";
    public static final int SHADES = 8;
    public static final int COUNTDOWN_SECONDS = 3;
    /**
     * Milliseconds between breaking the last wall and the call to activity.onLevelDone, so the
     * final break stays visible.
     */
    public static final long LEVEL_DONE_DELAY = 2000;

    /**
     * Values of state: PAUSED until a countdown starts, COUNTDOWN while it runs, PLAYING while
     * guesses and bombs count, and DONE once the last wall is broken.
     */
    public static final int PAUSED = 0;
    public static final int COUNTDOWN = 1;
    public static final int PLAYING = 2;
    public static final int DONE = 3;

    /**
     * {longitude, latitude} of city_0 to city_14.
     */
    public static final double[][] CITY_COORDINATES = {
            {13.4050, 52.5200}, {9.9937, 53.5511}, {12.5683, 55.6761}, {10.7522, 59.9139},
            {-74.0060, 40.7128}, {18.9553, 69.6492}, {-21.9426, 64.1466}, {-79.3832, 43.6532},
            {-122.4194, 37.7749}, {-157.8583, 21.3069}, {139.6503, 35.6762}, {121.4737, 31.2304},
            {103.8198, 1.3521}, {106.8456, -6.2088}, {151.2093, -33.8688}
    };

    public final FullscreenActivity activity;
    public final GLGameView view;
    public final SharedPreferences prefs;

    /**
     * difficulty indexes DIFFICULTY_COLORS and must stay within 0 to 2; level and previousLevel
     * index CITY_COORDINATES and must stay within 0 to 14.
     */
    public int difficulty;
    public int level;
    public int previousLevel;
    public int explosions;
    public int treasures;
    public int tries;

    /**
     * The seed alone fixes a level's shades: buildShades with the same seed and wall count gives
     * the same row, which restoreState relies on.
     */
    public long seed;
    /**
     * shades has one entry more than the level has walls; shades[wall] is the shade in front and
     * shades[wall + 1] the one to guess. wall runs from 0 up to shades.length - 1, where the level
     * is done.
     */
    public int[] shades;
    public int wall;
    public int levelTreasures;
    public int state = PAUSED;
    /**
     * Seconds left, from COUNTDOWN_SECONDS down to 0.
     */
    public int countdown;
    /**
     * Shown with the countdown, e.g. after a wrong guess.
     */
    public String message;

    public boolean musicEnabled = true;
    public boolean soundsEnabled = true;
    public MediaPlayer musicPlayer;
    public SoundPool soundPool;
    /**
     * Sample ids in soundPool; they stay 0 until loadSoundsDelayed has run.
     */
    public int soundDig, soundFail, soundBomb;

    public GoogleSignInAccount account;
    public BannerAdController bannerAdController;
    public GoogleMap map;

    public ImageView levelView, levelBackground, wallBackground, levelWorld, levelNormal, levelBonus,
            levelAnimation, top, coins;
    public TextView wallView, wallTreasures, globalTreasures, progress, done;
    public StateImageButton darker, lighter;
    public View wallAnimation, bar;
    public Typeface font;
    public Bitmap badge;

    public ColorProgram colorProgram;
    public HudRenderer hudRenderer;
    public RectBuffer wallRect;
    public LineStrip tunnel;
    public LineTip tunnelTip;
    /**
     * Set in onSurfaceChanged and used by both GL programs in onDrawFrame.
     */
    public final float[] projectionMatrix = new float[16];

    public GameRenderer(FullscreenActivity activity, GLGameView view) {
        this.activity = activity;
        this.view = view;
        // Same file that LocationStore.getPreferences returns for a null location id.
        prefs = activity.getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
        // Must come before startLevel, which sizes the row from level and difficulty; the
        // updateHud inside startLevel returns early here because no views are bound yet.
        loadPreferences();
        startLevel();
    }

    /**
     * Reads the level to play and the counters from the game's preferences.
     */
    public void loadPreferences() {
        // Level and previous level are kept per difficulty, e.g. "currentLevel_1"; the counters
        // are shared by all difficulties.
        difficulty = prefs.getInt("difficulty", 1);
        level = prefs.getInt("currentLevel_" + difficulty, 1);
        previousLevel = prefs.getInt("previousLevel_" + difficulty, 0);
        explosions = prefs.getInt("explosions", 0);
        treasures = prefs.getInt("treasures", 0);
        tries = prefs.getInt("tries", 0);
    }

    /**
     * Grows by one wall every three levels and by one per difficulty step: level 1 at difficulty 1
     * gives 2 + 0 + 1 = 3 walls, level 14 at difficulty 2 gives 2 + 5 + 2 = 9.
     */
    public static int wallCount(int level, int difficulty) {
        return 2 + (level + 1) / 3 + difficulty;
    }

    /**
     * Shade 0 is the lightest; neighbouring walls never share a shade, so every guess has an
     * answer.
     */
    public static int[] buildShades(long seed, int walls) {
        // Seeded, so the same seed always yields the same row.
        Random random = new Random(seed);
        int[] shades = new int[walls + 1];
        shades[0] = random.nextInt(SHADES);
        for (int i = 1; i < shades.length; i++) {
            // The step from one shade to the next is 1 to 7 modulo 8, never 0, so neighbours
            // differ; e.g. previous shade 6 and a draw of 3 give (6 + 1 + 3) % 8 = 2.
            shades[i] = (shades[i - 1] + 1 + random.nextInt(SHADES - 1)) % SHADES;
        }
        return shades;
    }

    /**
     * Puts the pig in front of the level's first wall, with a new row of walls; play begins after
     * the countdown.
     */
    public void startLevel() {
        synchronized (this) {
            // A new seed on every start, so the row after a wrong guess differs from the one that
            // failed.
            seed = new Random().nextLong();
            shades = buildShades(seed, wallCount(level, difficulty));
            wall = 0;
            levelTreasures = 0;
            // Play does not begin here: guess follows with startCountdown, and ensureCountdown
            // starts one when the game gets the focus.
            state = PAUSED;
        }
        updateHud();
    }

    /**
     * The kind of the wall behind the current one: the last wall is the city (world), every
     * third one a bonus wall with three treasures.
     */
    public int nextWallKind() {
        int next = wall + 1;
        // With 3 walls the row has 4 shades, so from wall 2 the next index 3 is the city; with 5
        // walls, index 3 is a bonus wall.
        if (next == shades.length - 1) {
            return R.id.level_world;
        }
        return next % 3 == 0 ? R.id.level_bonus : R.id.level_normal;
    }

    /**
     * darker: the player says the next wall is darker than the one in front.
     */
    public boolean guess(boolean darker) {
        if (state != PLAYING) {
            return false;
        }
        // A larger shade is darker (see shadeColor): in front 2 and next 5, "darker" is right and
        // "lighter" wrong.
        boolean right = darker ? shades[wall + 1] > shades[wall] : shades[wall + 1] < shades[wall];
        if (right) {
            breakWall(soundDig);
        } else {
            tries++;
            prefs.edit().putInt("tries", tries).apply();
            // tries counts wrong guesses over all levels and is not reset here, so this fires only
            // on the wrong guess that makes it exactly 11, and only on level 1 or 2 at difficulty
            // 1.
            if (difficulty == 1 && level <= 2 && tries == 11) {
                GameUnlocks.unlockEasy(activity, false);
            }
            playSound(soundFail);
            // startLevel resets the row first; the message is set after it so that the updateHud
            // in startCountdown shows it with the countdown.
            startLevel();
            message = activity.getString(R.string.game_wrong);
            startCountdown();
        }
        return right;
    }

    /**
     * Blasts the wall in front with one of the player's bombs; without bombs the bomb overview
     * opens.
     */
    public boolean useBomb() {
        if (state != PLAYING) {
            return false;
        }
        if (explosions <= 0) {
            activity.toggleBombOverview();
            return false;
        }
        // Starts from the stored count rather than the field, so a count written to the
        // preferences since the field was read is not overwritten; the field is only the fallback.
        explosions = prefs.getInt("explosions", explosions) - 1;
        prefs.edit().putInt("explosions", explosions).apply();
        if (account != null) {
            Games.getEventsClient(activity, account).increment("YOUR_EVENT_ID_BOMB", 1);
        }
        breakWall(soundBomb);
        activity.refreshBombsNumber();
        return true;
    }

    public void breakWall(int sound) {
        synchronized (this) {
            // A bonus wall yields 3 treasures; normal walls and the city each yield 1.
            levelTreasures += nextWallKind() == R.id.level_bonus ? 3 : 1;
            wall++;
            // Breaking the wall at the last index ends the level; the wall index then equals the
            // wall count.
            if (wall == shades.length - 1) {
                state = DONE;
            }
        }
        playSound(sound);
        wallAnimation.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadeout_fast));
        levelAnimation.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.fadein_fast));
        // Only a finished level adds to the total; a wrong guess drops levelTreasures through
        // startLevel.
        if (state == DONE) {
            treasures += levelTreasures;
            prefs.edit().putInt("treasures", treasures).apply();
            if (account != null) {
                Games.getEventsClient(activity, account).increment("YOUR_EVENT_ID_LEVEL", 1);
            }
            view.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.onLevelDone(level, previousLevel);
                }
            }, LEVEL_DONE_DELAY);
        }
        updateHud();
        // Set after updateHud, which writes this view only during COUNTDOWN, so the level-done
        // text stays.
        if (state == DONE) {
            done.setText(activity.getString(R.string.level_done, GameUnlocks.getCityName(activity, level, false)));
        }
    }

    public void startCountdown() {
        // Removing a pending step first keeps two chains from running at once, each decrementing
        // countdown.
        view.handler.removeCallbacks(countdownStep);
        state = COUNTDOWN;
        countdown = COUNTDOWN_SECONDS;
        view.handler.postDelayed(countdownStep, 1000);
        updateHud();
    }

    public final Runnable countdownStep = new Runnable() {
        @Override
        public void run() {
            // From 3, the steps after one, two and three seconds leave 2, 1 and 0; at 0 play
            // starts and no further step is posted.
            countdown--;
            if (countdown == 0) {
                state = PLAYING;
                message = null;
                // Clears the countdown text and any message shown with it.
                done.setText("");
            } else {
                view.handler.postDelayed(this, 1000);
            }
            updateHud();
        }
    };

    /**
     * Runs when the game gets the window focus: a paused level restarts after a countdown.
     */
    public void ensureCountdown() {
        // A running countdown, a game in play or a finished level is left alone.
        if (state == PAUSED) {
            startCountdown();
        }
    }

    /**
     * The pause work: play stops, and the level restarts where it was after a countdown, once the
     * game has the focus again.
     */
    public void pause() {
        // Only the countdown is cancelled; a pending onLevelDone still runs. A DONE level stays
        // DONE so that ensureCountdown does not restart it.
        view.handler.removeCallbacks(countdownStep);
        if (state != DONE) {
            state = PAUSED;
            updateHud();
        }
    }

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
        this.levelView = level;
        this.levelBackground = levelBackground;
        this.wallView = wall;
        this.wallBackground = wallBackground;
        this.wallTreasures = wallTreasures;
        this.globalTreasures = globalTreasures;
        this.darker = darker;
        this.lighter = lighter;
        this.levelWorld = levelWorld;
        this.levelNormal = levelNormal;
        this.levelBonus = levelBonus;
        this.levelAnimation = levelAnimation;
        this.wallAnimation = wallAnimation;
        this.bar = bar;
        this.top = top;
        this.coins = coins;
        this.progress = progress;
        this.done = done;
        this.font = font;
        this.account = account;
        this.bannerAdController = bannerAdController;
        // All five text views use the game's font.
        for (TextView text : new TextView[]{wall, wallTreasures, globalTreasures, progress, done}) {
            text.setTypeface(font);
        }
        badge = BitmapFactory.decodeResource(activity.getResources(), R.drawable.level_badge);
        // Tints the level badge's background by difficulty: green, amber, red.
        levelBackground.setColorFilter(DIFFICULTY_COLORS[difficulty]);
        darker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guess(true);
            }
        });
        lighter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guess(false);
            }
        });
        GameUnlocks.applyPressTint(darker);
        GameUnlocks.applyPressTint(lighter);
        updateHud();
    }

    public static final int[] DIFFICULTY_COLORS = {0xff4caf50, 0xffffc107, 0xfff44336};

    public static int shadeColor(int shade) {
        // Shade 0 gives v = 230, rgb(230, 172, 115); shade 3 gives 230 - 600 / 7 = 145, rgb(145,
        // 108, 72); shade 7 gives 30, rgb(30, 22, 15).
        int v = 230 - shade * 200 / (SHADES - 1);
        return Color.rgb(v, v * 3 / 4, v / 2);
    }

    /**
     * Shows the game's state in the views around the GL surface.
     */
    public void updateHud() {
        // Views are null until bindViews; calls before it, as from the constructor, do nothing.
        if (levelView == null) {
            return;
        }
        int walls = shades.length - 1;
        levelView.setImageBitmap(GameUnlocks.drawLabel(badge, font, 1, 0, Integer.toString(level)));
        // At DONE, wall equals the wall count, so wall + 1 is clamped to show e.g. "3 of 3"
        // instead of "4 of 3".
        wallView.setText(activity.getString(R.string.game_wall, Math.min(wall + 1, walls), walls));
        // shades[wall] stays in range at DONE, since shades holds one entry more than there are
        // walls.
        wallBackground.setColorFilter(shadeColor(shades[wall]));
        wallTreasures.setText(activity.getString(R.string.game_wall_treasures, levelTreasures));
        globalTreasures.setText(Integer.toString(treasures));
        darker.setEnabled(state == PLAYING);
        lighter.setEnabled(state == PLAYING);
        // At DONE, nextWallKind would look one past the last wall and not give the city, so the
        // city is chosen here.
        int kind = state == DONE ? R.id.level_world : nextWallKind();
        for (ImageView icon : new ImageView[]{levelWorld, levelNormal, levelBonus}) {
            icon.setVisibility(icon.getId() == kind ? View.VISIBLE : View.GONE);
        }
        // Copies the image of the activity's view whose id is kind into the animation view.
        levelAnimation.setImageDrawable(((ImageView) activity.findViewById(kind)).getDrawable());
        bar.setPivotX(0);
        // Pivot 0 grows the bar from its left edge; wall 1 of 4 scales it to 0.25.
        bar.setScaleX(wall / (float) walls);
        top.setTranslationX(bar.getWidth() * wall / (float) walls);
        coins.setAlpha(levelTreasures > 0 ? 1f : 0.5f);
        // The distance shown grows with the walls broken: 400 with wall 1 of 4 reads as 100 of
        // 400.
        double km = GeoMath.distance(CITY_COORDINATES[previousLevel], CITY_COORDINATES[level]);
        progress.setText(activity.getString(R.string.game_progress, Math.round(km * wall / walls), Math.round(km),
                GameUnlocks.getCityName(activity, level, false)));
        if (state == COUNTDOWN) {
            done.setText(message == null ? Integer.toString(countdown) : message + "\n" + countdown);
        }
    }

    public void refreshExplosions() {
        // Reloads the bomb count from the preferences, where it may have changed outside this
        // class.
        explosions = prefs.getInt("explosions", 0);
    }

    public void setSoundFlags(boolean background, boolean sounds) {
        musicEnabled = background;
        soundsEnabled = sounds;
        // Only the music stops here; sound effects check soundsEnabled on each play.
        if (!background) {
            stopMusic();
        }
    }

    public void playBackgroundMusic() {
        if (!musicEnabled) {
            return;
        }
        // Created lazily; MediaPlayer.create returns null when it fails, hence the second check.
        if (musicPlayer == null) {
            loadGameMusic();
        }
        if (musicPlayer != null && !musicPlayer.isPlaying()) {
            musicPlayer.start();
        }
    }

    /**
     * Loads the game music afresh, ready to play from its start; a player that was playing stops.
     */
    public void loadGameMusic() {
        // Releasing the old player first means a new one never plays alongside it.
        stopMusic();
        musicPlayer = MediaPlayer.create(activity, R.raw.music_game);
        if (musicPlayer != null) {
            musicPlayer.setLooping(true);
        }
    }

    public void stopMusic() {
        if (musicPlayer != null) {
            musicPlayer.release();
            musicPlayer = null;
        }
    }

    /**
     * The sounds load shortly after the game comes back, so resuming is not held up.
     */
    public void loadSoundsDelayed() {
        view.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A second post before the first has run would otherwise build a second pool.
                if (soundPool != null) {
                    return;
                }
                // At most two effects play at once.
                soundPool = new SoundPool.Builder().setMaxStreams(2).setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME).build()).build();
                soundDig = soundPool.load(activity, R.raw.sound_dig, 1);
                soundFail = soundPool.load(activity, R.raw.sound_die, 1);
                soundBomb = soundPool.load(activity, R.raw.sound_bomb, 1);
            }
        }, 500);
    }

    public void playSound(int sound) {
        if (soundsEnabled && soundPool != null) {
            soundPool.play(sound, 1, 1, 1, 0, 1);
        }
    }

    /**
     * Stops the pending steps and frees the sounds.
     */
    public void cancelTasks() {
        // Drops every pending runnable on the view's handler, including the countdown step and the
        // delayed onLevelDone.
        view.handler.removeCallbacksAndMessages(null);
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key down only shows the button as pressed; the guess is made on key up, so a held key
        // makes one guess.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? darker : lighter).setPressed(true);
            return true;
        }
        // Bomb keys are reported as handled on key down too; the bomb is thrown on key up.
        return isBombKey(keyCode);
    }

    /**
     * Left is darker, right is lighter, the centre key throws a bomb.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            (keyCode == KeyEvent.KEYCODE_DPAD_LEFT ? darker : lighter).setPressed(false);
            guess(keyCode == KeyEvent.KEYCODE_DPAD_LEFT);
            return true;
        }
        if (isBombKey(keyCode)) {
            useBomb();
            return true;
        }
        return false;
    }

    public static boolean isBombKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_BUTTON_A;
    }

    /**
     * A tap on the wall throws a bomb.
     */
    public boolean handleTouch(MotionEvent event) {
        // Only lifting the finger throws a bomb; returning true for every event keeps the whole
        // gesture coming here.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            useBomb();
        }
        return true;
    }

    public void setSignedInAccount(GoogleSignInAccount account) {
        this.account = account;
        // The banner controller, once bound, gets the same account.
        if (bannerAdController != null) {
            bannerAdController.setAccount(account);
        }
    }

    /**
     * Marks the way from the previous city to the next one on the map.
     */
    public void onMapReady(GoogleMap map) {
        this.map = map;
        // Removes the markers of an earlier level before the new pair is added.
        map.clear();
        LatLng from = latLng(previousLevel);
        LatLng to = latLng(level);
        map.addMarker(new MarkerOptions().position(from).title(GameUnlocks.getCityName(activity, previousLevel, false)));
        map.addMarker(new MarkerOptions().position(to).title(GameUnlocks.getCityName(activity, level, false)));
        // Centres the camera on the destination city.
        map.moveCamera(CameraUpdateFactory.newLatLng(to));
    }

    public static LatLng latLng(int city) {
        // LatLng takes latitude first, while CITY_COORDINATES stores longitude first.
        return new LatLng(CITY_COORDINATES[city][1], CITY_COORDINATES[city][0]);
    }

    public Object[] getState() {
        synchronized (this) {
            // Taken under the lock so that seed, wall and levelTreasures belong to the same row.
            return new Object[]{level, difficulty, seed, wall, levelTreasures};
        }
    }

    /**
     * Takes back a state from getState, when it belongs to the level that is being played.
     */
    public void restoreState(Object[] saved) {
        // Unboxes and compares as ints; a state saved for another level or difficulty is ignored.
        if (saved == null || (Integer) saved[0] != level || (Integer) saved[1] != difficulty) {
            return;
        }
        synchronized (this) {
            seed = (Long) saved[2];
            // The saved seed rebuilds exactly the row that was being played.
            shades = buildShades(seed, wallCount(level, difficulty));
            wall = (Integer) saved[3];
            levelTreasures = (Integer) saved[4];
        }
        // state is not restored; it stays as it was, PAUSED after the constructor.
        updateHud();
    }

    public void saveState(Bundle state) {
        // An array of Integer and Long values, which can be serialized.
        state.putSerializable(STATE, getState());
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Brown background behind the walls.
        GLES20.glClearColor(0.35f, 0.25f, 0.15f, 1f);
        colorProgram = new ColorProgram(activity);
        hudRenderer = new HudRenderer(activity);
        wallRect = new RectBuffer();
        tunnel = new LineStrip(0.08f);
        tunnelTip = new LineTip(0.08f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // Keeps units square: on a 1080 × 1920 surface x spans -1 to 1 and y about -1.78 to 1.78.
        float ratio = (float) height / width;
        Matrix.orthoM(projectionMatrix, 0, -1f, 1f, -ratio, ratio, -1f, 1f);
    }

    /**
     * The walls still to dig through stand in a column, the nearest on top, each in its shade;
     * the tunnel runs down to the wall in front.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        int[] shades;
        int wall;
        // A private copy of the row and index, so a startLevel on the UI thread during drawing
        // cannot mix an old index with a new row.
        synchronized (this) {
            shades = this.shades;
            wall = this.wall;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // The walls share 1.6 units of height: with 4 walls each gets 0.4.
        float step = 1.6f / (shades.length - 1);
        colorProgram.use();
        // Draws from the last wall up to the first one not yet broken; broken walls are skipped.
        for (int i = shades.length - 1; i > wall; i--) {
            int color = shadeColor(shades[i]);
            colorProgram.setUniformsRgba(projectionMatrix, Color.red(color) / 255f, Color.green(color) / 255f,
                    Color.blue(color) / 255f, 1f);
            // With step 0.4, wall 1 spans 0.44 to 0.8 and wall 4 spans -0.76 to -0.4; each rect
            // fills 90 % of its step, leaving a gap.
            float top = 0.8f - (i - 1) * step;
            wallRect.setRect(new RectD(-0.6, top - step * 0.9, 0.6, top));
            wallRect.bindAttributes(colorProgram);
            wallRect.draw();
        }
        ArrayList<double[]> points = new ArrayList<>();
        points.add(new double[]{0, 1});
        // The tunnel runs from above the screen to the top of the next wall: 0.8 at wall 0, 0.0 at
        // wall 2 with step 0.4.
        points.add(new double[]{0, 0.8 - wall * step});
        tunnel.updatePoints(points);
        tunnelTip.updateTip(points);
        hudRenderer.use();
        hudRenderer.setUniformsRgba(projectionMatrix, 0.15f, 0.1f, 0.05f, 1f);
        tunnel.bindAttributes(hudRenderer);
        tunnel.draw();
        tunnelTip.bindAttributes(hudRenderer);
        tunnelTip.draw();
    }
}
