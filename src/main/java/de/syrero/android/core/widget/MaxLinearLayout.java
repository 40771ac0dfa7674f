/*
 * LinearLayout whose size can be capped by android:maxWidth and android:maxHeight in XML; init
 * reads both once at inflation, and onMeasure shrinks the incoming limits before the normal
 * measurement runs.
 */
package de.syrero.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxLinearLayout extends LinearLayout {
	/**
	 * -1 means no limit, the value when the attribute is absent or the code-only constructor is
	 * used.
	 */
	private int maxWidth = -1;
	private int maxHeight = -1;
	
	/**
	 * Built from code, neither size is limited.
	 */
	public MaxLinearLayout(final Context context) {
		super(context);
	}

	public MaxLinearLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	    init(context, attrs);
	}

	private MaxLinearLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, attrs);
	}

    private void init(final Context context, final AttributeSet attrs)
    {
        final TypedArray widthArray = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.maxWidth });
        // Each attribute has its own one-entry TypedArray, so index 0 is always the requested one;
        // recycling returns the array for reuse.
        maxWidth = widthArray.getDimensionPixelSize(0, -1);
        widthArray.recycle();
        
        final TypedArray heightArray = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.maxHeight });
        maxHeight = heightArray.getDimensionPixelSize(0, -1);
        heightArray.recycle();
    }
	
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Only the size is capped and the mode is kept. Example: AT_MOST 1080 with maxWidth 600
		// becomes AT_MOST 600, and EXACTLY 1080 becomes EXACTLY 600; under UNSPECIFIED the mode
		// still lets children grow past the cap.
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		if (maxWidth >= 0) {
			widthSize = Math.min(widthSize, maxWidth);
		}
		int modifiedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, widthMode);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		if (maxHeight >= 0) {
			heightSize = Math.min(heightSize, maxHeight);
		}
		int modifiedHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		super.onMeasure(modifiedWidthMeasureSpec, modifiedHeightMeasureSpec);
	}
}
