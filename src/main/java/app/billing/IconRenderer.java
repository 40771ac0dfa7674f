/*
 * Renders a text string into a square ARGB bitmap and wraps it as a drawable. createIconBitmap
 * does the drawing; the drawable methods and createWeatherIcon only fix sizes or rotation and pass
 * them on. loadIconTypeface loads the weather-icons font from assets on its first call and caches
 * it in iconTypeface for later calls.
 */
package app.billing;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class IconRenderer {
    /**
     * Set by loadIconTypeface on first use and null until then.
     */
    public static Typeface iconTypeface;

    public static Bitmap createIconBitmap(final Context context, final String icon, final Typeface typeface,
                                       final int size, final int textSize, final int color, int rotate) {
        final float density = context.getResources().getDisplayMetrics().density;
        // size and textSize are in dp; e.g. density 2 with size 24 gives a 48×48 pixel bitmap, and
        // text size 22 becomes 44 px.
        final float pixelSize = size * density;
        final Bitmap bitmap = Bitmap.createBitmap((int)pixelSize, (int)pixelSize, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        float iconTextSize = textSize * density;
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setTextSize(iconTextSize);
        Rect textBounds = new Rect();
        paint.getTextBounds(icon, 0, icon.length(), textBounds);
        // shrink the text until it fits into the requested text size
        float fittedTextSize = iconTextSize;
        // The limit stays iconTextSize while only the paint shrinks, in 0.5 px steps, until the
        // bounds fit an iconTextSize square; e.g. a 50 px wide glyph at 44 px keeps shrinking
        // until its measured width is at most 44. An empty icon has zero bounds and skips the
        // loop.
        while (textBounds.right - textBounds.left > iconTextSize || textBounds.bottom - textBounds.top > iconTextSize) {
            fittedTextSize -= 0.5f;
            paint.setTextSize(fittedTextSize);
            paint.getTextBounds(icon, 0, icon.length(), textBounds);
        }
        if (rotate > 0) {
            int hp = (int)(pixelSize / 2);
            // Rotation is about the bitmap's centre and happens before drawing. Only positive
            // angles rotate; 0 or negative leaves the canvas unrotated.
            canvas.rotate(rotate, hp, hp);
        }
        final float padX = (pixelSize - (textBounds.right - textBounds.left)) / 2;
        final float padY = (pixelSize - (textBounds.bottom - textBounds.top)) / 2;
        // The baseline puts the glyph's bottom edge, baseline plus textBounds.bottom, at pixelSize
        // - padY, centring it vertically; e.g. a 48 px bitmap and a 30 px tall glyph give padY 9
        // and a bottom edge at 39.
        canvas.drawText(icon, padX, pixelSize - padY - textBounds.bottom, paint);
        return bitmap;
    }

    public static Drawable createIconDrawable(final Context context, final String icon, final Typeface typeface,
                                          final int size, final int textSize, final int color) {
        return createRotatedIconDrawable(context, icon, typeface, size, textSize, color, 0);
    }

    public static Drawable createRotatedIconDrawable(final Context context, final String icon, final Typeface typeface,
                                              final int size, final int textSize, final int color, int rotation) {
        return new BitmapDrawable(context.getResources(),
                createIconBitmap(context, icon, typeface, size, textSize, color, rotation));
    }

    public static Drawable createWeatherIcon(final Context context, final String icon, final Typeface typeface, final int color) {
        // Fixed 24 dp square with 22 dp text, which leaves 1 dp on each side before fitting.
        return createIconDrawable(context, icon, typeface, 24, 22, color);
    }

    public static Typeface loadIconTypeface(final Context context) {
        // The string literal is interned, so every caller locks the same object and the font is
        // created only once.
        synchronized ("weathericons-regular-webfont.ttf") {
            if (iconTypeface == null) {
                iconTypeface = Typeface.createFromAsset(context.getAssets(), "weathericons-regular-webfont.ttf");
            }
            return iconTypeface;
        }
    }
}
