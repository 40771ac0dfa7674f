/*
 * Base row holder for the weather list: it keeps the adapter that created it and the colors and
 * expand/collapse icons a row may use, and each subclass must fill its views from one list item.
 */
package app.weather;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {
    public WeatherAdapter adapter;

    public @ColorInt
    int textColor, accentColor;
    public Drawable collapsedIcon, expandedIcon;

    public BaseViewHolder(WeatherAdapter adapter, View view, @ColorInt int textColor, @ColorInt int accentColor, Drawable collapsedIcon, Drawable expandedIcon) {
        super(view);
        this.adapter = adapter;
        this.textColor = textColor;
        this.accentColor = accentColor;
        this.collapsedIcon = collapsedIcon;
        this.expandedIcon = expandedIcon;
    }

    /**
     * Called by the adapter with the list item, the animation length and the item's index in the
     * adapter's list.
     */
    public abstract void bind(WeatherItem item, long duration, int position);
}
