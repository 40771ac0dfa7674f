package com.zalteno;

import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.firebase.messaging.FirebaseMessaging;

import app.billing.Analytics;
import app.location.LocationStore;
import app.privacy.PrivacyPolicyFragment;

/**
 * The game's privacy choices, hosted in SimpleFragmentActivity. Its how-to page sets the hours in
 * which reminders may come.
 */
public class PrivacyFragment extends PrivacyPolicyFragment {

    /**
     * No statistics are sent while the choices are not made.
     */
    @Override
    public void showPrivacyPolicy() {
        // Statistics are switched off as soon as the policy is shown; nothing in this class turns
        // them back on.
        Analytics.getInstance(getContext()).setAnalyticsEnabled(false);
    }

    @Override
    public int getTextColor() {
        // ARGB with alpha ff, so fully opaque; the other two colours follow the same layout.
        return 0xff3e2723;
    }

    @Override
    public int getBackgroundColor() {
        return 0xfffff8e1;
    }

    @Override
    public int getHighlightColor() {
        return 0xffd81b60;
    }

    @Override
    public String getTextColorHex() {
        // A "#rrggbb" string with no alpha part, unlike the int colours above.
        return "#6d4c41";
    }

    @Override
    public Drawable getHomeIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_back);
    }

    @Override
    public Drawable getHowToHomeIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_back);
    }

    @Override
    public Drawable getTimeIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_time);
    }

    @Override
    public Drawable getTimeFromIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_time_from);
    }

    @Override
    public Drawable getTimeToIcon() {
        return ContextCompat.getDrawable(getContext(), R.drawable.ic_time_to);
    }

    @Override
    public int getImageResource() {
        return R.drawable.notification_image;
    }

    @Override
    public int getAltImageResource() {
        return R.drawable.notification_bomb_image_0;
    }

    @Override
    public int getHintResource() {
        return R.string.howto_hint;
    }

    @Override
    public boolean showsHowTo() {
        return true;
    }

    @Override
    public int getDefaultFromTime() {
        // Minutes after midnight: 9 * 60 = 540 is 09:00.
        return 9 * 60;
    }

    @Override
    public int getDefaultToTime() {
        // 21 * 60 = 1260 is 21:00, so by default reminders come between 09:00 and 21:00.
        return 21 * 60;
    }

    /**
     * Minutes of the day; the same value twice (the switch off) allows reminders at any time.
     */
    @Override
    public void saveTimeRange(int fromMinutes, int toMinutes) {
        // Both bounds go in one edit, so the new start is never stored without its end.
        LocationStore.getPreferences(getContext(), null).edit()
                .putInt("reminderFrom", fromMinutes).putInt("reminderTo", toMinutes).apply();
    }

    /**
     * null is the topic of the whole app.
     */
    @Override
    public void unsubscribeTopic(String name) {
        // A null name maps to the topic named "all".
        FirebaseMessaging.getInstance().unsubscribeFromTopic(name == null ? "all" : name);
    }
}
