/*
 * Fills the sunrise/sunset row. It sets both text labels and draws both icons from glyph strings
 * using the given icon typeface in the holder's text color. Taps on the row go to the click
 * listener of the day row directly above, so tapping the sun row toggles that day.
 */
package app.weather;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.billing.IconRenderer;
import app.resources.StringRes;
import app.resources.ViewIds;

public class SunViewHolder extends BaseViewHolder {
    public Typeface typeface;
    public ImageView sunriseIcon;
    public ImageView sunsetIcon;
    public TextView sunriseText;
    public TextView sunsetText;

    public SunViewHolder(WeatherAdapter adapter, View view, Typeface typeface, @ColorInt int textColor, @ColorInt int accentColor, Drawable collapsedIcon, Drawable expandedIcon) {
        super(adapter, view, textColor, accentColor, collapsedIcon, expandedIcon);
        this.typeface = typeface;
        sunriseIcon = view.findViewById(ViewIds.sunrise);
        sunsetIcon = view.findViewById(ViewIds.sunset);

        sunriseText = view.findViewById(ViewIds.sunriseDescription);
        sunsetText = view.findViewById(ViewIds.sunsetDescription);
    }

    @Override
    public void bind(WeatherItem item, long duration, int position) {
        if (!(item instanceof SunItem)) throw new IllegalStateException();

        // Only the row directly above is checked; a day's listener is set on the item when
        // DayViewHolder binds it, and stays null before that.
        if (position > 0) {
            WeatherItem i = adapter.getItems().get(position - 1);
            if (i != null && i instanceof DayItem)
                itemView.setOnClickListener(((DayItem) i).getClickListener());
        }

        SunItem si = (SunItem) item;

        // Both icons are rebuilt from the string resources on every bind.
        Context context = adapter.getContext();
        sunriseIcon.setImageDrawable(IconRenderer.createWeatherIcon(context, context.getString(StringRes.wi_sunrise),
                typeface, textColor));
        sunsetIcon.setImageDrawable(IconRenderer.createWeatherIcon(context, context.getString(StringRes.wi_sunset),
                typeface, textColor));

        sunriseText.setText(si.sunriseText);
        sunsetText.setText(si.sunsetText);
    }
}
