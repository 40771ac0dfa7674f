package de.syrero.android.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that shows a value, drawn over the background drawable that
 * getBackgroundResource names.
 */
public class ProgressBarDeterminate extends ProgressBar {
    public ProgressBarDeterminate(Context context, AttributeSet attrs) {
        // The horizontal style is the default style attribute here, so a layout needs to give
        // none.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(false);
        // Called from the constructor, so an override runs before the subclass's own fields are
        // set and should return a constant.
        setBackgroundResource(getBackgroundResource());
    }

    /**
     * The drawable behind the bar; 0 for none.
     */
    public int getBackgroundResource() {
        return 0;
    }
}
