/*
 * Draws a period row and, for periods with children, turns taps into edits of the adapter's item
 * list. Expanding swaps the period's details row for each child followed by that child's details
 * row; collapsing restores the details row and removes the children. Childless periods are drawn
 * as plain rows that ignore taps. Padding depends on display density and layout direction. The
 * expanded look animates on the first bind after a toggle, after which wasExpanded records the
 * drawn state.
 */
package app.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import app.resources.ViewIds;

import java.util.List;

public class PeriodViewHolder extends BaseViewHolder {
    public ViewGroup mainLayout, rightLayout;
    public TextView dayName;
    public ImageView expandIcon;
    public TextView maxTemperatureView;
    public TextView minTemperatureView;
    public ImageView symbolIcon;
    public TextView symbolDescription;
    /**
     * Display density from the adapter, used to turn the dp padding values into pixels.
     */
    public float density;
    /**
     * True for right-to-left layouts; swaps the left and right padding.
     */
    public boolean reversed = false;

    public PeriodViewHolder(WeatherAdapter adapter, View view, float density, @ColorInt int textColor, @ColorInt int accentColor, Drawable collapsedIcon, Drawable expandedIcon, boolean reversed) {
        super(adapter, view, textColor, accentColor, collapsedIcon, expandedIcon);
        this.density = density;

        mainLayout = view.findViewById(ViewIds.day1_main);
        dayName = view.findViewById(ViewIds.day1);
        dayName.setTextColor(textColor);
        expandIcon = view.findViewById(ViewIds.day1_expand);
        rightLayout = view.findViewById(ViewIds.day1_right);

        minTemperatureView = view.findViewById(ViewIds.day1_temperatureMin);
        maxTemperatureView = view.findViewById(ViewIds.day1_temperatureMax);
        maxTemperatureView.setTextColor(textColor);

        symbolIcon = view.findViewById(ViewIds.day1_symbol);
        symbolDescription = view.findViewById(ViewIds.day1_symbolDescription);

        this.reversed = reversed;
    }

    @Override
    public void bind(WeatherItem item, long duration, int position) {
        if (!(item instanceof PeriodItem)) throw new IllegalStateException();

        final PeriodItem period = (PeriodItem) item;

        // Childless periods cannot be toggled: the click listener and clickable flag are cleared,
        // and the expand icon keeps its space but is not shown.
        if (!period.hasChildren()) {
            // a recycled row may have hidden these for an expanded period
            rightLayout.setVisibility(View.VISIBLE);
            rightLayout.setAlpha(1);
            minTemperatureView.setVisibility(View.VISIBLE);
            expandIcon.setVisibility(View.INVISIBLE);
            mainLayout.setOnClickListener(null);
            mainLayout.setClickable(false);
            // Padding is dp times density; at density 2 it is 20px left, 40px right and 10px
            // bottom, with left and right swapped when reversed.
            if (!reversed)
                mainLayout.setPadding(Math.round(10 * density), 0, Math.round(20 * density), Math.round(5 * density));
            else
                mainLayout.setPadding(Math.round(20 * density), 0, Math.round(10 * density), Math.round(5 * density));
        } else {
            expandIcon.setVisibility(View.VISIBLE);

            // Also stored on the item, so the details row beneath can forward its taps here.
            final View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int p = getAdapterPosition();

                    boolean expanded = !period.isExpanded();
                    boolean wasExpanded = period.isWasExpanded();
                    period.setExpanded(expanded);

                    List<WeatherItem> items = adapter.getItems();

                    // As for days, the list is edited only when the toggled state differs from the
                    // last drawn state.
                    if (expanded != wasExpanded && items != null) {
                        adapter.notifyItemChanged(p);
                        if (expanded) {
                            // Relies on the row right below being this period's details row, which
                            // is where DayViewHolder and the collapse branch place it.
                            items.remove(p + 1); //remove the details
                            adapter.notifyItemRemoved(p + 1);

                            if (period.hasChildren()) {
                                // Children are inserted at p+1 because the details row was
                                // removed. Each non-null child adds 2; three children fill rows
                                // p+1 to p+6.
                                int count = 0;
                                for (PeriodItem child : period.children) {
                                    if (child != null) {
                                        count++;
                                        items.add(p + count, child);
                                        count++;
                                        items.add(p + count, child.details);
                                    }
                                }
                                adapter.notifyItemRangeInserted(p + 1, count);
                            }

                        } else {
                            // show the details row again
                            items.add(p + 1, period.details);
                            // The details row is inserted and notified first, so the child rows to
                            // remove now start at p+2.
                            adapter.notifyItemInserted(p + 1);

                            // Counts rows removed at p+2: one per child, plus one for each
                            // DetailsItem found right after it.
                            int count = 0;
                            if (period.hasChildren()) {
                                for (PeriodItem child : period.children) {
                                    if (child != null) {
                                        // p+1 is the details item, remove all others and separately the detailsView
                                        if (items.size() > p + 2) {
                                            count++;
                                            items.remove(p + 2);

                                            // A child's details row is identified by type rather
                                            // than assumed to be present.
                                            if (items.size() > p + 2 && items.get(p + 2) instanceof DetailsItem) {
                                                count++;
                                                items.remove(p + 2);
                                            }
                                        }
                                    }
                                }
                                // An ExtraItem found after the children is also removed, unless
                                // this period fills its day's fourth slot.
                                if (!period.isDetailsSlot() && adapter.hasExtraItems() && items.size() > p + 2 && items.get(p + 2) instanceof ExtraItem) {
                                    items.remove(p + 2);
                                    count++;
                                }
                            }
                            // Range starts at p+2, just below the restored details row.
                            adapter.notifyItemRangeRemoved(p + 2, count);
                        }
                    }
                }
            };
            mainLayout.setOnClickListener(clickListener);
            period.setClickListener(clickListener);

            boolean expanded = period.isExpanded();
            // True only on the first bind after a toggle, because wasExpanded is set to the drawn
            // state at the end.
            boolean animate = period.isWasExpanded() != expanded;

            if (expanded) {
                if (animate) {
                    if (period.hasChildren()) {
                        // Fades the temperature column out, then hides it and resets alpha to 1
                        // for later direct shows.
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
                    if (period.hasChildren()) {
                        rightLayout.setVisibility(View.INVISIBLE);
                        minTemperatureView.setVisibility(View.GONE);
                    }
                }
                expandIcon.setImageDrawable(expandedIcon);
                // Expanded rows get 10dp of bottom padding instead of 5dp; at density 1.5 that is
                // 15px versus Math.round(7.5) = 8px.
                if (!reversed)
                    mainLayout.setPadding(Math.round(10 * density), 0, Math.round(20 * density), Math.round(10 * density));
                else
                    mainLayout.setPadding(Math.round(20 * density), 0, Math.round(10 * density), Math.round(10 * density));
            } else {
                // On collapse, the column fades in from alpha 0 only when animating; otherwise
                // alpha is forced to 1.
                if (animate && period.hasChildren())
                    rightLayout.setAlpha(0);
                rightLayout.setVisibility(View.VISIBLE);
                minTemperatureView.setVisibility(View.VISIBLE);
                if (animate && period.hasChildren())
                    rightLayout.animate()
                            .alpha(1)
                            .setDuration(duration)
                            .setListener(null)
                            .start();
                else
                    rightLayout.setAlpha(1);
                expandIcon.setImageDrawable(collapsedIcon);
                if (!reversed)
                    mainLayout.setPadding(Math.round(10 * density), 0, Math.round(20 * density), Math.round(5 * density));
                else
                    mainLayout.setPadding(Math.round(20 * density), 0, Math.round(10 * density), Math.round(5 * density));
            }
            period.setWasExpanded(expanded);
        }
        // Text and icon are set for every period, whether or not it can be toggled.
        dayName.setText(period.title);
        maxTemperatureView.setText(period.maxTemperature);
        minTemperatureView.setText(period.minTemperature);
        symbolIcon.setImageDrawable(period.icon);
        symbolDescription.setText(period.description);
    }
}
