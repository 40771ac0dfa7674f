/*
 * Keeps a LinearLayout drawing when a child's draw throws one of two known failures: that child is
 * skipped for this frame, and the refresh runnable given to setRefresh is posted at once on its
 * handler so the view can be drawn again.
 */
package de.syrero.android.core.util;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

public class CatchedLinearLayout extends LinearLayout {
	public Runnable refresh;
	public Handler refreshHandler;
	public Object refreshSync;
	
    public CatchedLinearLayout(Context context) {
        super(context);
        refresh = null;
        refreshHandler = null;
        refreshSync = new Object();
    }
    
    public CatchedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        refresh = null;
        refreshHandler = null;
        refreshSync = new Object();
    }
    
    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
    	try {
        	return super.drawChild(canvas, child, drawingTime);
    	} catch (IllegalArgumentException e) {
    		if (e.getMessage().indexOf("bitmap size exceeds 32bits") >= 0) {
    			Log.w("SyreroCore", "ignoring " + e.getMessage());
    			// setRefresh must have been called before such a failure, because the handler and
    			// runnable are used as set; the shared lock keeps the pair from changing mid-post.
    			synchronized(refreshSync) {
    				refreshHandler.postDelayed(refresh, 0);
    			}
    			return false;
    		} else {
    			// Any other IllegalArgumentException propagates unchanged.
    			throw e;
    		}
    	} catch (NegativeArraySizeException e) {
			Log.w("SyreroCore", "ignoring " + e.getMessage());
			synchronized(refreshSync) {
				refreshHandler.postDelayed(refresh, 0);
			}
			return false;
    	}
    }
    
    public void setRefresh(Runnable refresh, Handler refreshHandler) {
    	synchronized(refreshSync) {
    		this.refresh = refresh;
    		this.refreshHandler = refreshHandler;
    	}
    }
}
