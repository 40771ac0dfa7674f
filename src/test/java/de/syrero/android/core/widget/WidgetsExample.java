/*
 * Builds one screen in code: a white, padded vertical column that holds each widget along with a
 * few helper layouts, with sizes scaled by a rounded density. The public fields give WidgetsTest
 * the tap button, the touch counter, the reveal square and the notched bar. The order in which
 * children are added fixes their indexes in the column.
 */
package de.syrero.android.core.widget;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.zalteno.MyRelativeLayout;
import com.zalteno.R;

import app.reveal.CircularRevealView;
import app.shape.BubbleShape;
import de.syrero.android.core.util.CatchedLinearLayout;
import de.syrero.android.core.util.TouchableLinearLayout;

/**
 * The README's library example for the widgets: one screen that holds each of them, built in code.
 */
public class WidgetsExample extends AppCompatActivity {
    public int touches;
    public TextView touchCount;
    public Button tap;
    public CircularRevealView reveal;
    public View bubble;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is rounded to a whole factor, so every size below is a whole pixel count; a
        // density of 1.5 gives 2, which makes the 8 dp padding 16 px rather than 12.
        int dp = Math.round(getResources().getDisplayMetrics().density);
        MaxLinearLayout column = new MaxLinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(8 * dp, 8 * dp, 8 * dp, 8 * dp);
        column.setBackgroundColor(Color.WHITE);

        StateImageButton menu = new StateImageButton(this);
        menu.setImageResource(R.drawable.menu);
        // Children go in at indexes 0 to 6 in the order they are added; the test reads the
        // progress bar as index 4.
        column.addView(menu);

        // every touch is counted, and the button inside still gets it
        TouchableLinearLayout touchable = new TouchableLinearLayout(this);
        touchCount = new TextView(this);
        touchable.setOnTouchListener((view, event) -> {
            // Only the down of each gesture counts, so one tap (down then up) adds exactly one.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                touchCount.setText("touches: " + ++touches);
            }
            return false;
        });
        tap = new Button(this);
        tap.setText("Tap");
        touchable.addView(tap);
        touchable.addView(touchCount);
        column.addView(touchable);

        CatchedLinearLayout catched = new CatchedLinearLayout(this);
        // The refresh action is the layout's own invalidate, run through a Handler on the looper
        // of the thread calling onCreate; the test shows one refresh posted after a child draw
        // fails with an oversized bitmap.
        catched.setRefresh(catched::invalidate, new Handler());
        TextView inCatched = new TextView(this);
        inCatched.setText("CatchedLinearLayout");
        catched.addView(inCatched);
        column.addView(catched);

        MaxRelativeLayout box = new MaxRelativeLayout(this);
        MyRelativeLayout inner = new MyRelativeLayout(this);
        TextView inInner = new TextView(this);
        inInner.setText("MaxRelativeLayout > MyRelativeLayout");
        inner.addView(inInner);
        box.addView(inner);
        column.addView(box);

        LargeProgressBarDeterminate progress = new LargeProgressBarDeterminate(this, null);
        progress.setProgress(60);
        column.addView(progress, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 12 * dp));

        // a square revealed as a circle around its centre
        reveal = new CircularRevealView(this, null);
        reveal.setBackgroundColor(0xff1e88e5);
        // Centre (40 dp, 40 dp) with radius 40 dp on the 80 dp square below: the circle sits
        // inside the square and touches each edge at its middle.
        reveal.setRevealInfo(new CircularRevealWidget.RevealInfo(40 * dp, 40 * dp, 40 * dp));
        column.addView(reveal, new LinearLayout.LayoutParams(80 * dp, 80 * dp));

        // a bar with a notch in its top edge
        BubbleShape notch = new BubbleShape();
        notch.setHeight(40 * dp);
        notch.setEdgeWidth(4 * dp);
        notch.setArcRadius(8 * dp);
        notch.setCradleRadius(-1);
        // Only the top edge is replaced by the notch; the test expects the top row to be
        // transparent at the bar's middle but green at a sixth of its width, and green near the
        // bottom.
        MaterialShapeDrawable shape = new MaterialShapeDrawable(ShapeAppearanceModel.builder().setTopEdge(notch).build());
        shape.setFillColor(ColorStateList.valueOf(0xff43a047));
        bubble = new View(this);
        bubble.setBackground(shape);
        LinearLayout.LayoutParams bar = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 56 * dp);
        bar.topMargin = 24 * dp;
        column.addView(bubble, bar);

        setContentView(column);
    }
}
