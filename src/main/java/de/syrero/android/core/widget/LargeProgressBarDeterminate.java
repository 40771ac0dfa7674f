/*
 * Same determinate progress bar as its parent, except that getBackgroundResource returns the large
 * background drawable id.
 */
package de.syrero.android.core.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.resources.DrawableIds;

public class LargeProgressBarDeterminate extends ProgressBarDeterminate {
    public LargeProgressBarDeterminate(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	@Override
	public int getBackgroundResource() {
		return DrawableIds.large_background_progress;
	}
}
