/*
 * Gives each layout resource a plain int constant equal to its generated R.layout id, kept in
 * alphabetical order of name; renaming or removing a layout breaks compilation here rather than at
 * run time.
 */
package app.resources;

import com.zalteno.R;

/**
 * Layout ids read by the support library, each the generated R.layout id.
 */
public final class LayoutIds {
    /**
     * Each constant is assigned when the class initializes, so it holds the id from the resource
     * table the app was built with.
     */
    public static final int fragment_activity = R.layout.fragment_activity;
    public static final int number_dialog = R.layout.number_dialog;
    public static final int privacy_dialog = R.layout.privacy_dialog;
    public static final int time_dialog = R.layout.time_dialog;
    public static final int weather = R.layout.weather;
    public static final int weather_day = R.layout.weather_day;
    public static final int weather_day_details = R.layout.weather_day_details;
    public static final int weather_extra = R.layout.weather_extra;
    public static final int weather_period = R.layout.weather_period;
    public static final int weather_period_details = R.layout.weather_period_details;
}
