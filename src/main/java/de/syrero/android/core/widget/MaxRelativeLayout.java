/*
 * RelativeLayout whose measured width and height can be limited by android:maxWidth and
 * android:maxHeight from XML; init reads them at inflation and onMeasure lowers the parent's size
 * limits before RelativeLayout lays out its children.
 */
package de.syrero.android.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MaxRelativeLayout extends RelativeLayout {
	/**
	 * A value of -1 leaves that dimension unlimited; it stays so when the XML omits the attribute
	 * or the layout is built in code.
	 */
	private int maxWidth = -1;
	private int maxHeight = -1;
	
	/**
	 * Built from code, neither size is limited.
	 */
	public MaxRelativeLayout(final Context context) {
		super(context);
	}

	public MaxRelativeLayout(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	    init(context, attrs);
	}

	private MaxRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs);
		init(context, attrs);
	}

    private void init(final Context context, final AttributeSet attrs)
    {
        final TypedArray widthArray = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.maxWidth });
        maxWidth = widthArray.getDimensionPixelSize(0, -1);
        widthArray.recycle();
        
        final TypedArray heightArray = context.obtainStyledAttributes(attrs,
                new int[] { android.R.attr.maxHeight });
        maxHeight = heightArray.getDimensionPixelSize(0, -1);
        heightArray.recycle();
    }
	
	@Override
	public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		// Example: a height spec of AT_MOST 2000 with maxHeight 500 is handed on as AT_MOST 500,
		// and an attribute of 0 caps the size to zero. The mode is never changed, so an
		// UNSPECIFIED spec is not restricted by the cap.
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
