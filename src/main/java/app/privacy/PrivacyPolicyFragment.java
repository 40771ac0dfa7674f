/*
 * Runs a two-page consent screen inside a ViewSwitcher. The first page shows the privacy texts and
 * radio groups for personalized ads, config and analytics. The second page is an optional how-to
 * page with an alternating image and a from/to time range. The yes button makes sure every shown
 * group is answered, then either flips to the how-to page or triggers the continue button. The
 * continue handler writes the choices to shared preferences, enables messaging auto-init, sets
 * analytics and finishes the activity. The no button turns both off instead. One Handler carries
 * the image alternation and the delayed default-to-"no" task, and onPause clears it. Subclasses
 * supply colors, icons, images, default times and how the time range is stored.
 */
package app.privacy;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.FirebaseMessaging;

import de.syrero.android.core.widget.SimpleFragmentActivity;

import app.resources.CommonConstants;
import app.resources.LayoutIds;
import app.resources.StringRes;
import app.resources.ViewIds;

import app.location.ConsentUtils;
import app.location.LocationStore;

import app.billing.Analytics;
import app.billing.DeviceHelper;
import app.billing.PurchaseStatus;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * Subclasses only supply look and storage hooks. The layout must have a ViewSwitcher as its root,
 * with the policy page as child 0 and the how-to page as child 1, and each radio group's first two
 * children must be RadioButtons.
 */
public abstract class PrivacyPolicyFragment extends Fragment implements CommonConstants, DialogCreator {
    /**
     * Read in onCreateView and read again in the no handler. The "privacyPolicy" key marks an
     * earlier acceptance and decides several branches below.
     */
    public SharedPreferences prefs = null;

    public View rootView;

    /**
     * True when shouldShowAds() says no. Every ads check below is then skipped and the ads group
     * counts as answered.
     */
    public boolean adsRemoved = false;

    public ViewSwitcher viewSwitcher = null;

    public TextView adsPersonalizedLabel = null;

    public RadioGroup adsPersonalizedGroup = null;

    public Button privacyYesButton = null;

    /**
     * Starts true, so the first time the options are seen as incomplete, updateOptionColors
     * registers a change and runs a highlight pass. After that it holds the last computed "all
     * answered" state.
     */
    public boolean optionsHighlighted = true;

    public TextView analyticsLabel = null;

    public RadioGroup configGroup = null;

    public RadioGroup analyticsGroup = null;

    public Button continueButton = null;

    /**
     * Starts true so the first continue press on a scrollable how-to page only scrolls to the
     * bottom. See scrollToBottomIfNeeded.
     */
    public boolean scrolledToEnd = true;

    public ScrollView firstScrollView = null;

    public ScrollView secondScrollView = null;

    public ImageView howToImage = null;

    /**
     * 1 while getImageResource() is shown and 2 while getAltImageResource() is shown. onResume
     * uses it to pick which image comes next.
     */
    public int imageIndex = 1;

    public TextView fromLabel = null;
    public TextView fromValue = null;
    public TextView toLabel = null;
    public TextView toValue = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the fragment. The image tasks and the 3-second default task all go through it.
     */
    public Handler handler = new Handler();
    /**
     * Minutes since midnight, or -1 when the time switch is off. formatTime then shows the "not
     * defined" text, and the holders open no picker.
     */
    public int fromMinutes = -1;
    public int toMinutes = -1;
    /**
     * Shared by both picker dialogs. Each OK handler reads whichever picker was inflated last.
     */
    public TimePicker timePicker;
    /**
     * Set in onCreateView before the first formatTime call that needs it. With the how-to page off
     * it stays null, and only -1 can be formatted.
     */
    public DateFormat timeFormat = null;

    /**
     * Builds the from-picker (id 88) or the to-picker (id 89) from the current minutes. Any other
     * id returns null.
     */
    @Override
    public Dialog createDialog(int id) {
        AlertDialog.Builder builder;
        switch (id) {
            case 88:
                final View timeLayout = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.time_dialog, null);
                timePicker = timeLayout.findViewById(ViewIds.picker);
                // Splits minutes since midnight into hour and minute. For example, 1290 gives hour
                // 21 and minute 1290 - 21*60 = 30.
                int value = fromMinutes / 60;
                timePicker.setCurrentHour(value);
                timePicker.setCurrentMinute(fromMinutes - value * 60);
                // Follows the device's 12/24-hour setting, as the formatted labels do.
                timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));

                builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringRes.config_alarm_timeValueFrom).setIcon(getTimeFromIcon()).setView(timeLayout).setPositiveButton(
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Turns the picked time back into minutes since midnight. For
                                // example, 7:45 gives 7*60 + 45 = 465.
                                fromMinutes = timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute();

                                fromValue.setText(formatTime(fromMinutes));

                                // Every exit (OK, cancel, back) removes the managed dialog. The
                                // next showDialog then builds a new one seeded with the current
                                // value instead of reusing the old picker.
                                getActivity().removeDialog(88);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().removeDialog(88);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().removeDialog(88);
                    }
                });

                return builder.create();

            case 89:
                final View timeLayoutTo = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutIds.time_dialog, null);
                timePicker = timeLayoutTo.findViewById(ViewIds.picker);
                // The same hour/minute split as the from-picker, using toMinutes.
                int valueTo = toMinutes / 60;
                timePicker.setCurrentHour(valueTo);
                timePicker.setCurrentMinute(toMinutes - valueTo * 60);
                timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));

                builder = new AlertDialog.Builder(getContext());
                builder.setTitle(StringRes.config_alarm_timeValueTo).setIcon(getTimeToIcon()).setView(timeLayoutTo).setPositiveButton(
                        android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The same minutes-since-midnight rebuild as the from-picker.
                                toMinutes = timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute();

                                toValue.setText(formatTime(toMinutes));

                                // As with id 88, each exit removes the dialog so it is built again
                                // with the new toMinutes.
                                getActivity().removeDialog(89);
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().removeDialog(89);
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().removeDialog(89);
                    }
                });

                return builder.create();

            default:
                return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the whole two-page layout. Views on both pages are looked up from this root.
        rootView = inflater.inflate(LayoutIds.privacy_dialog, container, false);

        prefs = LocationStore.getPreferences(getContext(), null);

        Activity activity = getActivity();
        // 0 is Activity.RESULT_CANCELED, the result the caller gets if the user leaves without
        // pressing yes or no.
        activity.setResult(0);

        if (activity instanceof SimpleFragmentActivity) {
            activity.setTitle(StringRes.main_privacyPolicy);
            ((SimpleFragmentActivity) activity).getSupportActionBar().setHomeAsUpIndicator(getHomeIcon());
        }

        // Decides once per view creation whether the ads text and the ads radio group are shown
        // and counted.
        adsRemoved = !shouldShowAds();

        viewSwitcher = (ViewSwitcher) rootView;
        firstScrollView = rootView.findViewById(ViewIds.scrollview);
        firstScrollView.setBackgroundColor(getBackgroundColor());
        secondScrollView = rootView.findViewById(ViewIds.scrollview2);
        secondScrollView.setBackgroundColor(getBackgroundColor());
        Button privacyNoButton = rootView.findViewById(ViewIds.privacy_no);
        privacyNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefs = LocationStore.getPreferences(getContext(), null);

                // Topics and the location check are only touched when consent was given before. A
                // first-time "no" just disables messaging and analytics.
                if (prefs.contains("privacyPolicy")) {
                    LocationStore.requestLocationCheck(getContext(), "PrivacyPolicyFragment.privacyno");
                    String[] names = LocationStore.getLocationNames(getContext());
                    // Starts at index 1, so the name at index 0 is skipped. unsubscribeTopic(null)
                    // follows once after the loop.
                    for (int i = 1; i < names.length; i++) {
                        unsubscribeTopic(names[i]);
                    }

                    unsubscribeTopic(null);
                }

                FirebaseMessaging.getInstance().setAutoInitEnabled(false);

                Analytics.getInstance(getContext()).setAnalyticsEnabled(false);

                // Result 1 equals Activity.RESULT_FIRST_USER, which lets the caller tell a refusal
                // apart from cancel (0) and accept (-1).
                getActivity().setResult(1);

                getActivity().finish();
            }
        });

        privacyYesButton = rootView.findViewById(ViewIds.privacy_yes);
        privacyYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // && binds tighter than ||, so the request is incomplete if the ads group (when
                // shown) is unanswered, or the visible config group is unanswered, or the
                // analytics group is unanswered.
                if (!adsRemoved && adsPersonalizedGroup.getCheckedRadioButtonId() == -1 || configGroup.getVisibility() == View.VISIBLE
                    && configGroup.getCheckedRadioButtonId() == -1 || analyticsGroup.getCheckedRadioButtonId() == -1) {
                    // On the first incomplete press the flag is still true, so the press only
                    // highlights the open options and schedules the 3-second default. A press
                    // while they are already highlighted fills in "no" and goes on.
                    if (optionsHighlighted) {
                        updateOptionColors();
                        return;
                    } else {
                        if (!adsRemoved && adsPersonalizedGroup.getCheckedRadioButtonId() == -1) {
                            // Each check fires the group's listener. Once all groups are answered,
                            // updateOptionColors animates the highlight back.
                            adsPersonalizedGroup.check(ViewIds.ads_personalized_no);
                        }
                        if (configGroup.getVisibility() == View.VISIBLE && configGroup.getCheckedRadioButtonId() == -1) {
                            configGroup.check(ViewIds.config_no);
                        }
                        if (analyticsGroup.getCheckedRadioButtonId() == -1) {
                            analyticsGroup.check(ViewIds.analytics_no);
                        }
                    }
                }

                // The how-to page appears only on first acceptance and only if the subclass
                // enables it. Otherwise the continue handler runs at once and stores the choices.
                if (!prefs.contains("privacyPolicy") && showsHowTo()) {
                    viewSwitcher.showNext();

                    Activity activity = getActivity();

                    if (activity instanceof SimpleFragmentActivity) {
                        activity.setTitle(StringRes.main_howto);
                        ((SimpleFragmentActivity) activity).getSupportActionBar().setHomeAsUpIndicator(getHowToHomeIcon());
                    }

                    // The first image is already shown, so after 2000 ms the alternation starts
                    // with the alternate image.
                    handler.postDelayed(secondImageTask, 2000);

                    continueButton.requestFocus();

                    // Asks for location permission only while it is still missing.
                    if (!ConsentUtils.hasLocationPermission(activity)) {
                        ConsentUtils.requestLocationPermission(PrivacyPolicyFragment.this);
                    }
                } else {
                    continueButton.callOnClick();
                }
            }
        });

        adsPersonalizedLabel = rootView.findViewById(ViewIds.ads_personalized);
        adsPersonalizedGroup = rootView.findViewById(ViewIds.ads_personalized_buttons);
        // Pre-selects "no" before the listener is attached, so this check triggers no color
        // update. The ads group therefore starts out answered.
        adsPersonalizedGroup.check(ViewIds.ads_personalized_no);
        adsPersonalizedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateOptionColors();
            }
        });

        TextView textViewGDPRPolicy = rootView.findViewById(ViewIds.text);
        // Replaces the "#CCCCCC" color in the HTML string with the subclass's hex color before
        // parsing. replaceAll treats the first argument as a regular expression.
        String text = getString(StringRes.main_privacyPolicyHint_gdpr1).replaceAll("#CCCCCC", getTextColorHex());
        textViewGDPRPolicy.setText(Html.fromHtml(text));
        textViewGDPRPolicy.setMovementMethod(LinkMovementMethod.getInstance());
        textViewGDPRPolicy.setTextColor(getTextColor());

        TextView textLocation = rootView.findViewById(ViewIds.text_location);
        String textLocation0 = getString(StringRes.main_privacyPolicyHint_gdpr1location).replaceAll("#CCCCCC", DeviceHelper.toHexColor(getTextColor()));
        textLocation.setText(Html.fromHtml(textLocation0));
        // Unlike the other texts, the location text is drawn in the highlight color. Only its
        // embedded color comes from the regular text color.
        textLocation.setTextColor(getHighlightColor());

        TextView textPush = rootView.findViewById(ViewIds.text_push);
        String textPush0 = getString(StringRes.main_privacyPolicyHint_gdpr1push).replaceAll("#CCCCCC", getTextColorHex());
        textPush.setText(Html.fromHtml(textPush0));
        textPush.setTextColor(getTextColor());

        TextView textCrash = rootView.findViewById(ViewIds.text_crash);
        String textCrash0 = getString(StringRes.main_privacyPolicyHint_gdpr1crash).replaceAll("#CCCCCC", getTextColorHex());
        textCrash.setText(Html.fromHtml(textCrash0));
        textCrash.setTextColor(getTextColor());

        TextView textViewAds = rootView.findViewById(ViewIds.text_ads);
        if (adsRemoved) {
            textViewAds.setVisibility(View.GONE);
            rootView.findViewById(ViewIds.ads_personalized).setVisibility(View.GONE);
            adsPersonalizedGroup.setVisibility(View.GONE);
        } else {
            String text3 = getString(StringRes.main_privacyPolicyHint_gdpr1ads).replaceAll("#CCCCCC", getTextColorHex());
            textViewAds.setText(Html.fromHtml(text3));
            textViewAds.setMovementMethod(LinkMovementMethod.getInstance());
            textViewAds.setTextColor(getTextColor());
            ((TextView) rootView.findViewById(ViewIds.ads_personalized)).setTextColor(getTextColor());
        }

        TextView textViewFooter = rootView.findViewById(ViewIds.footer);
        // getContactEmail() replaces the address in the footer HTML. The default returns that same
        // address, leaving the footer unchanged unless a subclass overrides it.
        String textFooter = getString(StringRes.main_privacyPolicyHint_gdpr1footer).replaceAll("#CCCCCC", getTextColorHex())
                .replaceAll("support@app.example", getContactEmail());
        textViewFooter.setText(Html.fromHtml(textFooter));
        textViewFooter.setMovementMethod(LinkMovementMethod.getInstance());
        // getTextColorHex() must be a string Color.parseColor accepts, such as "#RRGGBB", or this
        // call throws.
        textViewFooter.setTextColor(Color.parseColor(getTextColorHex()));

        TextView textConfig = rootView.findViewById(ViewIds.text2);
        textConfig.setTextColor(getTextColor());

        TextView textAnalytics = rootView.findViewById(ViewIds.text2_analytics);
        analyticsLabel = textAnalytics;
        String analytics = getString(StringRes.main_privacyPolicyHint_gdpr2analytics).replaceAll("#CCCCCC", getTextColorHex());
        textAnalytics.setText(Html.fromHtml(analytics));
        textAnalytics.setTextColor(getTextColor());

        continueButton = rootView.findViewById(ViewIds.privacy2_yes);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While the how-to page can still scroll down and no scroll has been forced yet,
                // the press only scrolls to the bottom.
                if (secondScrollView.canScrollVertically(1) && scrolledToEnd) {
                    scrollToBottomIfNeeded();
                    return;
                }

                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("privacyPolicy", true);

                FirebaseMessaging.getInstance().setAutoInitEnabled(true);

                // Stored true only if ads are shown and "yes" is checked. A hidden group always
                // stores false.
                editor.putBoolean("privacyPolicy_ads_personalized", (!adsRemoved && adsPersonalizedGroup.getCheckedRadioButtonId() == ViewIds.ads_personalized_yes));
                // Likewise false whenever the config group is not visible, whatever is checked in
                // it.
                editor.putBoolean("privacyPolicy_config", (configGroup.getVisibility() == View.VISIBLE && configGroup.getCheckedRadioButtonId() == ViewIds.config_yes));
                boolean analytcsEnabled = (analyticsGroup.getCheckedRadioButtonId() == ViewIds.analytics_yes);
                editor.putBoolean("googleAnalytics", analytcsEnabled);
                editor.apply();

                // Saves the range even when the switch is off, in which case both values are -1.
                if (showsHowTo()) {
                    saveTimeRange(fromMinutes, toMinutes);
                }

                Analytics.getInstance(getContext()).setAnalyticsEnabled(analytcsEnabled);

                // -1 is Activity.RESULT_OK, the accept result.
                getActivity().setResult(-1);

                getActivity().finish();
            }
        });

        final RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateOptionColors();
            }
        };

        configGroup = rootView.findViewById(ViewIds.config_buttons);
        // Restores an earlier choice before the listener is attached, so loading it shows no
        // highlight animation.
        if (prefs.contains("privacyPolicy_config")) {
            boolean checked = prefs.getBoolean("privacyPolicy_config", false);
            configGroup.check(checked ? ViewIds.config_yes : ViewIds.config_no);
        }
        analyticsGroup = rootView.findViewById(ViewIds.analytics_buttons);
        if (prefs.contains("googleAnalytics")) {
            boolean checked = prefs.getBoolean("googleAnalytics", false);
            analyticsGroup.check(checked ? ViewIds.analytics_yes : ViewIds.analytics_no);
        }

        // Attached only after the preset checks above, so from here on every user change
        // re-evaluates the highlight.
        configGroup.setOnCheckedChangeListener(checkListener);
        analyticsGroup.setOnCheckedChangeListener(checkListener);

        if (showsHowTo()) {
            TextView textViewHint = rootView.findViewById(ViewIds.hint);
            String hint2 = getString(getHintResource());
            textViewHint.setText(hint2);
            textViewHint.setTextColor(getTextColor());

            howToImage = rootView.findViewById(ViewIds.image);
            howToImage.setImageResource(getImageResource());
            imageIndex = 1;
            howToImage.setContentDescription(hint2);
            ((TextView) rootView.findViewById(ViewIds.howto_alarm)).setTextColor(getTextColor());
            ((TextView) rootView.findViewById(ViewIds.howto_time)).setTextColor(getTextColor());

            ((ImageView) rootView.findViewById(ViewIds.howto_time_icon)).setImageDrawable(getTimeIcon());
            ((ImageView) rootView.findViewById(ViewIds.howto_time_from_icon)).setImageDrawable(getTimeFromIcon());
            ((ImageView) rootView.findViewById(ViewIds.howto_time_to_icon)).setImageDrawable(getTimeToIcon());
            // fromLabel, fromValue, toLabel and toValue are assigned only below. That is fine
            // because this listener runs only when the user toggles the switch later.
            Switch switchTimeButton = rootView.findViewById(ViewIds.howto_time_button);
            switchTimeButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Switching off sets both times to -1 (undefined), so the holders open no
                    // pickers.
                    if (isChecked) {
                        fromMinutes = getDefaultFromTime();
                        fromLabel.setTextColor(getTextColor());
                        fromValue.setTextColor(getTextColor());
                        fromValue.setText(formatTime(fromMinutes));

                        toMinutes = getDefaultToTime();
                        toLabel.setTextColor(getTextColor());
                        toValue.setTextColor(getTextColor());
                        toValue.setText(formatTime(toMinutes));
                    } else {
                        // The disabled look reuses the hex color string instead of getTextColor().
                        int secondary = Color.parseColor(getTextColorHex());

                        fromMinutes = -1;
                        fromLabel.setTextColor(secondary);
                        fromValue.setTextColor(secondary);
                        fromValue.setText(formatTime(fromMinutes));

                        toMinutes = -1;
                        toLabel.setTextColor(secondary);
                        toValue.setTextColor(secondary);
                        toValue.setText(formatTime(toMinutes));
                    }
                }
            });
            // Must run before the formatTime calls below, which format the default times with it.
            timeFormat = android.text.format.DateFormat.getTimeFormat(getContext());
            // The range starts at the subclass defaults.
            fromMinutes = getDefaultFromTime();
            fromLabel = rootView.findViewById(ViewIds.howto_time_from);
            fromLabel.setTextColor(getTextColor());
            fromValue = rootView.findViewById(ViewIds.howto_time_from_value);
            fromValue.setTextColor(getTextColor());
            fromValue.setText(formatTime(fromMinutes));
            rootView.findViewById(ViewIds.howto_time_from_holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A -1 value means the switch is off, so no picker opens.
                    if (fromMinutes != -1) {
                        getActivity().showDialog(88);
                    }
                }
            });
            toMinutes = getDefaultToTime();
            toLabel = rootView.findViewById(ViewIds.howto_time_to);
            toLabel.setTextColor(getTextColor());
            toValue = rootView.findViewById(ViewIds.howto_time_to_value);
            toValue.setTextColor(getTextColor());
            toValue.setText(formatTime(toMinutes));
            rootView.findViewById(ViewIds.howto_time_to_holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toMinutes != -1) {
                        getActivity().showDialog(89);
                    }
                }
            });
        }

        // Each time the window regains focus, focus goes back to the yes button. It is the only
        // button this listener targets.
        rootView.getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                    @Override
                    public void onWindowFocusChanged(boolean hasFocus) {
                        if (hasFocus && privacyYesButton != null) {
                            privacyYesButton.requestFocus();
                        }
                    }
                });
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // A null token removes every pending callback: the image alternation and any 3-second
        // default-to-"no" task. An unanswered option then stays unanswered until the user or
        // another highlight pass answers it.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Child 0 is the policy page and child 1 the how-to page.
        if (viewSwitcher.getDisplayedChild() == 0) {
            privacyYesButton.requestFocus();
        } else if (viewSwitcher.getDisplayedChild() == 1) {
            continueButton.requestFocus();
            // Picks up the alternation where it stopped. If image 1 is shown, the alternate image
            // comes next, and the other way round.
            handler.postDelayed(imageIndex == 1 ? secondImageTask : firstImageTask, 2000);
        }
        // Each resume without stored consent calls the subclass hook again.
        if (!prefs.contains("privacyPolicy")) {
            showPrivacyPolicy();
        }
    }

    /**
     * Shows the main image and schedules the alternate image in 2000 ms. The chain stops once the
     * image is no longer on screen, and onResume restarts it.
     */
    public Runnable firstImageTask = new Runnable() {
        public void run() {
            if (howToImage != null && howToImage.isShown()) {
                howToImage.setImageResource(getImageResource());
                imageIndex = 1;
                handler.postDelayed(secondImageTask, 2000);
            }
        }
    };
    /**
     * The counterpart of firstImageTask: shows the alternate image and hands back after 2000 ms
     * under the same on-screen check.
     */
    public Runnable secondImageTask = new Runnable() {
        public void run() {
            if (howToImage != null && howToImage.isShown()) {
                howToImage.setImageResource(getAltImageResource());
                imageIndex = 2;
                handler.postDelayed(firstImageTask, 2000);
            }
        }
    };

    /**
     * Formats minutes since midnight in the device time format on today's date with seconds set to
     * 0. For example, 450 gives hour 7 and minute 30. -1 gives the "not defined" text instead.
     */
    public CharSequence formatTime(int minutes) {
        if (minutes == -1) {
            return getContext().getText(StringRes.config_alarm_notDefined);
        }
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        int hour = minutes / 60;
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minutes - hour * 60);

        return timeFormat.format(cal.getTime());
    }

    /**
     * Called from onResume every time no acceptance is stored yet.
     */
    public abstract void showPrivacyPolicy();

    public abstract int getTextColor();

    public abstract int getBackgroundColor();

    public abstract int getHighlightColor();

    /**
     * Ads are shown unless the "remove_ads" purchase is recorded.
     */
    public boolean shouldShowAds() {
        return !PurchaseStatus.isPurchased(getContext(), "remove_ads");
    }

    public String getContactEmail() {
        return "support@app.example";
    }

    /**
     * Used in the HTML color replacements and with Color.parseColor, so it must be in a format
     * that method parses.
     */
    public abstract String getTextColorHex();

    public abstract Drawable getHomeIcon();

    public abstract Drawable getHowToHomeIcon();

    public abstract Drawable getTimeIcon();

    public abstract Drawable getTimeFromIcon();

    public abstract Drawable getTimeToIcon();

    public abstract int getImageResource();

    public abstract int getAltImageResource();

    /**
     * Its text fills both the hint label and the image's content description.
     */
    public abstract int getHintResource();

    public abstract boolean showsHowTo();

    /**
     * Returns minutes since midnight. It is split into hours and minutes for display and for the
     * picker.
     */
    public abstract int getDefaultFromTime();

    public abstract int getDefaultToTime();

    /**
     * Gets -1 for both values when the user switched the time range off.
     */
    public abstract void saveTimeRange(int fromMinutes, int toMinutes);

    /**
     * Called with each location name except the first, then once with null, and only from the no
     * handler after an earlier acceptance.
     */
    public abstract void unsubscribeTopic(String name);

    /**
     * Animates label and button colors only when the "all shown groups answered" state changes.
     * Unanswered groups fade to the highlight color, and once everything is answered they fade
     * back to the text color.
     */
    public void updateOptionColors() {
        // A hidden ads group counts as answered, and so does a GONE config group. Only analytics
        // is always required.
        boolean verified = (adsRemoved || adsPersonalizedGroup.getCheckedRadioButtonId() != -1)
                && (configGroup.getVisibility() == View.GONE || configGroup.getCheckedRadioButtonId() != -1) && analyticsGroup.getCheckedRadioButtonId() != -1;
        if (verified != optionsHighlighted) {
            int fromColor, toColor;
            if (verified) {
                fromColor = getHighlightColor();
                toColor = getTextColor();
            } else {
                fromColor = getTextColor();
                toColor = getHighlightColor();
            }
            ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
            colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // Captures the previous state before it is overwritten below. For example, on a
                // true-to-false change only the groups whose answered state differs from true (the
                // unanswered ones) are recolored.
                public boolean highlighted = optionsHighlighted;

                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    if (!adsRemoved && (adsPersonalizedGroup.getCheckedRadioButtonId() != -1) != highlighted) {
                        adsPersonalizedLabel.setTextColor((int) animator.getAnimatedValue());
                        ((RadioButton) adsPersonalizedGroup.getChildAt(0)).setTextColor((int) animator.getAnimatedValue());
                        ((RadioButton) adsPersonalizedGroup.getChildAt(1)).setTextColor((int) animator.getAnimatedValue());
                    }
                    if (configGroup.getVisibility() == View.VISIBLE && (configGroup.getCheckedRadioButtonId() != -1) != highlighted) {
                        ((RadioButton) configGroup.getChildAt(0)).setTextColor((int) animator.getAnimatedValue());
                        ((RadioButton) configGroup.getChildAt(1)).setTextColor((int) animator.getAnimatedValue());
                    }
                    if ((analyticsGroup.getCheckedRadioButtonId() != -1) != highlighted) {
                        analyticsLabel.setTextColor((int) animator.getAnimatedValue());
                        ((RadioButton) analyticsGroup.getChildAt(0)).setTextColor((int) animator.getAnimatedValue());
                        ((RadioButton) analyticsGroup.getChildAt(1)).setTextColor((int) animator.getAnimatedValue());
                    }
                }
            });
            // The 250 ms fade runs from fromColor to toColor, and each frame recolors the groups
            // selected above.
            colorAnimation.setDuration(250); // milliseconds
            colorAnimation.start();
            // Scrolls the policy page down on each change of state, bringing the radio groups into
            // view.
            firstScrollView.fullScroll(View.FOCUS_DOWN);
            if (!verified) {
                // fall back to "no" for every option still unanswered
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been detached during the 3-second wait. The views
                        // are then left alone.
                        if (getContext() == null) {
                            return;
                        }
                        // Each check fires the group listener, so once the last gap is filled,
                        // updateOptionColors sees a complete state and fades the highlight back.
                        if (adsPersonalizedGroup.getCheckedRadioButtonId() == -1) {
                            adsPersonalizedGroup.check(ViewIds.ads_personalized_no);
                        }
                        if (configGroup.getVisibility() == View.VISIBLE && configGroup.getCheckedRadioButtonId() == -1) {
                            configGroup.check(ViewIds.config_no);
                        }
                        if (analyticsGroup.getCheckedRadioButtonId() == -1) {
                            analyticsGroup.check(ViewIds.analytics_no);
                        }
                    }
                }, 3000);
            }
            // Updated after the animation listener copied the old value, which that listener needs
            // to pick which groups to recolor.
            optionsHighlighted = verified;
        }
    }

    /**
     * Forces a single scroll to the bottom and records whether the view was already at the end.
     * Example: a scrollable page gives newEnd false while scrolledToEnd is true, so it scrolls and
     * stores false. The next continue press is then no longer intercepted.
     */
    public void scrollToBottomIfNeeded() {
        boolean newEnd = !secondScrollView.canScrollVertically(1);
        if (newEnd != scrolledToEnd) {
            secondScrollView.fullScroll(View.FOCUS_DOWN);
        }
        // Stored even when no scroll happened, so scrolledToEnd reflects the last measured
        // position.
        scrolledToEnd = newEnd;
    }
}
