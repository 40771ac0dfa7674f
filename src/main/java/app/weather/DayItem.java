/*
 * Model of one forecast day row: the title, temperatures, icon and description to show, plus up to
 * four period rows, a sun row and an optional extra row that the day's holder inserts beneath it
 * when the day is expanded.
 */
package app.weather;

import android.graphics.drawable.Drawable;
import android.view.View;

public class DayItem implements WeatherItem {
    public String title = null;
    public String maxTemperature = null;
    public String minTemperature = null;
    public Drawable icon = null;
    public String description = null;
    /**
     * expanded is the requested state and wasExpanded the state the holder last drew; when they
     * differ, the next bind animates the change.
     */
    public boolean expanded, wasExpanded;
    public boolean autoExpand;
    public SunItem sunItem = null;
    /**
     * Fixed at four slots; hasDetails and PeriodItem.isDetailsSlot both look at index 3.
     */
    public PeriodItem[] periods = new PeriodItem[4];
    public View.OnClickListener clickListener = null;
    public ExtraItem extra;

    public DayItem() {
    }

    public DayItem(String title, String maxTemperature, String minTemperature, Drawable icon, String description) {
        this.title = title;
        this.maxTemperature = maxTemperature;
        this.minTemperature = minTemperature;
        this.icon = icon;
        this.description = description;
    }

    /**
     * True only when the fourth slot is filled; a null array, one shorter than four, or an empty
     * slot 3 all count as no details.
     */
    public boolean hasDetails() {
        return periods != null && periods.length >= 4 && periods[3] != null;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isAutoExpand() {
        return autoExpand;
    }

    public boolean isWasExpanded() {
        return wasExpanded;
    }

    public void setSunItem(SunItem sunItem) {
        this.sunItem = sunItem;
    }

    /**
     * Collapsing cascades: each non-null period is collapsed too, which in turn collapses its own
     * children. Expanding leaves the periods as they are.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (periods != null && !expanded) {
            for (int i = 0; i < periods.length; i++) {
                PeriodItem p = periods[i];
                if (p != null)
                    p.setExpanded(false);
            }
        }
    }

    public void setAutoExpand(boolean autoExpand) {
        this.autoExpand = autoExpand;
    }

    public void setWasExpanded(boolean wasExpanded) {
        this.wasExpanded = wasExpanded;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * index must be 0 to 3 for the default array, or the store throws.
     */
    public void setPeriod(int index, PeriodItem period) {
        this.periods[index] = period;
    }
}
