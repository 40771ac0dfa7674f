package app.resources;

import com.zalteno.R;

/**
 * String resource ids read by the support library, each the generated R.string id.
 */
public final class StringRes {
    public static final int config_alarm_background = R.string.config_alarm_background;
    public static final int config_alarm_background_description = R.string.config_alarm_background_description;
    public static final int config_alarm_notDefined = R.string.config_alarm_notDefined;
    public static final int config_alarm_timeValueFrom = R.string.config_alarm_timeValueFrom;
    public static final int config_alarm_timeValueTo = R.string.config_alarm_timeValueTo;
    public static final int config_location_noname = R.string.config_location_noname;
    public static final int main_howto = R.string.main_howto;
    public static final int main_privacyPolicy = R.string.main_privacyPolicy;
    public static final int main_privacyPolicyHint_gdpr1 = R.string.main_privacyPolicyHint_gdpr1;
    public static final int main_privacyPolicyHint_gdpr1ads = R.string.main_privacyPolicyHint_gdpr1ads;
    public static final int main_privacyPolicyHint_gdpr1crash = R.string.main_privacyPolicyHint_gdpr1crash;
    public static final int main_privacyPolicyHint_gdpr1footer = R.string.main_privacyPolicyHint_gdpr1footer;
    public static final int main_privacyPolicyHint_gdpr1location = R.string.main_privacyPolicyHint_gdpr1location;
    public static final int main_privacyPolicyHint_gdpr1push = R.string.main_privacyPolicyHint_gdpr1push;
    public static final int main_privacyPolicyHint_gdpr2analytics = R.string.main_privacyPolicyHint_gdpr2analytics;
}
