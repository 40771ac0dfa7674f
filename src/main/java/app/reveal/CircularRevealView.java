/*
 * A plain view that hands circular reveal state and drawing to a Material CircularRevealHelper.
 * The helper draws through actualDraw and actualIsOpaque, which call the View superclass directly.
 * This lets the overridden draw and isOpaque route through the helper without recursing into
 * themselves. The cache, reveal info, scrim color and overlay drawable methods all forward
 * straight to the helper.
 */
package app.reveal;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.circularreveal.CircularRevealHelper;
import com.google.android.material.circularreveal.CircularRevealWidget;

/**
 * A view that is circularly revealable.
 */
public class CircularRevealView extends View implements CircularRevealWidget {

    @NonNull
    public CircularRevealHelper revealHelper;

    public CircularRevealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Assigned after the super constructor; the null checks in draw and isOpaque handle any
        // call that arrives before this assignment.
        revealHelper = new CircularRevealHelper(this);
    }

    @Override
    public void actualDraw(Canvas canvas) {
        // Must call super.draw rather than draw, because the helper invokes this from inside the
        // overridden draw.
        super.draw(canvas);
    }

    @Override
    public boolean actualIsOpaque() {
        return super.isOpaque();
    }


    @Override
    public void buildCircularRevealCache() {
        revealHelper.buildCircularRevealCache();
    }

    @Override
    public void destroyCircularRevealCache() {
        revealHelper.destroyCircularRevealCache();
    }

    @Override
    public void draw(Canvas canvas) {
        if (revealHelper != null) {
            // The helper decides whether to clip to the reveal circle and paint the scrim and
            // overlay, calling back into actualDraw for the view's own content.
            revealHelper.draw(canvas);
        } else {
            super.draw(canvas);
        }
    }

    @Nullable
    @Override
    public Drawable getCircularRevealOverlayDrawable() {
        return revealHelper.getCircularRevealOverlayDrawable();
    }

    @Override
    public int getCircularRevealScrimColor() {
        return revealHelper.getCircularRevealScrimColor();
    }

    @Nullable
    @Override
    public CircularRevealWidget.RevealInfo getRevealInfo() {
        return revealHelper.getRevealInfo();
    }

    @Override
    public boolean isOpaque() {
        if (revealHelper != null) {
            // Lets the helper report the view as not opaque while a partial reveal is in progress.
            return revealHelper.isOpaque();
        } else {
            return super.isOpaque();
        }
    }

    @Override
    public void setCircularRevealOverlayDrawable(@Nullable Drawable drawable) {
        revealHelper.setCircularRevealOverlayDrawable(drawable);
    }

    @Override
    public void setCircularRevealScrimColor(@ColorInt int color) {
        revealHelper.setCircularRevealScrimColor(color);
    }

    @Override
    public void setRevealInfo(@Nullable CircularRevealWidget.RevealInfo revealInfo) {
        revealHelper.setRevealInfo(revealInfo);
    }
}
