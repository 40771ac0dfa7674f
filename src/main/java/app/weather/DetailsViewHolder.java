/*
 * Fills a details row with its more, wind and humidity text, and makes taps on it act like taps on
 * the period row directly above by reusing that period's click listener.
 */
package app.weather;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.resources.ViewIds;

public class DetailsViewHolder extends BaseViewHolder {
    public TextView windText;
    public TextView humidityText;
    public TextView moreLabel;

    public DetailsViewHolder(WeatherAdapter adapter, View view, @ColorInt int textColor, @ColorInt int accentColor, @ColorInt int tintColor, Drawable collapsedIcon, Drawable expandedIcon) {
        // tintColor, not accentColor, becomes the base class accent color; accentColor is used
        // only for the more label's text.
        super(adapter, view, textColor, tintColor, collapsedIcon, expandedIcon);

        moreLabel = view.findViewById(ViewIds.day1more);
        moreLabel.setTextColor(accentColor);

        windText = view.findViewById(ViewIds.day1_wind);
        humidityText = view.findViewById(ViewIds.day1_humidity);
    }

    @Override
    public void bind(WeatherItem item, long duration, int position) {
        if (!(item instanceof DetailsItem)) throw new IllegalStateException();
        // The listener is taken only from a PeriodItem directly above; for a period without
        // children it is null, which clears the row's click handling.
        if (position > 0) {
            WeatherItem i = adapter.getItems().get(position - 1);
            if (i != null && i instanceof PeriodItem)
                itemView.setOnClickListener(((PeriodItem) i).getClickListener());
        }
        DetailsItem detailsItem = (DetailsItem) item;

        moreLabel.setText(detailsItem.more);
        windText.setText(detailsItem.wind);
        humidityText.setText(detailsItem.humidity);
    }
}
