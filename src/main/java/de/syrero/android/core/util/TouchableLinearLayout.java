/*
 * Lets a touch listener watch every event passing through the layout without taking any:
 * interception always returns false, so children still get the events, and the layout's own
 * onTouchEvent declines them too.
 */
package de.syrero.android.core.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchableLinearLayout extends LinearLayout {
	private OnTouchListener onTouchListener;
	
    public TouchableLinearLayout(Context context) {
        super(context);
        onTouchListener = null;
    }
    
    public TouchableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        onTouchListener = null;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	if (onTouchListener != null) {
    		onTouchListener.onTouch(null, ev);
    	}
    	return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	return false;
    }
    
    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
    	this.onTouchListener = onTouchListener;
    }
}
