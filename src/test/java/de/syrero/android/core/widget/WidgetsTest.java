/*
 * Robolectric tests that start WidgetsExample and run the main looper so pending layout and posted
 * work finish, then check view sizes, touch delivery and drawn pixels. Two more tests build a
 * CatchedLinearLayout and the Max layouts directly to check how a failing child draw is caught and
 * how attribute limits cap the measured size.
 */
package de.syrero.android.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.circularreveal.CircularRevealWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.resources.DrawableIds;
import de.syrero.android.core.util.CatchedLinearLayout;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {

    /**
     * Renders at the view's laid-out size; a view still 0 wide or high would make createBitmap
     * throw.
     */
    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void theWidgetsShowInALayoutAndTouchesReachTheButtonToo() {
        WidgetsExample example = Robolectric.buildActivity(WidgetsExample.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup column = (ViewGroup) example.tap.getParent().getParent();
        for (int i = 0; i < column.getChildCount(); i++) {
            // The message names the class of any child that was laid out with no height.
            assertTrue(column.getChildAt(i).getClass().getSimpleName(), column.getChildAt(i).getHeight() > 0);
        }
        int[] clicks = {0};
        example.tap.setOnClickListener(v -> clicks[0]++);
        long now = SystemClock.uptimeMillis();
        float x = example.tap.getWidth() / 2f;
        float y = example.tap.getHeight() / 2f;
        ViewGroup touchable = (ViewGroup) example.tap.getParent();
        // The events are sent to the parent layout, not the button, so they take the path through
        // it; x and y are the button's centre, with 50 ms between down and up.
        touchable.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        touchable.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The button posts its click when the up arrives, so the looper must run before clicks is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("touches: 1", example.touchCount.getText().toString());
        assertEquals(1, clicks[0]);
        LargeProgressBarDeterminate progress = (LargeProgressBarDeterminate) column.getChildAt(4);
        assertEquals(DrawableIds.large_background_progress, shadowOf(progress.getBackground()).getCreatedFromResId());
    }

    @Test
    public void theBubbleEdgeHasItsNotchAndTheRevealDrawsThroughItsHelper() {
        WidgetsExample example = Robolectric.buildActivity(WidgetsExample.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bubble = draw(example.bubble);
        int middle = bubble.getWidth() / 2;
        // Two pixels below the top, the pixel is transparent in the notch at the middle and has
        // the fill colour at a sixth of the width; the fill also shows near the bottom.
        assertEquals(Color.TRANSPARENT, bubble.getPixel(middle, 2));
        assertEquals(0xff43a047, bubble.getPixel(middle / 3, 2));
        assertEquals(0xff43a047, bubble.getPixel(middle, bubble.getHeight() - 2));

        CircularRevealWidget.RevealInfo info = example.reveal.getRevealInfo();
        // The radius was set to 40 dp on an 80 dp square, so it is half the width, to within half
        // a pixel.
        assertEquals(example.reveal.getWidth() / 2f, info.radius, 0.5f);
        ColorDrawable overlay = new ColorDrawable(0xffffeb3b);
        overlay.setBounds(0, 0, 10, 10);
        example.reveal.setCircularRevealOverlayDrawable(overlay);
        // The overlay's bounds cover only the top-left 10 by 10 pixels, so yellow at the centre
        // means it is drawn around the reveal centre rather than at its bounds.
        assertEquals(0xffffeb3b, draw(example.reveal).getPixel(example.reveal.getWidth() / 2, example.reveal.getHeight() / 2));
    }

    @Test
    public void aCatchedLayoutLivesThroughAnOversizedBitmapAndRefreshes() {
        CatchedLinearLayout layout = new CatchedLinearLayout(RuntimeEnvironment.getApplication());
        // The message is held in an array so it can be changed after the anonymous child is built.
        String[] failure = {"bitmap size exceeds 32bits"};
        View child = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public void draw(Canvas canvas) {
                throw new IllegalArgumentException(failure[0]);
            }
        };
        layout.addView(child, 10, 10);
        layout.measure(View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 10, 10);
        int[] refreshed = {0};
        layout.setRefresh(() -> refreshed[0]++, new Handler(Looper.getMainLooper()));
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // The oversized-bitmap error is swallowed and drawChild returns false; one refresh is
        // posted to the main handler and runs on idle.
        assertFalse(layout.drawChild(canvas, child, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, refreshed[0]);
        // Same exception type with another message: the layout is expected to rethrow it.
        failure[0] = "something else";
        try {
            layout.drawChild(canvas, child, 0);
            fail("only oversized bitmaps are caught");
        } catch (IllegalArgumentException expected) {
        }
    }

    static void measure(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY));
    }

    @Test
    public void maxLayoutsCapTheSizeThatTheirAttributesGive() {
        // Caps of 100 px wide and 50 px high meet an exact 400 by 30 measure: the width is cut to
        // 100, and the height stays 30 because it is under its cap.
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.maxWidth, "100px")
                .addAttribute(android.R.attr.maxHeight, "50px").build();
        for (ViewGroup layout : new ViewGroup[]{new MaxLinearLayout(RuntimeEnvironment.getApplication(), attrs),
                new MaxRelativeLayout(RuntimeEnvironment.getApplication(), attrs)}) {
            measure(layout);
            assertEquals(100, layout.getMeasuredWidth());
            assertEquals(30, layout.getMeasuredHeight());
        }
        ViewGroup fromCode = new MaxLinearLayout(RuntimeEnvironment.getApplication());
        measure(fromCode);
        // Without attributes there is no cap, so the exact 400 px stays.
        assertEquals(400, fromCode.getMeasuredWidth());
    }
}
