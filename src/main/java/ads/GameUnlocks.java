/*
 * Static helpers for a game: one-time bomb grants and a stored explosions counter, sound and music
 * switches that combine saved settings with ringer mode and television detection, reflective
 * city-name lookup, bitmap labels, raw resource loading, button press tints and level-progress
 * syncing. Methods that take null prefs fall back to the private prefs file named after
 * FullscreenActivity's simple name, and a null editor is replaced by a new one. Grants go through
 * grantBombsWithMessage, which sets the one-time flag and leaves applying the editor to
 * addExplosionsAndNotify. That method also reports to analytics, increments a Play Games event
 * when signed in, and shows a toast.
 */
package ads;

import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zalteno.FullscreenActivity;
import com.zalteno.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

import de.syrero.android.core.widget.StateImageButton;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import app.billing.Analytics;
import app.billing.DeviceHelper;
import app.render.GameListener;

public class GameUnlocks extends DeviceHelper implements GameListener {

    /**
     * Null until isTelevision first runs, then holds that answer for the process; setting it back
     * to null makes the next call query UiModeManager again.
     */
    public static Boolean televisionCache;

    /**
     * Uses the default unlock_bombs message.
     */
    public static boolean grantBombs(Context c, GoogleSignInAccount googleSignInAccount, SharedPreferences prefs, SharedPreferences.Editor e, String iap, int bombCount, boolean thrifty) {
        return grantBombsWithMessage(c, googleSignInAccount, prefs, e, iap, bombCount, thrifty, R.string.unlock_bombs);
    }

    /**
     * Grants bombCount at most once per iap key and returns true. If the key's flag is already
     * set, it writes, logs and shows nothing and returns false.
     */
    public static boolean grantBombsWithMessage(Context c, GoogleSignInAccount googleSignInAccount, SharedPreferences prefs, SharedPreferences.Editor e, String iap, int bombCount, boolean thrifty, int msgResId) {

        if (prefs == null)
            prefs = c.getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        if (!prefs.getBoolean(iap, false)) {
            if (e == null)
                e = prefs.edit();

            // Only feeds the analytics event; addExplosionsAndNotify recomputes the stored count
            // from the same unchanged prefs. For 3 stored and bombCount 5 the event gets
            // explosions "8" and an item_id ending in "_5".
            int explosions = prefs.getInt("explosions", 0) + bombCount;

            e.putBoolean(iap, true);
            Bundle params = new Bundle();
            params.putString("item_id", "more_bombs_" + iap + "_" + bombCount);
            params.putString("explosions", "" + explosions);
            Analytics.getInstance(c).logEvent("game", params);

            // This applies the editor and so commits the flag put above in the same write; a
            // caller's own editor is applied here too.
            addExplosionsAndNotify(c, googleSignInAccount, prefs, e, bombCount, msgResId);
            return true;
        }
        return false;
    }

    /**
     * An absent key reads as false.
     */
    public static boolean isFlagSet(Context c, SharedPreferences prefs, String key) {
        if (prefs == null)
            prefs = c.getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        return prefs.getBoolean(key, false);
    }

    @NonNull
    public static Bitmap drawLabel(Bitmap src, Typeface face, float diameter, double posX, String txt) {
        // Shorter text gets a larger factor: 1 char 45, 2 chars 35, 4 chars 25, and any other
        // length, including 3 or 0, keeps 30.
        int textFactor = 30;
        if (txt.length() == 4)
            textFactor = 25;
        else if (txt.length() == 2)
            textFactor = 35;
        else if (txt.length() == 1)
            textFactor = 45;
        // scale grows with bitmap height and shrinks with diameter, so the text size radius *
        // diameter below follows the height, apart from the int cast; height 700 and diameter 2
        // give scale about 6 and border about 312.
        double scale = src.getHeight() / diameter / 58.333333333333336d;
        double border = scale * 52;

        // Draws into a new ARGB_8888 bitmap over a copy of src, so src itself is left unchanged.
        Bitmap ret = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(ret);
        Paint paint = new Paint();
        canvas.drawBitmap(src, 0, 0, paint);

        int radius = (int) (textFactor * scale);
        paint.setTextSize(radius * diameter);
        paint.setFakeBoldText(true);
        paint.setTypeface(face);
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        Rect measure = new Rect();
        paint.getTextBounds(txt, 0, txt.length(), measure);
        // Subtracting the bounds' exact centre puts the glyphs' centre, not the baseline origin,
        // at x = posX*diameter + border*diameter/2 and y = height - border*diameter/2; with the
        // numbers above, y is about 388.
        canvas.drawText(txt, (int) (posX * diameter + border * diameter / 2.0d - measure.exactCenterX()), (int) (src.getHeight() - border * diameter + border * diameter / 2.0d - measure.exactCenterY()), paint);
        return ret;
    }

    /**
     * The finished variant is off; map still takes priority.
     */
    static public String getCityName(Context c, int id, boolean map) {
        return findCityName(c, id, map, false);
    }

    /**
     * map wins over tr: id 7 with map true tries city_7_map and, if that field is missing, falls
     * back to city_7. Only a missing base entry throws.
     */
    @NonNull
    public static String findCityName(Context c, int id, boolean map, boolean tr) {
        // Optional variants are looked up by field name on R.string. A missing field is ignored
        // and the lookup falls through to the plain city name.
        try {
            if (map) {
                return c.getString(R.string.class.getField("city_" + id + "_map").getInt(null));
            }

            if (tr)
                return c.getString(R.string.class.getField("city_" + id + "_finished").getInt(null));
        } catch (Exception e) {
            //continue
        }
        try {
            return c.getString(R.string.class.getField("city_" + id).getInt(null));
        } catch (Exception e) {
            throw new IllegalStateException("didn't find R.string.city_" + id, e);
        }
    }

    /**
     * Silent or vibrate mode turns music off unless music_force is set, and the music key (default
     * true) must still be true.
     */
    static public boolean isMusicEnabled(Context c, SharedPreferences pref) {
        boolean silent = isSilentMode(c);

        return (!silent || pref.getBoolean("music_force", false))
                && pref.getBoolean("music", true);
    }

    /**
     * A television uses only the general music rule. Elsewhere musicInGame_force overrides both
     * ringer mode and the general music setting, but musicInGame (default true) must still be
     * true.
     */
    public static boolean isMusicInGameEnabled(Context c, SharedPreferences pref) {
        if (isTelevision(c)) {
            return isMusicEnabled(c, pref);
        }

        boolean silent = isSilentMode(c);
        return ((!silent && isMusicEnabled(c, pref))
                || pref.getBoolean("musicInGame_force", false)
        ) && pref.getBoolean("musicInGame", true);
    }

    /**
     * Vibrate counts as silent; any other ringer mode returns false.
     */
    public static boolean isSilentMode(@NonNull Context c) {
        AudioManager audio = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
            case AudioManager.RINGER_MODE_VIBRATE:
                return true;
        }
        return false;
    }

    /**
     * Same rule as isMusicEnabled, with the sound and sound_force keys.
     */
    static public boolean isSoundEnabled(Context c, SharedPreferences pref) {
        boolean silent = isSilentMode(c);

        return (!silent || pref.getBoolean("sound_force", false))
                && pref.getBoolean("sound", true);
    }

    public static boolean isTelevision(@NonNull Context c) {
        if (televisionCache == null) {
            UiModeManager uiModeManager = (UiModeManager) c.getSystemService(Context.UI_MODE_SERVICE);
            televisionCache = uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        }
        return televisionCache;
    }

    /**
     * Returns every byte of the resource, an empty array for an empty resource, or null after a
     * logged IOException.
     */
    public static byte[] loadRawResource(Context c, int res) {
        byte[] buffer;

        InputStream is = c.getResources().openRawResource(res);
        try {
            buffer = new byte[0];
            int read;
            byte[] localbuffer = new byte[1024 * 16];

            // read gives -1 at end of stream; each chunk is copied into a new array exactly as
            // long as all bytes so far, so the result has no spare space.
            while ((read = is.read(localbuffer)) >= 0) {
                byte[] newbuffer = new byte[buffer.length + read];
                System.arraycopy(buffer, 0, newbuffer, 0, buffer.length);
                System.arraycopy(localbuffer, 0, newbuffer, buffer.length, read);
                buffer = newbuffer;
            }

        } catch (IOException e) {
            Log.w("DigPig", "loadRawFile " + res, e);
            buffer = null;
        } finally {
            // Runs on both paths; a close failure is dropped so it cannot replace the result.
            try {
                if (is != null)
                    is.close();
            } catch (IOException ignore) {
            }
        }
        return buffer;
    }

    /**
     * A television always counts as ad-free, whatever iap_remove_ads holds.
     */
    public static boolean hasAdsRemoved(SharedPreferences prefs, Context c) {
        return isTelevision(c) || prefs.getBoolean("iap_remove_ads", false);
    }

    /**
     * Shows a toast and logs an unlocked_easy event; nothing is saved to prefs.
     */
    public static void unlockEasy(Context context, boolean premium) {
        Toast.makeText(context, context.getString(R.string.unlock_easy), Toast.LENGTH_LONG).show();
        Bundle params = new Bundle();
        params.putString("item_id", "unlocked_easy");
        Analytics.getInstance(context).logEvent("game", params);
    }

    public static void unlockHard(Context context, boolean premium) {
        Toast.makeText(context, context.getString(R.string.unlock_hard), Toast.LENGTH_LONG).show();
        Bundle params = new Bundle();
        params.putString("item_id", "unlocked_hard");
        Analytics.getInstance(context).logEvent("game", params);
    }

    /**
     * Pressed gets a half-opacity black tint and focused a half-opacity colour; the empty state
     * set matches all other states with 0, a transparent tint. ColorStateList takes the first
     * matching row, so a button that is both pressed and focused shows the pressed colour.
     */
    public static void applyPressTint(StateImageButton button) {
        Drawable drawable = button.getDrawable();
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{
                0x7f000000,
                0x7feb008b,
                0,
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);

        // SRC_ATOP paints the tint only over the drawable's own pixels, so transparent areas stay
        // clear and the 0 default leaves the image as it was.
        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_ATOP);
        button.setImageDrawable(wrapDrawable);
    }

    /**
     * Same as applyPressTint, but pressed gets a half-opacity white tint.
     */
    public static void applyPressTintMax(StateImageButton button) {
        Drawable drawable = button.getDrawable();
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{
                0x7fffffff,
                0x7feb008b,
                0,
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);

        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_ATOP);
        button.setImageDrawable(wrapDrawable);
    }

    /**
     * Same as applyPressTintMax, but focused gets a half-opacity grey.
     */
    public static void applyPressTintAlt(StateImageButton button) {
        Drawable drawable = button.getDrawable();
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_focused},
                new int[]{}
        };
        int[] colors = new int[]{
                0x7fffffff,
                0x7fafafaf,
                0,
        };

        ColorStateList colorStateList = new ColorStateList(states, colors);

        Drawable wrapDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrapDrawable, colorStateList);

        DrawableCompat.setTintMode(wrapDrawable, PorterDuff.Mode.SRC_ATOP);
        button.setImageDrawable(wrapDrawable);
    }

    /**
     * No one-time flag is checked, so every call adds.
     */
    public static void addExplosions(Context c, GoogleSignInAccount googleSignInAccount, SharedPreferences prefs, SharedPreferences.Editor e, int amount) {
        addExplosionsAndNotify(c, googleSignInAccount, prefs, e, amount, R.string.unlock_bombs);
    }

    /**
     * Adds amount to the stored explosions count, so 8 stored plus 5 stores 13; a negative amount
     * lowers it.
     */
    public static void addExplosionsAndNotify(Context c, GoogleSignInAccount googleSignInAccount, SharedPreferences prefs, SharedPreferences.Editor e, int amount, int msgResId) {

        if (prefs == null)
            prefs = c.getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);

        if (e == null)
            e = prefs.edit();

        e.putInt("explosions", prefs.getInt("explosions", 0) + amount);

        // Also commits anything the caller already put into this editor, such as
        // grantBombsWithMessage's flag.
        e.apply();

        if (googleSignInAccount != null)
            Games.getEventsClient(c, googleSignInAccount).increment("CgkIn6rsjbYLEAIQiAE", amount);

        // amount is passed as a String, so the message's placeholder must take one, such as %s.
        Toast.makeText(c, String.format(c.getString(msgResId), "" + amount), Toast.LENGTH_LONG).show();
    }

    public static int getRegionFlag() {
        int region = 0;
        String country = Locale.getDefault().getCountry().toUpperCase();
        // Only the United States (US) or the United Kingdom (GB) gives 1. Every other country,
        // including none, gives 0.
        if (country.equals("US") || country.equals("GB"))
            region = 1;
        return region;
    }

    /**
     * Reads this difficulty's progress keys, raises the finished values to the highest on any
     * harder difficulty, and stores them with the difficulty. Returns {previousLevel,
     * currentLevel} as stored, or -1 where absent.
     */
    public static int[] syncLevelProgress(Context c, SharedPreferences prefs, GoogleSignInAccount googleSignInAccount, int difficulty) {

        int currentLevel = prefs.getInt("currentLevel_" + difficulty, -1);
        int previousLevel = prefs.getInt("previousLevel_" + difficulty, -1);
        int finishedLevel = prefs.getInt("finishedLevel_" + difficulty, -1);
        int previousFinishedLevel = prefs.getInt("previousFinishedLevel_" + difficulty, -1);

        // progress on a higher difficulty also counts for this one
        for (int d = difficulty + 1; d < levels.length; d++) {
            // Covers difficulty+1 up to but not including levels.length; difficulty 0 with
            // finishedLevel_0 = 4, _1 = 9 and _2 = 6 ends with 9.
            final int harderFinished = prefs.getInt("finishedLevel_" + d, -1);
            if (harderFinished > finishedLevel)
                finishedLevel = harderFinished;
            final int harderPreviousFinished = prefs.getInt("previousFinishedLevel_" + d, -1);
            if (harderPreviousFinished > previousFinishedLevel)
                previousFinishedLevel = harderPreviousFinished;
        }

        SharedPreferences.Editor e = prefs.edit();
        // The values only rise from their stored ones, so a write happens only when a harder
        // difficulty was ahead.
        if (finishedLevel != prefs.getInt("finishedLevel_" + difficulty, -1)) {
            e.putInt("finishedLevel_" + difficulty, finishedLevel);
        }
        if (previousFinishedLevel != prefs.getInt("previousFinishedLevel_" + difficulty, -1)) {
            e.putInt("previousFinishedLevel_" + difficulty, previousFinishedLevel);
        }
        // Written on every call.
        e.putInt("difficulty", difficulty);

        e.apply();

        if (googleSignInAccount != null) {
            String achievementId;
            // Difficulties 1 and 2 each have their own event; any other value, including 0,
            // increments the third.
            if (difficulty == 1) {
                achievementId = "CgkIn6rsjbYLEAIQgwE";
            } else if (difficulty == 2) {
                achievementId = "CgkIn6rsjbYLEAIQhAE";
            } else {
                achievementId = "CgkIn6rsjbYLEAIQggE";
            }
            Games.getEventsClient(c, googleSignInAccount).increment(achievementId, 1);
        }

        // Taken straight from prefs; the loop does not touch them.
        return new int[]{previousLevel, currentLevel};
    }

}
