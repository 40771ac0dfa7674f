/*
 * Model of a period row within a day, or of a sub-period within a period. It holds the text and
 * icon to show, a details row shown beneath it, and optional child periods that take that details
 * row's place when expanded. Its expanded/wasExpanded pair means the same as on DayItem. parent
 * links back to the owner so isDetailsSlot can tell whether this period fills its day's fourth
 * slot.
 */
package app.weather;

import android.graphics.drawable.Drawable;
import android.view.View;

public class PeriodItem implements WeatherItem {
    public WeatherItem parent;
    public String title = null;
    public String maxTemperature = null;
    public String minTemperature = null;
    public Drawable icon = null;
    public String description = null;
    public DetailsItem details = null;
    public PeriodItem[] children = null;
    public boolean expanded, wasExpanded;
    public View.OnClickListener clickListener = null;

    public PeriodItem() {
    }

    public PeriodItem(WeatherItem parent, String title, String maxTemperature, String minTemperature, Drawable icon, String description) {
        this.parent = parent;
        this.title = title;
        this.maxTemperature = maxTemperature;
        this.minTemperature = minTemperature;
        this.icon = icon;
        this.description = description;
    }

    /**
     * A period with a null or empty children array is drawn by PeriodViewHolder as a plain row
     * that cannot be toggled.
     */
    public boolean hasChildren() {
        return children != null && children.length > 0;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isWasExpanded() {
        return wasExpanded;
    }

    // true when this period is the fourth period of its day
    public boolean isDetailsSlot() {
        // Only DayItem parents count, and the match is by reference, so a child period whose
        // parent is a PeriodItem is never the details slot.
        if (parent != null && parent instanceof DayItem) {
            DayItem d = (DayItem) parent;
            if (d.periods != null)
                if (d.periods[3] == this)
                    return true;
        }
        return false;
    }

    public void setDetails(DetailsItem details) {
        this.details = details;
    }

    /**
     * Collapsing cascades recursively into children; expanding does not open them.
     */
    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (children != null && !expanded) {
            for (int i = 0; i < children.length; i++) {
                PeriodItem p = children[i];
                if (p != null)
                    p.setExpanded(false);
            }
        }
    }

    public void setWasExpanded(boolean wasExpanded) {
        this.wasExpanded = wasExpanded;
    }

    /**
     * Requires setChildren to have installed an array with a slot at index.
     */
    public void setChild(int index, PeriodItem period) {
        this.children[index] = period;
    }

    public void setChildren(PeriodItem[] children) {
        this.children = children;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
