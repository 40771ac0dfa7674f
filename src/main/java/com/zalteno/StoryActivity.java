/*
 * Plays a picture story for one level as a swipeable pager, with a one-shot sound and looping
 * music chosen per page, and then hands over to FullscreenActivity. onCreate builds three parallel
 * lists indexed by page (images, sound ids and music ids) from the intent level and stored
 * progress, and installs the page-change listener. onResume turns the id lists into MediaPlayer
 * lists, onPageSelected starts and pauses those players, and onPause releases them. Reading the
 * level 14 story sets level to 1 and previousLevel to 14, and that pair changes skipping, paging
 * and the start text, and ends in auto-scrolling credits. onStart sets up Play Games sign-in,
 * which the page listener then uses for achievement unlocks.
 */
package com.zalteno;

import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalteno.util.ViewPagerDisable;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import ads.GameUnlocks;
import app.billing.Analytics;

import de.syrero.android.core.widget.StateImageButton;

import java.io.IOException;
import java.util.ArrayList;

public class StoryActivity extends FragmentActivity {

	/**
	 * Intent extra key for the story level; onCreate reads it with a default of 1.
	 */
	public static final String LEVEL = "level";
	public static final String LEVEL_PREVIOUS = "previouslevel";

	private static final int	RC_UNUSED	= 5001;
	private static final int	RC_RESOLVE	= 5000;

	/**
	 * Request code passed with the sign-in intent from startSignInIntent.
	 */
	private static final int			RC_SIGN_IN					= 9001;

	/**
	 * Created in onCreate only when the intent carries signedIn true; while it stays null, onStart
	 * does no sign-in work and googleSignInAccount remains null.
	 */
	public GoogleSignInClient mGoogleSignInClient;
	/**
	 * Set by onStart or by the silent sign-in callback; the page listener and selectLevel unlock
	 * achievements only while it is non-null.
	 */
	public GoogleSignInAccount googleSignInAccount;

	/** Achievement ids unlocked when a story has been read to the end, one per level. */
	public static final String[] ACHIEVEMENTS_READING = {
		"CgkIn6rsjbYLEAIQMQ", "CgkIn6rsjbYLEAIQMg", "CgkIn6rsjbYLEAIQMw", "CgkIn6rsjbYLEAIQNA", "CgkIn6rsjbYLEAIQNQ", "CgkIn6rsjbYLEAIQNg", "CgkIn6rsjbYLEAIQNw",
		"CgkIn6rsjbYLEAIQOA", "CgkIn6rsjbYLEAIQOQ", "CgkIn6rsjbYLEAIQOg", "CgkIn6rsjbYLEAIQOw", "CgkIn6rsjbYLEAIQPA", "CgkIn6rsjbYLEAIQRw", "CgkIn6rsjbYLEAIQPQ"
	};

	/**
	 * The pager subclass offers setPagingEnabled, which onPageSelected uses to lock swiping on the
	 * choice page, the difficulty page and the ending page.
	 */
	public ViewPagerDisable storyPager;
	/**
	 * The arrow hint: nextHint slides it in after 10 seconds on one page, and nextHintGone slides
	 * it out on any scroll.
	 */
	public View next;
	public ScrollView credits;
	public StateImageButton soundIV;
	public StateImageButton musicIV;
	public TextView starttxt;
	public TextView starttxt2;
	public StateImageButton skip;
	public Typeface font;

	/**
	 * Created during construction on the main thread, so the hint, credits and finish runnables
	 * posted here all run on the UI thread.
	 */
	public Handler handler = new Handler();
	/**
	 * One raw sound resource id per page, with 0 meaning no sound; onResume maps it index for
	 * index to soundPlayers.
	 */
	public ArrayList<Integer> sounds;
	/**
	 * Number of story pages; the last index is size - 1 and drives lastPage and the special
	 * second-to-last cases.
	 */
	public int size = 0;
	public boolean lastPage = false;
	/**
	 * False only on the ending, until the credits have played to the end once. Then both the skip
	 * button and the back key are disabled.
	 */
	public boolean skippable = true;
	/**
	 * Stored preference, default true. For level 1 below difficulty 2, it adds a ninth page
	 * (story1_9) at the end, which the code then treats as a difficulty page that cannot be swiped
	 * past.
	 */
	public boolean showDifficulty = false;
	public Animation fadeInOutLoop;
	public Animation fadeIn;

	/**
	 * storyLevel stays the level from the intent, while level can change later: the ending sets it
	 * to 1 and selectLevel sets it to the route chosen.
	 */
	public int storyLevel;
	public int level;
	public int previousLevel;
	/**
	 * One music resource id per page, with 0 meaning silence; pages in a row with equal ids share
	 * one looping player.
	 */
	public ArrayList<Integer> musics;

	/**
	 * prefs is the private file named after FullscreenActivity, holding progress, difficulty and
	 * flags; defaultPrefs holds the sound and music switches.
	 */
	public SharedPreferences	prefs;
	public SharedPreferences	defaultPrefs;
	/**
	 * Free memory measured once in onCreate and passed to every page fragment.
	 */
	public long								availableMemory;
	public boolean						trackingEnabled	= false;
	public Analytics					appTracker;

	@Override
	public void onCreate(final Bundle icicle) {
		super.onCreate(icicle);
		// Reads free system memory before the layout is built; the value only travels on to
		// StoryPageFragment.newInstance.
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) getSystemService(Activity.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		availableMemory = mi.availMem;

		// Large and extra-large screens are locked to landscape and all others to portrait.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				|| (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.story);

		// signedIn defaults to false when the extra is absent, which leaves sign-in disabled for
		// this activity.
		if (getIntent() != null) {
			signedIn = getIntent().getBooleanExtra("signedIn", false);
		}

		if (signedIn) {
			mGoogleSignInClient = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
		}

		// Both fields start from the intent extra; only level is changed later.
		this.storyLevel = level = getIntent().getIntExtra(LEVEL, 1);

		storyPager = (ViewPagerDisable) findViewById(R.id.story_pager);
		next = findViewById(R.id.nextImg);

		appTracker = Analytics.getInstance(this);

		skip = (StateImageButton) findViewById(R.id.skip);
		GameUnlocks.applyPressTintMax(skip);
		// Skipping always finishes this activity. Except on the ending (previousLevel 14 with
		// level 1), it also opens FullscreenActivity with the same signedIn flag. The event name
		// carries the current page, so skipping on page 3 logs skip_story_3, and the ending logs
		// the fixed value 131 in place of the level.
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				// The transition is overridden both before and after startActivity, so both the
				// finish and the launch use the fast fades.
				if (previousLevel != 14 || level != 1) {
					overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);

					final Intent intent = new Intent(StoryActivity.this, FullscreenActivity.class);
					intent.putExtra("signedIn", signedIn);
					startActivity(intent);
					overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
				}

				Bundle bundle = new Bundle();
				bundle.putString("value", previousLevel == 14 && level == 1 ? "131" : Integer.toString(StoryActivity.this.level));
				appTracker.logEvent("skip_story_" + storyPager.getCurrentItem(), bundle);
			}
		});

		// The stored previous level is kept per difficulty, so the difficulty must be read first
		// to build the key previousLevel_<difficulty>.
		prefs = getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		showDifficulty = prefs.getBoolean("showDifficulty", true);

		difficulty = prefs.getInt("difficulty", 1);
		previousLevel = prefs.getInt("previousLevel_" + difficulty, 0);

		soundIV = (StateImageButton) findViewById(R.id.sound);
		GameUnlocks.applyPressTintMax(soundIV);
		// Sound toggle: it flips soundB, stores it, and stores sound_force as true only when
		// GameUnlocks reports silent mode and sound is now on.
		soundIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				soundB = !soundB;
				Editor edit = defaultPrefs.edit();
				edit.putBoolean("sound", soundB);
				edit.putBoolean("sound_force", GameUnlocks.isSilentMode(StoryActivity.this) && soundB);
				edit.apply();

				soundIV.setImageResource(soundB ? R.drawable.sound_on : R.drawable.sound_off);
				GameUnlocks.applyPressTintMax(soundIV);

				// Turning sound on plays the sound_die clip once through prepareSound as feedback;
				// turning it off releases that player.
				if (soundB) {
					prepareSound();
				} else {
					stopSound();
				}
				Bundle bundle = new Bundle();
				bundle.putString("item_id", "story_sound_on_" + soundB);

				appTracker.logEvent("click", bundle);
			}
		});

		musicIV = (StateImageButton) findViewById(R.id.music);
		GameUnlocks.applyPressTintMax(musicIV);
		// Music toggle: it stores the switch the same way, then resumes or pauses only the player
		// of the current page. Because players are shared across a run of pages, this covers the
		// whole run.
		musicIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				musicB = !musicB;
				Editor edit = defaultPrefs.edit();
				edit.putBoolean("music", musicB);
				edit.putBoolean("music_force", GameUnlocks.isSilentMode(StoryActivity.this) && musicB);
				edit.apply();

				musicIV.setImageResource(musicB ? R.drawable.music_on : R.drawable.music_off);
				GameUnlocks.applyPressTintMax(musicIV);

				if (musicPlayers != null) {
					MediaPlayer player = musicPlayers.get(storyPager.getCurrentItem());
					if (player != null) {
						if (musicB) {
							// The player is rewound only when it is not already playing, so a
							// player that is running is not restarted.
							if (!player.isPlaying()) {
								player.seekTo(0);
								player.start();
							}
						} else {
							player.pause();
						}
					}
				}

				Bundle bundle = new Bundle();
				bundle.putString("item_id", "story_music_on_" + musicB);

				appTracker.logEvent("click", bundle);
			}
		});

		starttxt = (TextView) findViewById(R.id.starttxt);
		starttxt2 = (TextView) findViewById(R.id.starttxt2);

		// The asset font is loaded once and reused by both start texts and every credits text in
		// showCredits.
		font = Typeface.createFromAsset(getAssets(), "BabyDoll.ttf");
		starttxt.setTypeface(font);
		starttxt2.setTypeface(font);

		credits = (ScrollView) findViewById(R.id.credits);

		fadeInOutLoop = AnimationUtils.loadAnimation(this, R.anim.fadeinout_fast);
		fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);

		// pages, sounds and musics are filled in step, one entry each per page. For example, level
		// 2 gives seven pages, a sound only on page 2, and the same music on every page.
		final ArrayList<Integer> pages = new ArrayList<Integer>();
		sounds = new ArrayList<Integer>();
		musics = new ArrayList<Integer>();
		if (level == 1) {
			pages.add(R.drawable.story1_1);
			sounds.add(R.raw.sound_story1_1);
			musics.add(0);
			pages.add(R.drawable.story1_2);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story1_3);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story1_4);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story1_5);
			sounds.add(R.raw.sound_story1_5);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story1_6);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story1_7);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story1_8);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			// The extra page is added only while the difficulty has not reached 2 and the
			// preference allows it; the same three-part test reappears wherever the difficulty
			// page matters.
			if (showDifficulty && difficulty != 2) {
				pages.add(R.drawable.story1_9);
				sounds.add(0);
				musics.add(R.raw.music_happy);
			}
		} else if (level == 2) {
			pages.add(R.drawable.story2_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story2_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story2_3);
			sounds.add(R.raw.sound_story2_3);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story2_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story2_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story2_6);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story2_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 3) {
			pages.add(R.drawable.story3_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story3_2);
			sounds.add(R.raw.sound_story3_2);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story3_3);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story3_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story3_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story3_6);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story3_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 4) {
			// This route variant after level 5 reuses story6 images and adds no sound entries.
			// sounds then stays empty while pages and musics hold ten entries, which the range
			// check in onPageSelected allows for.
			if  (previousLevel == 5) {
				pages.add(R.drawable.story6_1);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_2);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_3);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_4);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_5);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_6);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_7);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_8);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_9_new_date);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_9_new_york);
				musics.add(R.raw.music_bad);
			} else {
				pages.add(R.drawable.story4_1);
				sounds.add(R.raw.sound_story4_1);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_2);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_3);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_4);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_5);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_6);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_7);
				sounds.add(R.raw.sound_story4_7);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_8);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story4_9_tromso);
				sounds.add(0);
				musics.add(R.raw.music_bad);
			}
		} else if (level == 5) {
			pages.add(R.drawable.story5_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_3);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_4);
			sounds.add(R.raw.sound_story5_4);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_5);
			sounds.add(R.raw.sound_story5_5);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_6);
			sounds.add(R.raw.sound_story5_4);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_7);
			sounds.add(R.raw.sound_story5_5);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_8);
			sounds.add(R.raw.sound_story5_8);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_9);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_10);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_11_meeting_cow);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story5_12_meeting_cow);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 6) {
			// This route variant after level 4 reuses the story5 opening and then shows its own
			// three closing pages.
			if  (previousLevel == 4 ) {
				pages.add(R.drawable.story5_1);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_2);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_3);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_4);
				sounds.add(R.raw.sound_story5_4);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_5);
				sounds.add(R.raw.sound_story5_5);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_6);
				sounds.add(R.raw.sound_story5_4);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_7);
				sounds.add(R.raw.sound_story5_5);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_8);
				sounds.add(R.raw.sound_story5_8);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_9);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_10);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_11_meeting_svein);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_12_meeting_svein);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_13_meeting_svein);
				sounds.add(0);
				musics.add(R.raw.music_bad);
			} else {
				pages.add(R.drawable.story6_1);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_2);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_3);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_4);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_5);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_6);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_7);
				sounds.add(R.raw.sound_story6_7);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_8);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_9_last_date);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story6_10_last_date);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_12_meeting_svein);
				sounds.add(0);
				musics.add(R.raw.music_bad);
				pages.add(R.drawable.story5_13_meeting_svein);
				sounds.add(0);
				musics.add(R.raw.music_bad);
			}
		} else if (level == 7) {
			pages.add(R.drawable.story7_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_3);
			sounds.add(R.raw.sound_story7_3);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_6);
			sounds.add(R.raw.sound_story1_5);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story7_8);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 8) {
			pages.add(R.drawable.story8_1);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_2);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_3);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_4);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_5);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_6);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_7);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_8);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story8_9);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			// A 0 music entry makes the page silent: on reaching it, the previous player is paused
			// and nothing starts, and the next page with music starts its own player from the
			// beginning.
			pages.add(R.drawable.story8_10);
			sounds.add(R.raw.sound_story8_10);
			musics.add(0);
			pages.add(R.drawable.story8_11);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 9) {
			pages.add(R.drawable.story9_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_3);
			sounds.add(R.raw.sound_story9_3);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_6);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_8);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_9);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_10);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_11);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_12);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story9_13);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 10) {
			pages.add(R.drawable.story10_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_3);
			sounds.add(R.raw.sound_story10_3);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_6);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_8);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_9);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_10);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_11);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_12);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_13);
			sounds.add(R.raw.sound_story10_13);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_14);
			sounds.add(R.raw.sound_story10_14);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_15);
			sounds.add(R.raw.sound_story10_15);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_16);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story10_17);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 11) {
			pages.add(R.drawable.story11_1);
			sounds.add(R.raw.sound_story11_1);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_3);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_6);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_8);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_9);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_10);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_11);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_12);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_13);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_14);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_15);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story11_16);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 12) {
			pages.add(R.drawable.story12_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_3);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_6);
			sounds.add(R.raw.sound_story12_6);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_8);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_9);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_10);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_11);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_12);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_13);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_14);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_15);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_16);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story12_17);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 13) {
			pages.add(R.drawable.story13_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_3);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_4);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_5);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_6);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_7);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_8);
			sounds.add(R.raw.sound_story13_8);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_9);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story13_10);
			sounds.add(0);
			musics.add(R.raw.music_bad);
		} else if (level == 14) {
			pages.add(R.drawable.story14_1);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story14_2);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story14_3);
			sounds.add(0);
			musics.add(R.raw.music_bad);
			pages.add(R.drawable.story14_4);
			sounds.add(R.raw.sound_story14_4);
			musics.add(0);
			pages.add(R.drawable.story14_5);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_6);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_7);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_8);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_9);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_10);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_11);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_12);
			sounds.add(R.raw.sound_story14_12);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_13);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_14);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_15);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_16);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_17);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			pages.add(R.drawable.story14_last);
			sounds.add(0);
			musics.add(R.raw.music_happy);
			// After the final story the run wraps around. Level becomes 1 and previousLevel 14,
			// and that pair marks the ending everywhere below; the ending has no difficulty page.
			// The stored current level resets, and difficulty rises by one up to a maximum of 2.
			previousLevel = 14;
			level = 1;
			showDifficulty = false;
			skippable = prefs.getBoolean("creditsSkippable", false);
			Editor edit = prefs.edit();
			edit.putInt("currentLevel_" + difficulty, level);
			if (difficulty < 2) {
				edit.putInt("difficulty", difficulty + 1);
			}
			edit.apply();
		} else {
			// Any level outside 1 to 14 stops the activity during creation.
			throw new IllegalStateException();
		}

		// The empty branch leaves the skip button visible. It stays visible when skipping is
		// allowed and this is not a level 1 story with a difficulty page, and always on a
		// television.
		if ((skippable && !(level == 1 && difficulty != 2 && showDifficulty)) || GameUnlocks.isTelevision(this)) {
		} else {
			skip.setVisibility(View.GONE);
		}
		size = pages.size();
		// The adapter gets the level as it is now, after the ending may have reset it to 1;
		// selectLevel later changes only the activity field.
		final StoryPagerAdapter pagerAdapter = new StoryPagerAdapter(getSupportFragmentManager(), pages, level);
		storyPager.setAdapter(pagerAdapter);
		storyPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Index of the page selected before, or -1 before the first selection; the music logic
			// uses it to find the player that was playing.
			int previousPosition = -1;

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any drag or scroll hides the arrow hint at once; onPageSelected then schedules
				// it again.
				nextHintGone();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				nextHintGone();
			}

			@Override
			public void onPageSelected(int position) {
				// The sound and music buttons show only on the first page. On televisions none of
				// these buttons change visibility.
				int visibility = (position == 0 ? View.VISIBLE : View.GONE);
				if (!GameUnlocks.isTelevision(StoryActivity.this)) {
					soundIV.setVisibility(visibility);
					musicIV.setVisibility(visibility);
					// The skip button hides on the last page, and at all times in a level 1 story
					// with a difficulty page.
					skip.setVisibility(skippable && position != size - 1 && !(level == 1 && difficulty != 2 && showDifficulty) ? View.VISIBLE : View.GONE);
				}

				if (position == size - 1) {
					lastPage = true;
				} else {
					lastPage = false;
				}

				if (soundPlayers != null) {
					// The range check is needed because sounds can be shorter than pages. Entries
					// are null for silent pages and for players that failed to load.
					if (position >= 0 && position < soundPlayers.size()) {
						MediaPlayer player = soundPlayers.get(position);
						if (player != null) {
							if (soundB) {
								player.start();
							}
						}
					}
				}
				// The music follows identity, not page: when the new page shares the previous
				// page's player, changed is false and playback continues. For example, level 1
				// moving from page 1 to page 2 keeps the happy track running, while page 0 to page
				// 1 starts it from zero.
				if (musicPlayers != null) {
					MediaPlayer player = musicPlayers.get(position);
					if (musicB) {
						boolean changed = true;
						// On the first selection there is no previous player, so the new page's
						// player starts unless it is already playing.
						if (previousPosition >= 0) {
							MediaPlayer previousPlayer = musicPlayers.get(previousPosition);
							changed = (previousPlayer != player);
							if (changed && previousPlayer != null) {
								previousPlayer.pause();
							}
						}
						if (changed) {
							if (player != null) {
								if (!player.isPlaying()) {
									player.seekTo(0);
									player.start();
								}
							}
						}
					}
				}

				// Any pending hint is cancelled before a new 10-second one is posted. The level 4
				// choice page (second to last) and the difficulty page get no hint.
				nextHintGone();
				handler.removeCallbacks(nextHint);
				if ((storyLevel == 4 && previousLevel != 5 && position == size - 2) || (level == 1 && difficulty != 2 && showDifficulty && position == size - 1)) {
				} else {
					handler.postDelayed(nextHint, 10000);
				}
				// The blinking start text appears on the last page of a normal story, or on the
				// page before the difficulty page. The ending instead opens the credits after 500
				// ms.
				if ((lastPage && (previousLevel != 14 || level != 1) && !(level == 1 && difficulty != 2 && showDifficulty)) || (position == size - 2 && level == 1 && difficulty != 2 && showDifficulty)) {
					starttxt.setVisibility(View.VISIBLE);
					starttxt2.setVisibility(View.VISIBLE);
					starttxt.startAnimation(fadeInOutLoop);
				} else if (lastPage && previousLevel == 14 && level == 1) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							showCredits();
						}
					}, 500);
				} else {
					starttxt.clearAnimation();
					starttxt.setVisibility(View.GONE);
					starttxt2.setVisibility(View.GONE);
				}

				// Swiping is locked on the level 4 choice page, on the difficulty page and on the
				// ending's last page, so the page itself has to move the reader on.
				storyPager.setPagingEnabled(!((storyLevel == 4 && previousLevel != 5 && position == size - 2) || (level == 1 && difficulty != 2 && showDifficulty && position == size - 1)
						|| (lastPage && previousLevel == 14 && level == 1)));

				// The story read is storyLevel: the route choice may already have changed level.
				if (googleSignInAccount != null) {
					// On the last page the index is storyLevel - 1, so story 3 unlocks entry 2.
					// The ending uses the array length, giving 13, which is the same entry story
					// 14 would pick.
					if (lastPage) {
						Games.getAchievementsClient(StoryActivity.this, googleSignInAccount)
								.unlock(ACHIEVEMENTS_READING[(previousLevel == 14 && level == 1 ? ACHIEVEMENTS_READING.length : storyLevel) - 1]);
					} else if (level == 9 && position == 5) {
						Games.getAchievementsClient(StoryActivity.this, googleSignInAccount).unlock("CgkIn6rsjbYLEAIQLg");
					}
				}
				// Reading to the end logs read_story_<page> with the story level, or the fixed
				// value 131 for the ending.
				if (lastPage) {
					Bundle bundle = new Bundle();
					bundle.putString("value", previousLevel == 14 && level == 1 ? "131" : Integer.toString(storyLevel));
					appTracker.logEvent("read_story_" + storyPager.getCurrentItem(), bundle);
				}
				previousPosition = position;
			}
		});
		if (GameUnlocks.isTelevision(this)) {
			// On televisions a click on the pager is forwarded to the current page's image view,
			// so the remote's select button acts like a tap on the page.
			storyPager.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					StoryPagerAdapter adapter = (StoryPagerAdapter)storyPager.getAdapter();
					ImageView iv = (ImageView)adapter.getFragment(storyPager.getCurrentItem()).getView();
					iv.performClick();
				}
			});
		}
		// Hardware volume keys adjust the music stream, which is the stream every player here
		// uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		trackingEnabled = prefs.getBoolean("googleAnalytics", false);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Nothing in this class handles the sign-in result; it goes only to the superclass.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While skipping is not allowed, back is reported as unhandled and never reaches the
			// superclass, so the activity stays open.
			if (!skippable) {
				return false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			StoryPagerAdapter adapter = (StoryPagerAdapter)storyPager.getAdapter();
			ImageView iv = (ImageView)adapter.getFragment(storyPager.getCurrentItem()).getView();
			iv.performClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Every player is stopped and released on pause and rebuilt in onResume, so no audio
		// continues in the background.
		stopSound();
		for (MediaPlayer player : soundPlayers) {
			if (player != null) {
				player.stop();
				player.release();
			}
		}
		soundPlayers = null;
		// Pages in a row that share a player are released only once, by skipping a player that is
		// the same object as the entry before it.
		if (musicPlayers != null) {
			MediaPlayer oldPlayer = null;
			for (MediaPlayer player : musicPlayers) {
				if (player != null && player != oldPlayer) {
					player.stop();
					player.release();
				}
				oldPlayer = player;
			}
			musicPlayers = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The switches are reread on every resume through GameUnlocks, which decides them from
		// defaultPrefs and the device state, and the button icons are refreshed to match.
		musicB = GameUnlocks.isMusicEnabled(this, defaultPrefs);
		musicIV.setImageResource(musicB ? R.drawable.music_on : R.drawable.music_off);
		GameUnlocks.applyPressTintMax(musicIV);

		soundB = GameUnlocks.isSoundEnabled(this, defaultPrefs);
		soundIV.setImageResource(soundB ? R.drawable.sound_on : R.drawable.sound_off);
		GameUnlocks.applyPressTintMax(soundIV);

		starttxt.setText(getString(R.string.start_click));
		// The level text is formatted from the start_level string with the level number and two
		// names from GameUnlocks for previousLevel and level. It is rebuilt on resume because
		// level may have changed.
		starttxt2.setText(Html.fromHtml(String.format(getString(R.string.start_level), Integer.toString(level), GameUnlocks.findCityName(this, previousLevel, false, true), GameUnlocks.getCityName(this, level, false))));

		int currentItem = storyPager.getCurrentItem();
		// After a resume, the start text is shown again under the same page conditions as in
		// onPageSelected, since the listener does not fire for the page already shown.
		if ((currentItem == size - 1 && (previousLevel != 14 || level != 1) && !(level == 1 && difficulty != 2 && showDifficulty)) || (currentItem == size - 2 && level == 1 && difficulty != 2 && showDifficulty)) {
			starttxt.setVisibility(View.VISIBLE);
			starttxt2.setVisibility(View.VISIBLE);
			starttxt.startAnimation(fadeInOutLoop);
		}
		handler.postDelayed(nextHint, 10000);

		// soundPlayers gets exactly one entry per sounds entry, null where there is no sound or
		// loading failed, so page indexes still line up.
		soundPlayers = new ArrayList<MediaPlayer>(sounds.size());
		for (int i = 0; i < sounds.size(); ++i) {
			boolean prepare = true;
			MediaPlayer player = null;
			int snd = sounds.get(i);
			if (snd != 0) {
				try {
					final AssetFileDescriptor soundFile = getResources().openRawResourceFd(snd);
					if (soundFile != null) {
						player = new MediaPlayer();
						player.setAudioStreamType(AudioManager.STREAM_MUSIC);
						player.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getLength());
						soundFile.close();
						// Only the current page's sound is prepared synchronously so it can play
						// at once; all others prepare asynchronously and are started later by
						// onPageSelected.
						if (i == currentItem) {
							player.prepare();
							if (soundB) {
								player.start();
							}
							prepare = false;
						}
					}
				} catch (final IOException e) {
					player = null;
					Log.d("DigPig", "sound create failed:", e);
				} catch (final IllegalArgumentException e) {
					Log.d("DigPig", "sound create failed:", e);
					player = null;
				} catch (final SecurityException e) {
					Log.d("DigPig", "sound create failed:", e);
					player = null;
				}
			}
			if (player != null && prepare) {
				try {
					// An IllegalStateException from prepareAsync is caught and ignored, and the
					// player stays in the list.
					player.prepareAsync();
				} catch (IllegalStateException e) {
				}
			}
			soundPlayers.add(player);
		}

		musicPlayers = new ArrayList<MediaPlayer>(musics.size());
		// Music id of the page on screen, or 0 when there are no pages; players for that id are
		// prepared at once and started.
		int currentMusicId = musics.size() > 0 ? musics.get(currentItem) : 0;
		for (int i = 0; i < musics.size(); ++i) {
			boolean prepare = true;
			MediaPlayer player = null;
			int music = musics.get(i);
			if (music != 0) {
				// consecutive pages with the same music share one player
				if (i > 0 && musics.get(i - 1) == music) {
					player = musicPlayers.get(i - 1);
					prepare = false;
				 } else {
					try {
						final AssetFileDescriptor musicFile = getResources().openRawResourceFd(music);
						if (musicFile == null) {
							player = null;
						} else {
							player = new MediaPlayer();
							player.setAudioStreamType(AudioManager.STREAM_MUSIC);
							player.setLooping(true);
							player.setDataSource(musicFile.getFileDescriptor(), musicFile.getStartOffset(), musicFile.getLength());
							musicFile.close();
							// The comparison is by resource id, not by index. For level 1 opened
							// on page 0 the id is 0, so the single happy player for pages 1 to 8
							// prepares asynchronously and starts on the first swipe.
							if (music == currentMusicId) {
								player.prepare();
								if (musicB && !player.isPlaying()) {
									player.seekTo(0);
									player.start();
								}
								prepare = false;
							}
						}
					} catch (final IOException e) {
						player = null;
						Log.d("DigPig", "sound create failed:", e);
					} catch (final IllegalArgumentException e) {
						Log.d("DigPig", "sound create failed:", e);
						player = null;
					} catch (final SecurityException e) {
						Log.d("DigPig", "sound create failed:", e);
						player = null;
					}
				}
			}
			if (player != null && prepare) {
				try {
					player.prepareAsync();
				} catch (IllegalStateException e) {
				}
			}
			musicPlayers.add(player);
		}
		if (GameUnlocks.isTelevision(this)) {
			storyPager.requestFocus();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Sign-in runs only when this activity was started with signedIn true.
		if (mGoogleSignInClient == null) {
			return;
		}

		googleSignInAccount = GoogleSignIn.getLastSignedInAccount(StoryActivity.this);

		// An account already holding the full or lite games scope is used directly. Otherwise a
		// silent sign-in is tried, whose result may be ready at once or arrive later.
		if (googleSignInAccount != null && (GoogleSignIn.hasPermissions(googleSignInAccount, Games.SCOPE_GAMES) || GoogleSignIn.hasPermissions(googleSignInAccount, Games.SCOPE_GAMES_LITE))) {
			checkGoogleSignInAccount();
		} else {
			// Try to sign-in without displaying dialogs to the user.
			Task<GoogleSignInAccount> task = mGoogleSignInClient.silentSignIn();
			if (task.isSuccessful()) {
				// There's immediate result available.
				googleSignInAccount = task.getResult();
				checkGoogleSignInAccount();
			} else {
				// No immediate result, wait for the async callback.
				task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
					@Override
					public void onComplete(Task<GoogleSignInAccount> task) {
						// Any failure leaves the account null, and checkGoogleSignInAccount then
						// decides whether to show the interactive sign-in.
						if (task.isSuccessful()) {
							try {
								googleSignInAccount = task.getResult(ApiException.class);
							} catch (ApiException apiException) {
								googleSignInAccount = null;
							}
						} else {
							googleSignInAccount = null;
						}
						checkGoogleSignInAccount();
					}
				});
			}
		}
	}

	/**
	 * Limits the interactive sign-in to one attempt per activity instance.
	 */
	private boolean mAutoStartSignInFlow = true;

	/**
	 * Without an account it may start the interactive sign-in, once and only while gamesDenied is
	 * below 3. With an account it compares the stored difficulty with the value read in onCreate;
	 * they differ only after the ending has raised it. For example, finishing at difficulty 1
	 * stores 2, so the event for difficulty 2 is incremented.
	 */
	public void checkGoogleSignInAccount() {
		if (googleSignInAccount == null) {
			// Automatically start the sign-in flow once
			if (mAutoStartSignInFlow) {
				mAutoStartSignInFlow = false;
				if (prefs.getInt("gamesDenied", 0) < 3) {
					startSignInIntent();
				}
			}
		} else {
			int difficulty = prefs.getInt("difficulty", 1);
			if (this.difficulty != difficulty) {
				String id;
				if (difficulty == 1) {
					id = "CgkIn6rsjbYLEAIQgwE";
				} else if (difficulty == 2) {
					id = "CgkIn6rsjbYLEAIQhAE";
				} else {
					id = "CgkIn6rsjbYLEAIQggE";
				}
				Games.getEventsClient(StoryActivity.this, googleSignInAccount).increment(id, 1);
			}
		}
	}

	/**
	 * The sign-in client is built afresh here with the default games options, not taken from
	 * mGoogleSignInClient.
	 */
	public void startSignInIntent() {
		Intent intent = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).getSignInIntent();
		startActivityForResult(intent, RC_SIGN_IN);
	}

	@Override
	public void onWindowFocusChanged(final boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// The immersive flags are reapplied each time the window regains focus, when the
			// immersive preference is set.
			if (prefs.getBoolean("immersive", false)) {
				View decorView = getWindow().getDecorView();
				// Hide both the navigation bar and the status bar.
				int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				decorView.setSystemUiVisibility(uiOptions);
			}
		}
	}

	/**
	 * Slides the arrow hint in unless it is already visible or the reader is on the last page.
	 */
	public Runnable nextHint = new Runnable() {
		@Override
		public void run() {
			if (next.getVisibility() != View.VISIBLE && !lastPage) {
				next.setVisibility(View.VISIBLE);
				final Animation animation = AnimationUtils.loadAnimation(StoryActivity.this, R.anim.slidein);
				next.startAnimation(animation);
			}
		}
	};

	/**
	 * The hint is set to GONE only after the slide-out animation's duration has passed; until then
	 * it counts as visible, so repeated scroll callbacks start the animation again.
	 */
	public void nextHintGone() {
		if (next.getVisibility() != View.GONE) {
			final Animation animation = AnimationUtils.loadAnimation(StoryActivity.this, R.anim.slideout);
			next.startAnimation(animation);
			handler.postDelayed(nextHintGone, animation.getDuration());
		}
	}

	public Runnable nextHintGone = new Runnable() {
		@Override
		public void run() {
			next.setVisibility(View.GONE);
		}
	};

	public boolean	soundB;
	/**
	 * Player for the feedback clip from prepareSound; it is non-null only between a sound toggle
	 * on and the next stopSound.
	 */
	public MediaPlayer soundDie;

	public boolean	musicB;
	/**
	 * Built in onResume and set to null in onPause; each list is indexed by page.
	 */
	public ArrayList<MediaPlayer> soundPlayers;
	public ArrayList<MediaPlayer> musicPlayers;

	public boolean	signedIn;

	/**
	 * Creates the clip player if needed and prepares it asynchronously; the prepared listener
	 * starts it. Load failures leave soundDie null, so nothing plays.
	 */
	public void prepareSound() {
		if (soundDie == null) {
			try {
				final AssetFileDescriptor soundFile = getResources().openRawResourceFd(R.raw.sound_die);
				if (soundFile != null) {
					soundDie = new MediaPlayer();
					soundDie.setAudioStreamType(AudioManager.STREAM_MUSIC);
					soundDie.setDataSource(soundFile.getFileDescriptor(), soundFile.getStartOffset(), soundFile.getLength());
					soundFile.close();
				}
			} catch (final IOException e) {
				soundDie = null;
				Log.d("DigPig", "sound create failed:", e);
			} catch (final IllegalArgumentException e) {
				Log.d("DigPig", "sound create failed:", e);
				soundDie = null;
			} catch (final SecurityException e) {
				Log.d("DigPig", "sound create failed:", e);
				soundDie = null;
			}
		}
		if (soundDie != null) {
			soundDie.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer player) {
					if (soundDie != null) {
						soundDie.start();
					}
				}
			});
			try {
				soundDie.prepareAsync();
			} catch (IllegalStateException e) {
			}
		}
	}

	/**
	 * Stops and releases the clip player and clears the field, so the next prepareSound builds a
	 * new one.
	 */
	public void stopSound() {
		if (soundDie != null) {
			soundDie.stop();
			soundDie.release();
			soundDie = null;
		}
	}

	/**
	 * Fills the credits scroll view and plays it once. The leading spacer is as tall as the pager,
	 * so the text starts below the screen. The trailing spacer is the pager height minus 200 dp,
	 * so the text can scroll up to that point.
	 */
	public void showCredits() {
		final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = layoutInflater.inflate(R.layout.story_credits, null, false);
		credits.addView(view);
		TextView text = (TextView) credits.findViewById(R.id.credits1);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits1)));
		text = (TextView) credits.findViewById(R.id.credits2);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits2)));
		text = (TextView) credits.findViewById(R.id.credits3);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits3)));
		text = (TextView) credits.findViewById(R.id.credits4);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits4)));
		text = (TextView) credits.findViewById(R.id.credits5);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits5)));
		text = (TextView) credits.findViewById(R.id.credits6);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits6)));
		text = (TextView) credits.findViewById(R.id.credits7);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.credits7)));
		text = (TextView) credits.findViewById(R.id.creditsEnd);
		text.setTypeface(font);
		text.setText(Html.fromHtml(getString(R.string.creditsEnd)));

		credits.findViewById(R.id.credits_start).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, storyPager.getHeight()));
		credits.findViewById(R.id.credits_end).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, storyPager.getHeight() - (int) (200 * getResources().getDisplayMetrics().density)));
		credits.setVisibility(View.VISIBLE);
		credits.startAnimation(fadeIn);
		// The touch listener consumes every touch, so the reader cannot scroll the credits by
		// hand.
		credits.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Scroll time in milliseconds. The content scrolls from 0 to its height minus the viewport
		// height at a steady speed, only forward, since each step applies only a positive dy.
		long duration = 120000;
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Posted rather than run now, so the freshly added view has been laid out and its
				// heights are known.
				ValueAnimator va = ValueAnimator.ofInt(0, credits.getChildAt(0).getHeight() - credits.getHeight());
				va.setDuration(duration);
				va.addUpdateListener(new AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						int scrollTo = (Integer) animation.getAnimatedValue();
						int dy = scrollTo - credits.getScrollY();
						if (dy > 0) {
							credits.smoothScrollBy(0, dy);
						}
					}
				});
				va.setInterpolator(new LinearInterpolator());
				va.start();
			}
		}, 0);
		// After the scroll, the fade-in and 2 more seconds, the credits are marked skippable for
		// later runs and the activity finishes without opening another screen.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Editor edit = prefs.edit();
				edit.putBoolean("creditsSkippable", true);
				edit.apply();
				finish();
			}
		}, duration + fadeIn.getDuration() + 2000);
	}

	/**
	 * Difficulty read from prefs in onCreate. It is not updated when the ending stores a higher
	 * value, which checkGoogleSignInAccount relies on to notice the change.
	 */
	public int difficulty;
	/**
	 * Builds one StoryPageFragment per page and remembers each one by position so the activity can
	 * reach a page's view for key and television clicks.
	 */
	public class StoryPagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<Integer> pages;
		public int level;
		/**
		 * Filled in getItem; a slot stays null until the pager has asked for that position.
		 */
		public StoryPageFragment[] fragments;

		public StoryPagerAdapter(final FragmentManager fragmentManager, final ArrayList<Integer> pages, final int level) {
			super(fragmentManager);
			this.pages = pages;
			this.level = level;

			fragments = new StoryPageFragment[pages.size()];
		}

		/**
		 * Applies a route choice: it sets the activity's level, rebuilds the start text, saves the
		 * level under currentLevel_<difficulty>, and unlocks one of two achievements depending on
		 * whether level 4 was chosen.
		 */
		public void selectLevel(final int level) {
			StoryActivity.this.level = level;
			starttxt2.setText(Html.fromHtml(String.format(getString(R.string.start_level), Integer.toString(level), GameUnlocks.findCityName(StoryActivity.this, previousLevel, false, true), GameUnlocks.getCityName(StoryActivity.this, level, false))));
			Editor edit = prefs.edit();
			edit.putInt("currentLevel_" + difficulty, level);
			edit.apply();
			if (googleSignInAccount != null) {
				Games.getAchievementsClient(StoryActivity.this, googleSignInAccount).unlock(level == 4 ? "CgkIn6rsjbYLEAIQJw" : "CgkIn6rsjbYLEAIQKA");
			}
		}

		public StoryPageFragment getFragment(int position) {
			return fragments[position];
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(final int position) {
			// Each fragment gets the full page list and its position, plus the level, route,
			// memory and difficulty state as they are when the pager first requests it.
			final StoryPageFragment fragment = StoryPageFragment.newInstance(pages, position, level, previousLevel, signedIn, availableMemory, difficulty, showDifficulty);
			fragments[position] = fragment;
			return fragment;
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}
	}

}
