package app.resources;

import com.zalteno.R;

/**
 * View ids read by the support library, each the generated R.id id.
 */
public final class ViewIds {
    public static final int ads_personalized = R.id.ads_personalized;
    public static final int ads_personalized_buttons = R.id.ads_personalized_buttons;
    public static final int ads_personalized_no = R.id.ads_personalized_no;
    public static final int ads_personalized_yes = R.id.ads_personalized_yes;
    public static final int analytics_buttons = R.id.analytics_buttons;
    public static final int analytics_no = R.id.analytics_no;
    public static final int analytics_yes = R.id.analytics_yes;
    public static final int config_buttons = R.id.config_buttons;
    public static final int config_no = R.id.config_no;
    public static final int config_yes = R.id.config_yes;
    public static final int edit = R.id.edit;
    public static final int footer = R.id.footer;
    public static final int fragmentActivity = R.id.fragmentActivity;
    public static final int hint = R.id.hint;
    public static final int howto_alarm = R.id.howto_alarm;
    public static final int howto_time = R.id.howto_time;
    public static final int howto_time_button = R.id.howto_time_button;
    public static final int howto_time_from = R.id.howto_time_from;
    public static final int howto_time_from_holder = R.id.howto_time_from_holder;
    public static final int howto_time_from_icon = R.id.howto_time_from_icon;
    public static final int howto_time_from_value = R.id.howto_time_from_value;
    public static final int howto_time_icon = R.id.howto_time_icon;
    public static final int howto_time_to = R.id.howto_time_to;
    public static final int howto_time_to_holder = R.id.howto_time_to_holder;
    public static final int howto_time_to_icon = R.id.howto_time_to_icon;
    public static final int howto_time_to_value = R.id.howto_time_to_value;
    public static final int image = R.id.image;
    public static final int picker = R.id.picker;
    public static final int privacy2_yes = R.id.privacy2_yes;
    public static final int privacy_no = R.id.privacy_no;
    public static final int privacy_yes = R.id.privacy_yes;
    public static final int scrollview = R.id.scrollview;
    public static final int scrollview2 = R.id.scrollview2;
    public static final int text = R.id.text;
    public static final int text2 = R.id.text2;
    public static final int text2_analytics = R.id.text2_analytics;
    public static final int text_ads = R.id.text_ads;
    public static final int text_crash = R.id.text_crash;
    public static final int text_location = R.id.text_location;
    public static final int text_push = R.id.text_push;
}
