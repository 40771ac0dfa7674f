/*
 * A RelativeLayout whose onMeasure and requestLayout overrides only call the superclass, so it
 * lays out exactly like RelativeLayout. Its three constructors match the framework ones used when
 * the layout is built in code or inflated from XML.
 */
package com.zalteno;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MyRelativeLayout extends RelativeLayout {

    public MyRelativeLayout(final Context context) {
        super(context);
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    public MyRelativeLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyRelativeLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }
}
