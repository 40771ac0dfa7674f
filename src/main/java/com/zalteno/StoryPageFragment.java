/*
 * Shows one story page as a bitmap inside a ViewPager and turns taps into page turns or story
 * choices. newInstance packs the arguments into a Bundle, onCreate reads them back and measures
 * the display, and onCreateView decodes the page image and wires click and touch handling. Touches
 * go through a GestureDetector to handleTap, which on two special pages reads the tap's horizontal
 * position as a choice. Other clicks advance the pager, and a click on the last page finishes the
 * activity and can relaunch FullscreenActivity.
 */
package com.zalteno;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import app.billing.Analytics;

public class StoryPageFragment extends Fragment {
	public int page;
	public ArrayList<Integer> images;
	public int level;
	public int previousLevel;
	public boolean signedIn;
	
	public ImageView imageView;
	public int difficulty;
	public boolean showDifficulty;
	public Context context;
	public int screenSize;
	public float density;
	public GestureDetector gestureDetector;
	public Bitmap bitmap;
	
	public StoryPageFragment() {
		super();
	}
	
	public static StoryPageFragment newInstance(ArrayList<Integer> story, int page, int level, int previousLevel, boolean signedIn, long availableMemory, int difficulty, boolean showDifficulty) {
		Bundle bundle = new Bundle();
    	bundle.putInt("page", page);
    	bundle.putIntegerArrayList("images", story);
    	bundle.putInt("level", level);
    	bundle.putInt("previouslevel", previousLevel);
    	bundle.putBoolean("signedIn", signedIn);
    	bundle.putLong("availableMemory", availableMemory);
    	bundle.putInt("difficulty", difficulty);
    	bundle.putBoolean("showDifficulty", showDifficulty);
    	StoryPageFragment fragment = new StoryPageFragment();
    	fragment.setArguments(bundle);
    	return fragment;
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get the arguments
        page = getArguments().getInt("page");
        images = getArguments().getIntegerArrayList("images");
        level = getArguments().getInt("level");
        previousLevel = getArguments().getInt("previouslevel");
        signedIn = getArguments().getBoolean("signedIn");
        difficulty = getArguments().getInt("difficulty");
        showDifficulty = getArguments().getBoolean("showDifficulty");
        
        // Set parent context and screen size
        context = getActivity().getApplicationContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Example: a 480x800 display gives 800 in either orientation.
        screenSize = metrics.widthPixels > metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Create an imageview
    	imageView = (ImageView) inflater.inflate(R.layout.story_page, container, false);
    	imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewPager pager = (ViewPager) v.getParent();
				int page = pager.getCurrentItem();
				int last = pager.getAdapter().getCount() - 1;
				// Here last is count - 1, so these pages match handleTap's count - 2 and count - 1
				// checks, and returning stops a click from also turning a choice page; with 10
				// pages the level choice is page 8 and the difficulty choice page 9. In the third
				// case a click on the last page does nothing.
				if (level == 4 && previousLevel != 5 && page == last - 1) {
					return;
				}
				else if (level == 1 && difficulty != 2 && showDifficulty && page == last) {
					return;
				}
				else if (page == last && previousLevel == 14 && level == 1)
				{
					return;
				}
				if (page < last) {
					pager.setCurrentItem(page+1);
				}
				else
				{
					// Leaving the last page clears showDifficulty in the same preferences file
					// that handleTap writes and AlarmService reads.
					SharedPreferences data = context.getSharedPreferences(FullscreenActivity.class.getSimpleName(),
							Context.MODE_PRIVATE);
					SharedPreferences.Editor edit = data.edit();
					edit.putBoolean("showDifficulty", false);
					edit.apply();
					getActivity().finish();
					// The activity is relaunched unless the previous level was 14 and this is
					// level 1, in which case it only finishes.
					if (previousLevel != 14 || level != 1) {
						getActivity().overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
						Intent intent = new Intent(context, FullscreenActivity.class);
			            intent.putExtra("signedIn", signedIn);
			            startActivity(intent);
			            getActivity().overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
					}
			}
    	}});
    	imageView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The detector field is read at event time, so the one assigned further down is in
				// place before the first touch; when handleTap returns true the event is consumed
				// and the view's own click handling does not see it.
				return gestureDetector.onTouchEvent(event);
			}
		});
        Integer drawable = images.get(page);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        
        // Small low-density screens take every second pixel each way, a quarter of the memory:
        // density 1.0 on a 320x480 display gives 480 <= 500, so sample size 2; density 2.0 or more
        // always decodes at full size.
        options.inSampleSize = (density < 2.0f && screenSize <= 500) ? 2 : 1;

        bitmap = BitmapFactory.decodeResource(context.getResources(), drawable, options);
        imageView.setImageBitmap(bitmap);
        
        gestureDetector = new GestureDetector(context,new GestureDetector.OnGestureListener() {
	        
	        @Override
	        public boolean onSingleTapUp(MotionEvent e) {
	            // onDown returns false, so the touch also reaches the view's click handling; only
	            // a finished single tap reaches handleTap.
	            return handleTap(e.getX());
	        }
	        
	        @Override
	        public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX, float distanceY) {
	            return false;
	        }
	        @Override
	        public void onShowPress(MotionEvent e) {
	            
	        }
	        @Override
	        public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX, float velocityY) {
	            return false; 
	        }
	        @Override
	        public boolean onDown(MotionEvent e) {
	            return false; // no need to do anything
	        }
	        @Override
	        public void onLongPress(MotionEvent e) {
	           
	        }
        });
        
        return imageView;
    }

    /**
     * Returns true only on the level-choice or difficulty-choice page; returns false if the view,
     * pager, adapter or next page's view is missing, or on any other page.
     */
    public boolean handleTap(float x) {
    	if (imageView == null)
    	{
    		return false;
    	}
    	ViewPager pager = (ViewPager) imageView.getParent();
    	if (pager == null)
    	{
    		return false;
    	}
    	StoryActivity.StoryPagerAdapter adapter = (StoryActivity.StoryPagerAdapter) pager.getAdapter();
        if (adapter == null)
        {
        	return false;
        }
		int page = pager.getCurrentItem();
		// Unlike onClick, last here is the page count, so count - 2 and count - 1 are the
		// second-to-last and last pages.
		int last = adapter.getCount();
		if (level == 4 && previousLevel != 5 && page == last - 2) {
			// The left half shows one image on the next page and selects level 5, the right half
			// another image and level 4, then the pager moves on; without the next page's view
			// nothing changes.
			if (x < imageView.getWidth() / 2)
			{
				Fragment fragment = adapter.getFragment(page+1);
				ImageView nextImageView = (ImageView) fragment.getView();
				if (nextImageView == null)
				{
					return false;
				}
				nextImageView.setImageResource(R.drawable.story4_9_tromso);
				adapter.selectLevel(5);
				pager.setCurrentItem(page+1);
			}
			else if (x > imageView.getWidth() / 2)
			{
				Fragment fragment = adapter.getFragment(page+1);
				ImageView nextImageView = (ImageView) fragment.getView();
				if (nextImageView == null)
				{
					return false;
				}
				nextImageView.setImageResource(R.drawable.story4_9_new_york);
				adapter.selectLevel(4);
				pager.setCurrentItem(page+1);
			}
			
			// A tap exactly on the midpoint matches neither side but is still reported as handled,
			// with no page change.
			return true;
		}
		else if (level == 1 && difficulty != 2 && showDifficulty && page == last - 1) {
			int tapX = imageView.getWidth() / 2;
			SharedPreferences data = context.getSharedPreferences(FullscreenActivity.class.getSimpleName(),
					Context.MODE_PRIVATE);
			int newDifficulty;
			// Left half picks difficulty 0, right half or the exact midpoint picks 1; the choice
			// is saved and the prompt turned off.
			if (x < tapX)
			{
				newDifficulty = 0;
			}
			else
			{
				newDifficulty = 1;
			}
			SharedPreferences.Editor edit = data.edit();
			edit.putInt("difficulty", newDifficulty);
			edit.putBoolean("showDifficulty", false);
			edit.apply();
			Bundle bundle = new Bundle();
			// Logs an event named like change_difficulty_to_1 with an empty bundle.
			Analytics.getInstance(context).logEvent("change_difficulty_to_" + newDifficulty, bundle);
			getActivity().finish();
			if (previousLevel != 14 || level != 1) {
				getActivity().overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
				Intent intent = new Intent(context, FullscreenActivity.class);
				intent.putExtra("signedIn", signedIn);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.fadein_fast, R.anim.fadeout_fast);
			}
			return true;
		}
		return false;
    }

    @Override
    public void onDestroy() {
    	// The view drops the bitmap before it is recycled, so nothing draws a recycled bitmap;
    	// expects onCreateView to have run.
    	imageView.setImageBitmap(null);
    	imageView = null;
    	bitmap.recycle();
    	bitmap = null;
    	System.gc();
    	super.onDestroy();
    }
}
