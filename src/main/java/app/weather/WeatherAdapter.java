/*
 * RecyclerView adapter over one flat, mutable list in which days, sun rows, periods, details rows
 * and extra rows are interleaved. Each item's class selects a view type and holder. Holders read
 * and edit this list directly through getItems and report their edits with the notify methods, so
 * the list contents and the notifications must stay in step. setItems clears the stored expansion
 * flags of the outgoing items before swapping lists, and three hooks at the end decide whether
 * extra rows take part.
 */
package app.weather;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.DeviceHelper;
import app.billing.IconRenderer;
import app.resources.LayoutIds;

import java.util.List;

public class WeatherAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public Context context;
    public List<WeatherItem> items;
    public Drawable collapsedIcon, expandedIcon;
    /**
     * Copies of the expand icons tinted with tintColor, passed only to period rows; day rows get
     * the untinted originals.
     */
    public Drawable tintedCollapsedIcon, tintedExpandedIcon;
    /**
     * Animation length in milliseconds, handed to every bind.
     */
    public long duration;
    public Handler handler;
    public @ColorInt
    int accentColor, textColor, tintColor;
    public float density;

    public WeatherAdapter(Context context, long duration, Handler handler, @ColorInt int textColor, @ColorInt int accentColor, @ColorInt int tintColor, Drawable collapsedIcon, Drawable expandedIcon) {
        super();
        this.context = context;
        this.duration = duration;
        this.handler = handler;
        this.accentColor = accentColor;
        this.textColor = textColor;
        // Display density, used by period rows for dp padding.
        this.density = context.getResources().getDisplayMetrics().density;

        this.textColor = textColor;
        this.tintColor = tintColor;

        this.collapsedIcon = collapsedIcon;
        this.expandedIcon = expandedIcon;

        // New mutated drawables keep the tint from altering the originals, which other rows still
        // use.
        Drawable newCollapsed = collapsedIcon.getConstantState().newDrawable().mutate();
        Drawable newExpanded = expandedIcon.getConstantState().newDrawable().mutate();

        tintedCollapsedIcon = DeviceHelper.tintDrawable(newCollapsed, this.tintColor);
        tintedExpandedIcon = DeviceHelper.tintDrawable(newExpanded, this.tintColor);
    }

    public ExtraViewHolder createExtraViewHolder(View view) {
        // Extra rows receive tintColor as their accent color.
        return new ExtraViewHolder(this, view, textColor, tintColor, collapsedIcon, expandedIcon);
    }

    public Context getContext() {
        return context;
    }

    public List<WeatherItem> getItems() {
        return items;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // With no list set, binding does nothing; getItemCount reports 0 in that case.
        if (items != null) {
            holder.bind(items.get(position), duration, position);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Numbers match getItemViewType. Every holder gets tintColor as its accent, and details
        // rows also get accentColor for their label. Any other type, including -1, throws.
        switch (viewType) {
            case 1: // day
                View day = LayoutInflater.from(context).inflate(LayoutIds.weather_day, parent, false);
                return new DayViewHolder(this, day, handler, textColor, tintColor, collapsedIcon, expandedIcon);

            case 2: // sun
                View sun = LayoutInflater.from(context).inflate(LayoutIds.weather_day_details, parent, false);
                // The icon typeface is loaded each time a sun holder is created.
                return new SunViewHolder(this, sun, IconRenderer.loadIconTypeface(context), textColor, tintColor, collapsedIcon, expandedIcon);

            case 3: // period
                View period1 = LayoutInflater.from(context).inflate(LayoutIds.weather_period, parent, false);
                Configuration config = getContext().getResources().getConfiguration();
                // Layout direction is read from the current configuration each time a period
                // holder is created.
                boolean reversed = config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
                return new PeriodViewHolder(this, period1, density, textColor, tintColor, tintedCollapsedIcon, tintedExpandedIcon, reversed);

            case 4: // extended details
                View detail = LayoutInflater.from(context).inflate(LayoutIds.weather_period_details, parent, false);
                return new DetailsViewHolder(this, detail, textColor, accentColor, tintColor, collapsedIcon, expandedIcon);

            case 5: // extra
                View extra = LayoutInflater.from(context).inflate(LayoutIds.weather_extra, parent, false);
                return createExtraViewHolder(extra);

            default:
                throw new IllegalStateException("viewType " + viewType);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Called only for valid positions, so items is non-null here whenever getItemCount is
        // above 0.
        WeatherItem i = items.get(position);

        if (i instanceof DayItem)
            return 1;
        else if (i instanceof SunItem)
            return 2;
        else if (i instanceof PeriodItem)
            return 3;
        else if (i instanceof DetailsItem)
            return 4;
        else if (i instanceof ExtraItem)
            return 5;

        // Returned for any other WeatherItem class, which onCreateViewHolder rejects.
        return -1;
    }

    public void setItems(List<WeatherItem> items) {
        // reset expansion properties, they are persistent in the pojo!
        if (this.items != null) {
            // Flags are written directly, without the setExpanded cascade, so periods nested under
            // periods keep theirs; items in the new list are not reset.
            for (WeatherItem i : this.items) {
                if (i instanceof DayItem) {
                    ((DayItem) i).expanded = false;
                    ((DayItem) i).wasExpanded = false;
                    if (((DayItem) i).periods != null)
                        for (PeriodItem p : ((DayItem) i).periods)
                            if (p != null) {
                                p.expanded = false;
                                p.wasExpanded = false;
                            }
                }
            }
        }
        this.items = items;
        // The whole list is replaced, so every row is rebound.
        notifyDataSetChanged();
    }

    /**
     * These three hooks return fixed values here, so expanding a day adds no extra row; both row
     * holders check them before adding or removing an ExtraItem.
     */
    public boolean isExtraVisible() {
        return false;
    }

    public boolean hasExtraItems() {
        return false;
    }

    public Object getExtraData() {
        return null;
    }
}
