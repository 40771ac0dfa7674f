/*
 * A ViewPager whose swipe and D-pad paging can be turned off; while off, left and right D-pad
 * presses become taps on the current StoryPageFragment instead.
 */
package com.zalteno.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.zalteno.StoryActivity;
import com.zalteno.StoryPageFragment;

/**
 * A {@link androidx.viewpager.widget.ViewPager} subclass that can have paging disabled.
 */
public class ViewPagerDisable extends ViewPager {

    public boolean pagingEnabled = true;

    public ViewPagerDisable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        if (!pagingEnabled && (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT)) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                StoryActivity.StoryPagerAdapter adapter = (StoryActivity.StoryPagerAdapter) getAdapter();
                StoryPageFragment storyPageFragment = adapter.getFragment(getCurrentItem());
                ImageView view = (ImageView) storyPageFragment.getView();
                // Right passes the full width and left passes 0, so handleTap treats them as taps
                // on the right or left half.
                storyPageFragment.handleTap(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ? view.getWidth() : 0);
            }
            // Both key-down and key-up of these keys are reported as not handled by the pager.
            return false;
        }
        return super.executeKeyEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With paging off, super is never called, so the pager neither intercepts nor scrolls and
        // the page's own listeners get every touch.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
