/*
 * Draws a day row and turns taps on it into edits of the adapter's shared item list. bind installs
 * a click listener that flips the day's expanded flag. On expand, the listener inserts the sun
 * row, then each period followed by its details row, then possibly an extra row. On collapse, it
 * removes those rows plus any child rows opened under a period, notifying the adapter with the
 * exact count each time. bind then draws the expanded or collapsed look, animating on the first
 * bind after a toggle, and a day flagged for auto-expand is opened once by a posted simulated tap.
 */
package app.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.resources.ViewIds;

import java.util.List;

public class DayViewHolder extends BaseViewHolder {
    public ViewGroup mainLayout, rightLayout;
    public TextView dayName;
    public ImageView expandIcon;
    public TextView maxTemperatureView;
    public TextView minTemperatureView;
    public ImageView symbolIcon;
    public TextView symbolDescription;
    /**
     * Shared with the adapter; its queue is cleared before an auto-expand tap is posted.
     */
    public Handler handler;

    public DayViewHolder(WeatherAdapter adapter, View view, Handler handler, @ColorInt int textColor, @ColorInt int accentColor, Drawable collapsedIcon, Drawable expandedIcon) {
        super(adapter, view, textColor, accentColor, collapsedIcon, expandedIcon);

        mainLayout = view.findViewById(ViewIds.day_main);
        dayName = view.findViewById(ViewIds.day);
        dayName.setTextColor(textColor);
        expandIcon = view.findViewById(ViewIds.day_expand);
        rightLayout = view.findViewById(ViewIds.day_right);

        minTemperatureView = view.findViewById(ViewIds.day_temperatureMin);
        maxTemperatureView = view.findViewById(ViewIds.day_temperatureMax);
        maxTemperatureView.setTextColor(textColor);

        symbolIcon = view.findViewById(ViewIds.day_symbol);
        symbolDescription = view.findViewById(ViewIds.day_symbolDescription);

        this.handler = handler;
    }

    @Override
    public void bind(WeatherItem item, long duration, int position) {
        // Only DayItem is accepted, so the adapter's view type mapping must route only days here.
        if (!(item instanceof DayItem)) throw new IllegalStateException();

        final DayItem day = (DayItem) item;

        // Captures this day item; the same listener is stored on the item so the sun row below can
        // forward its taps here.
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Position is read at tap time, because rows inserted above can shift it after
                // binding.
                int p = getAdapterPosition();

                boolean expanded = !day.isExpanded();
                boolean wasExpanded = day.isWasExpanded();

                day.setExpanded(expanded);

                List<WeatherItem> items = adapter.getItems();

                // The list is edited only when the toggled state differs from wasExpanded, which
                // bind sets to the state it drew.
                if (expanded != wasExpanded && items != null) {
                    // Rebinds the day row so bind runs its expand or collapse animation.
                    adapter.notifyItemChanged(p);
                    if (expanded) {
                        // count starts at 1 for the sun row; each non-null period adds 2 (period
                        // and details) and the extra row adds 1. Example: four periods and no
                        // extra give count 9, filling rows p+1 to p+9.
                        int count = 1;
                        items.add(p + 1, day.sunItem);

                        if (day.hasDetails()) {
                            for (PeriodItem per : day.periods) {
                                if (per != null) {
                                    count++;
                                    items.add(p + count, per);

                                    // Periods re-entering the list are shown collapsed, so a
                                    // previously opened period does not bring its children back. A
                                    // period with wasExpanded set but expanded cleared is treated
                                    // as invalid and throws.
                                    if (per.isExpanded() || per.isWasExpanded()) {
                                        if (per.isExpanded() && !per.isWasExpanded()) {
                                            per.setExpanded(false);
                                        } else if (per.isExpanded() && per.isWasExpanded()) {
                                            per.setExpanded(false); // it was expanded, so we need to hide it's children
                                            per.setWasExpanded(false);
                                        } else {
                                            throw new IllegalStateException("expanded " + per.isExpanded() + " " + per.isWasExpanded());
                                        }
                                    }

                                    count++;
                                    // The details row always directly follows its period, and
                                    // PeriodViewHolder's expand removes the row at p+1 on that
                                    // basis.
                                    items.add(p + count, per.details);
                                }
                            }

                            if (adapter.hasExtraItems() && adapter.isExtraVisible()) {
                                count++;
                                // The extra row is created once per day and reused on later
                                // expansions; its data is fetched from the adapter only while it
                                // is still null.
                                if (day.extra == null)
                                    day.extra = new ExtraItem(day);
                                if (day.extra.data == null)
                                    day.extra.data = adapter.getExtraData();
                                items.add(p + count, day.extra);
                            }
                        }
                        // Notified once after all inserts, with the range starting just below the
                        // day.
                        adapter.notifyItemRangeInserted(p + 1, count);
                    } else {
                        // p now indexes the first row below the day. Every removal uses index p
                        // because each remove shifts the next row up into it.
                        p++;
                        if (items.size() > p) {
                            int count = 1;
                            // Removes the sun row; the size check skips all removals when nothing
                            // follows the day.
                            items.remove(p);

                            if (day.hasDetails()) {
                                for (PeriodItem per : day.periods) {
                                    // Each removal is guarded by list size, so a list shorter than
                                    // expected ends the removal instead of throwing.
                                    if (per != null && items.size() > p) {
                                        count++;
                                        items.remove(p);

                                        // An opened period has its children, each usually followed
                                        // by a DetailsItem, where its own details row would be, so
                                        // those are removed instead.
                                        if (per.isExpanded() || per.isWasExpanded()) {
                                            for (PeriodItem per1 : per.children) {
                                                if (per1 != null && items.size() > p) {
                                                    count++;
                                                    items.remove(p);

                                                    if (items.size() > p && items.get(p) instanceof DetailsItem) {
                                                        count++;
                                                        items.remove(p);
                                                    }
                                                }
                                            }
                                        } else if (items.size() > p && items.get(p) instanceof DetailsItem) {
                                            count++;
                                            items.remove(p);
                                        }
                                        // Both flags are cleared, so the period is drawn collapsed
                                        // with no animation when the day opens again.
                                        per.setExpanded(false);
                                        per.setWasExpanded(false);
                                    }
                                }
                                // The extra row is removed only when the row now at p is an
                                // ExtraItem.
                                if (adapter.hasExtraItems() && items.size() > p && items.get(p) instanceof ExtraItem) {
                                    count++;
                                    items.remove(p);
                                }
                            }
                            // Example: sun row plus four collapsed periods with details gives
                            // count 9, removed starting at p.
                            adapter.notifyItemRangeRemoved(p, count);
                        }
                    }
                }
            }
        };
        mainLayout.setOnClickListener(clickListener);
        day.setClickListener(clickListener);

        boolean expanded = day.isExpanded();
        // True only on the first bind after a toggle, because the end of bind copies expanded into
        // wasExpanded.
        boolean animate = day.isWasExpanded() != expanded;

        if (expanded) {
            if (animate) {
                if (day.hasDetails()) {
                    // Fades the temperature column out, then hides it and restores alpha to 1 so a
                    // later direct show is fully opaque.
                    rightLayout.animate().alpha(0)
                            .setDuration(duration)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    rightLayout.setVisibility(View.INVISIBLE);
                                    minTemperatureView.setVisibility(View.GONE);
                                    rightLayout.setAlpha(1);
                                }
                            }).start();
                }
            } else {
                // Rebinding an already expanded day hides the column directly, without a fade.
                if (day.hasDetails()) {
                    rightLayout.setVisibility(View.INVISIBLE);
                    minTemperatureView.setVisibility(View.GONE);
                }
            }
            expandIcon.setImageDrawable(expandedIcon);
        } else {
            // On collapse, the column starts at alpha 0 only when it will fade in; otherwise alpha
            // is set to 1 so no earlier fade state remains.
            if (animate && day.hasDetails())
                rightLayout.setAlpha(0);
            rightLayout.setVisibility(View.VISIBLE);
            minTemperatureView.setVisibility(View.VISIBLE);
            if (animate && day.hasDetails())
                rightLayout.animate()
                        .alpha(1)
                        .setDuration(duration)
                        .setListener(null)
                        .start();
            else
                rightLayout.setAlpha(1);
            expandIcon.setImageDrawable(collapsedIcon);
        }

        // Records the drawn state, so the next bind without a toggle does not animate and the
        // click listener compares against it.
        day.setWasExpanded(expanded);

        dayName.setText(day.title);
        maxTemperatureView.setText(day.maxTemperature);
        minTemperatureView.setText(day.minTemperature);
        symbolIcon.setImageDrawable(day.icon);
        symbolDescription.setText(day.description);

        // The flag is cleared inside the posted task, so the rebind caused by the simulated tap
        // does not post again. Clearing the handler first drops any pending callbacks and messages
        // on it.
        if (day.isAutoExpand()) {
            handler.removeCallbacksAndMessages(null);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    day.setAutoExpand(false);
                    clickListener.onClick(DayViewHolder.this.itemView);
                }
            });
        }
    }
}
