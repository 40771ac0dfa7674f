/*
 * Robolectric tests of GameUnlocks over two stores: the game store ("FullscreenActivity") and the
 * default settings store. They cover level progress shared across difficulties, bomb grants that
 * happen once per key, muting in silent mode, the region flag by locale, and city names by index.
 */
package ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameUnlocksTest {
    Context context;
    SharedPreferences game;
    SharedPreferences settings;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, so both stores start empty.
        context = RuntimeEnvironment.getApplication();
        game = context.getSharedPreferences("FullscreenActivity", Context.MODE_PRIVATE);
        settings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void progressOnHarderDifficultiesCountsForEasierOnes() {
        // Difficulty 0 has finished level 2, while difficulties 1 and 2 have finished 5 and 7.
        game.edit().putInt("currentLevel_0", 3).putInt("previousLevel_0", 2).putInt("finishedLevel_0", 2)
                .putInt("finishedLevel_1", 5).putInt("previousFinishedLevel_1", 4)
                .putInt("finishedLevel_2", 7).putInt("previousFinishedLevel_2", 3).apply();
        assertArrayEquals(new int[]{2, 3}, GameUnlocks.syncLevelProgress(context, game, null, 0));
        // The highest finished level of any difficulty (7, from difficulty 2) is copied to
        // difficulty 0. Its previous finished level becomes 4, the larger of 4 and 3.
        assertEquals(7, game.getInt("finishedLevel_0", -1));
        assertEquals(4, game.getInt("previousFinishedLevel_0", -1));
        assertEquals(0, game.getInt("difficulty", -1));
        // Difficulty 2 has no current or previous level stored, so the pair comes back as -1, -1
        // and its own 7 is kept.
        assertArrayEquals(new int[]{-1, -1}, GameUnlocks.syncLevelProgress(context, game, null, 2));
        assertEquals(7, game.getInt("finishedLevel_2", -1));
        GameUnlocks.syncLevelProgress(context, game, null, 1);
        // The sync for difficulty 1 also raises its finished level from 5 to 7.
        assertEquals(7, game.getInt("finishedLevel_1", -1));
    }

    @Test
    public void bombsAreGrantedOncePerKey() {
        game.edit().putInt("explosions", 2).apply();
        // With null preferences the grant still reaches the game store. A second grant under the
        // same key "welcome" returns false and adds nothing.
        assertTrue(GameUnlocks.grantBombs(context, null, null, null, "welcome", 3, false));
        assertFalse(GameUnlocks.grantBombs(context, null, null, null, "welcome", 3, false));
        assertTrue(GameUnlocks.grantBombs(context, null, game, null, "later", 1, false));
        // The count is 2 stored + 3 for "welcome" + 1 for "later" = 6; the repeated key adds
        // nothing.
        assertEquals(6, game.getInt("explosions", 0));
    }

    @Test
    public void silentModeMutesUnlessForced() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With the default ringer mode and no settings stored, sound and in-game music are on.
        assertTrue(GameUnlocks.isSoundEnabled(context, settings));
        assertTrue(GameUnlocks.isMusicInGameEnabled(context, settings));
        // Vibrate mode counts as silent, so sound, music and in-game music all go off.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        assertFalse(GameUnlocks.isSoundEnabled(context, settings));
        assertFalse(GameUnlocks.isMusicEnabled(context, settings));
        assertFalse(GameUnlocks.isMusicInGameEnabled(context, settings));
        // The "_force" keys override the silent ringer for sound and in-game music.
        settings.edit().putBoolean("sound_force", true).putBoolean("musicInGame_force", true).apply();
        assertTrue(GameUnlocks.isSoundEnabled(context, settings));
        assertTrue(GameUnlocks.isMusicInGameEnabled(context, settings));
        // An explicit "musicInGame" false still wins over its force key.
        settings.edit().putBoolean("musicInGame", false).apply();
        assertFalse(GameUnlocks.isMusicInGameEnabled(context, settings));
    }

    @Test
    public void britainAndTheStatesAreFlagged() {
        // The default locale is process-wide, so it is restored in the finally block before later
        // tests run.
        java.util.Locale before = java.util.Locale.getDefault();
        try {
            java.util.Locale.setDefault(java.util.Locale.UK);
            assertEquals(1, GameUnlocks.getRegionFlag());
            java.util.Locale.setDefault(java.util.Locale.GERMANY);
            assertEquals(0, GameUnlocks.getRegionFlag());
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    public void cityNamesFallBackToThePlainName() {
        // Index 3 is expected to give "Oslo" and index 14 "Sydney"; index 15 must throw
        // IllegalStateException.
        assertEquals("Oslo", GameUnlocks.findCityName(context, 3, true, true));
        assertEquals("Sydney", GameUnlocks.getCityName(context, 14, false));
        try {
            GameUnlocks.getCityName(context, 15, false);
            throw new AssertionError("a city past the last one was found");
        } catch (IllegalStateException expected) {
        }
    }
}
