/*
 * Holder for the extra row: it receives the adapter's colors and icons but sets no views, only
 * checking that the item handed to it is an ExtraItem.
 */
package app.weather;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;

public class ExtraViewHolder extends BaseViewHolder {
    public ExtraViewHolder(WeatherAdapter adapter, View view, @ColorInt int textColor, @ColorInt int accentColor, Drawable collapsedIcon, Drawable expandedIcon) {
        super(adapter, view, textColor, accentColor, collapsedIcon, expandedIcon);
    }

    @Override
    public void bind(WeatherItem item, long duration, int position) {
        if (!(item instanceof ExtraItem)) throw new IllegalStateException();
    }
}
