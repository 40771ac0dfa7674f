/*
 * Exposes string resources as plain int constants, each copied from the generated R.string id when
 * the class initializes, so the values match the resource table the app was built with. Field
 * names follow the resource names exactly and are kept in alphabetical order, which groups them by
 * prefix. A renamed or removed string breaks compilation here rather than failing at run time.
 */
package app.resources;

import com.zalteno.R;

/**
 * String resource ids read by the support library, each the generated R.string id.
 */
public final class StringRes {
    /**
     * The config_alarm group comes first: five ids in the same alphabetical order as the whole
     * list.
     */
    public static final int config_alarm_background = R.string.config_alarm_background;
    public static final int config_alarm_background_description = R.string.config_alarm_background_description;
    public static final int config_alarm_notDefined = R.string.config_alarm_notDefined;
    public static final int config_alarm_timeValueFrom = R.string.config_alarm_timeValueFrom;
    public static final int config_alarm_timeValueTo = R.string.config_alarm_timeValueTo;
    /**
     * The two config_location ids follow the alarm group, still in name order.
     */
    public static final int config_location = R.string.config_location;
    public static final int config_location_noname = R.string.config_location_noname;
    /**
     * The main_ ids: three single strings, then seven main_privacyPolicyHint parts ordered by
     * their gdpr1 and gdpr2 suffixes.
     */
    public static final int main_howto = R.string.main_howto;
    public static final int main_notAvailable = R.string.main_notAvailable;
    public static final int main_privacyPolicy = R.string.main_privacyPolicy;
    /**
     * A new hint part belongs in this run, in name order, so the privacy hint group stays
     * together.
     */
    public static final int main_privacyPolicyHint_gdpr1 = R.string.main_privacyPolicyHint_gdpr1;
    public static final int main_privacyPolicyHint_gdpr1ads = R.string.main_privacyPolicyHint_gdpr1ads;
    public static final int main_privacyPolicyHint_gdpr1crash = R.string.main_privacyPolicyHint_gdpr1crash;
    public static final int main_privacyPolicyHint_gdpr1footer = R.string.main_privacyPolicyHint_gdpr1footer;
    public static final int main_privacyPolicyHint_gdpr1location = R.string.main_privacyPolicyHint_gdpr1location;
    public static final int main_privacyPolicyHint_gdpr1push = R.string.main_privacyPolicyHint_gdpr1push;
    public static final int main_privacyPolicyHint_gdpr2analytics = R.string.main_privacyPolicyHint_gdpr2analytics;
    /**
     * source_separator stands alone between the main_ and weather_ groups because of its name.
     */
    public static final int source_separator = R.string.source_separator;
    /**
     * The weather_ ids are sorted by name only, so the direction run sits between the other
     * weather entries rather than at the end.
     */
    public static final int weather_clear = R.string.weather_clear;
    public static final int weather_cloudy = R.string.weather_cloudy;
    /**
     * Sixteen weather_direction ids, sorted alphabetically by suffix from e to wsw.
     */
    public static final int weather_direction_e = R.string.weather_direction_e;
    public static final int weather_direction_ene = R.string.weather_direction_ene;
    public static final int weather_direction_ese = R.string.weather_direction_ese;
    public static final int weather_direction_n = R.string.weather_direction_n;
    public static final int weather_direction_ne = R.string.weather_direction_ne;
    public static final int weather_direction_nne = R.string.weather_direction_nne;
    public static final int weather_direction_nnw = R.string.weather_direction_nnw;
    public static final int weather_direction_nw = R.string.weather_direction_nw;
    public static final int weather_direction_s = R.string.weather_direction_s;
    public static final int weather_direction_se = R.string.weather_direction_se;
    public static final int weather_direction_sse = R.string.weather_direction_sse;
    public static final int weather_direction_ssw = R.string.weather_direction_ssw;
    public static final int weather_direction_sw = R.string.weather_direction_sw;
    public static final int weather_direction_w = R.string.weather_direction_w;
    public static final int weather_direction_wnw = R.string.weather_direction_wnw;
    public static final int weather_direction_wsw = R.string.weather_direction_wsw;
    /**
     * The remaining weather_ ids continue in plain name order after the direction run.
     */
    public static final int weather_evening = R.string.weather_evening;
    public static final int weather_from = R.string.weather_from;
    public static final int weather_humidity = R.string.weather_humidity;
    public static final int weather_morning = R.string.weather_morning;
    public static final int weather_night = R.string.weather_night;
    public static final int weather_noon = R.string.weather_noon;
    public static final int weather_partlyCloudy = R.string.weather_partlyCloudy;
    public static final int weather_rain = R.string.weather_rain;
    public static final int weather_snow = R.string.weather_snow;
    public static final int weather_temperature = R.string.weather_temperature;
    public static final int weather_today = R.string.weather_today;
    public static final int weather_tomorrow = R.string.weather_tomorrow;
    public static final int weather_wind = R.string.weather_wind;
    public static final int weather_yesterday = R.string.weather_yesterday;
    /**
     * wi_sunrise and wi_sunset close the list, since wi sorts after weather.
     */
    public static final int wi_sunrise = R.string.wi_sunrise;
    public static final int wi_sunset = R.string.wi_sunset;
}
