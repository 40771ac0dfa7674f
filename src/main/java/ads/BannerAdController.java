/*
 * Runs a game screen's bottom banner slot, its interstitial cycle and the purchase, rate and share
 * actions the banners lead to. The slot holds an image button whose picture and click action are
 * drawn at random from the stored difficulty and current level. Its visibility follows
 * forcedVisible and the ads-removed state, and it slides in and out through the shared handler.
 * Interstitials are counted per showInterstitial call and preloaded one call before they fall due.
 * The activity must forward onPause, onResume, onDestroy and onActivityResult, which pause,
 * rebuild and release the banner and the billing helper.
 */
package ads;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import app.billing.Analytics;
import app.billing.BillingManager;
import app.render.DialogHost;
import app.render.GameListener;
import app.render.ShareTask;
import app.resources.CommonConstants;

import com.zalteno.FullscreenActivity;
import com.zalteno.R;
import com.zalteno.billing.IAPHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;

import de.syrero.android.core.util.CatchedLinearLayout;
import de.syrero.android.core.widget.StateImageButton;

import java.util.Arrays;
import java.util.Random;

public class BannerAdController implements GameListener {
	public static final Random RANDOM = new Random();
	/**
	 * Index-aligned with bannerListeners: entry i is drawn together with the click listener
	 * bannerListeners[i], so both arrays must keep the same length and order.
	 */
	public static final int[] BANNER_DRAWABLES = new int[] {
			R.drawable.banner_removeads,
			R.drawable.banner_rateus,
			R.drawable.banner_buy,
			R.drawable.banner_share
	};
	//ids of the different ad units
	public static final String
		AD_UNIT_IDS[] =
	    {"YOUR_AD_UNIT_ID_EASY",//Easy
		 "YOUR_AD_UNIT_ID_MEDIUM",//Medium
		 "YOUR_AD_UNIT_ID_HARD",//Hard
	    };

	public Activity activity;

	public InterstitialAd interstitialAd;
	public boolean interstitialLoading = false;
	/**
	 * adCount runs from 0 up to interstitialInterval - 1 and counts showInterstitial calls; an
	 * interstitial is due when it reaches interstitialInterval - 1.
	 */
	public int adCount = 0;
    public int interstitialInterval = 2;
	public AdView adView;
	/**
	 * True while showBannerRunnable is posted with a delay, so that scheduleBanner does not post
	 * it a second time.
	 */
	public boolean delayedLoadScheduled = false;
	/**
	 * Set when onPause destroys the house banner; the next showBannerRunnable then restarts the
	 * WebView timers.
	 */
	public boolean webViewsPaused = false;
	public Animation slideInAnimation;
	public Animation slideOutAnimation;
	public SharedPreferences prefs;
	public float density = 1;

	public View adContainerParent;
	public CatchedLinearLayout adContainer;
	public DialogHost callbacks;

	public ShareTask shareTask;
	public IAPHelper iapHelper;
	public Runnable onClosed;
    public Handler handler = new Handler();
	public boolean analyticsEnabled = false;

	public boolean paused = false;
	public boolean resumedOnce = false;
    public GoogleSignInAccount account;
	public Analytics analytics;

	/**
	 * adContainer may be null, and then no parent or animations are set up and updateVisibility
	 * and refreshBanner do nothing.
	 */
	public BannerAdController(Activity activity, DialogHost callbacks, CatchedLinearLayout adContainer) {
		this.activity = activity;
		this.callbacks = callbacks;

		this.adContainer = adContainer;
        if(adContainer != null)
        	adContainerParent = (View) adContainer.getParent();

		density = activity.getResources().getDisplayMetrics().density;
		// Uses the preferences file named after FullscreenActivity, so flags such as difficulty,
		// purchases and ads removal are shared with that activity.
		prefs = activity.getSharedPreferences(FullscreenActivity.class.getSimpleName(), Context.MODE_PRIVATE);
		analyticsEnabled = prefs.getBoolean("googleAnalytics", false);

		if(adContainer != null) {
			slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.slidein_bottom_short);
			slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.slideout_bottom_short);
		}

		analytics = Analytics.getInstance(activity);

		// The request configuration is set before MobileAds.initialize so that it applies to every
		// ad request made afterwards.
		RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG)
				.setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
				.setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_UNSPECIFIED)
				.setTestDeviceIds(Arrays.asList(CommonConstants.emptyStringArray))
				.build();
		MobileAds.setRequestConfiguration(requestConfiguration);

		MobileAds.initialize(activity, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {
			}

		});

		MobileAds.setAppMuted(true);
	}

	/**
	 * Returns false when no billing helper exists, otherwise what the helper's buy returns. On
	 * success, visibility is re-evaluated so the banner slides out if GameUnlocks now reports ads
	 * removed, a generate_lead event is logged with the SKU, and then onSuccess runs.
	 */
	public boolean buyRemoveAds(final Runnable onSuccess, final Runnable onFailure) {
		if(iapHelper != null) {
			return iapHelper.buy("remove_ads", new Runnable() {
				@Override
				public void run() {
					updateVisibility(false, false, 0);
					Bundle item = new Bundle();
					item.putString("sku", "remove_ads");
					analytics.logEvent(
							"generate_lead",
							item);
					if(onSuccess != null)
						onSuccess.run();
				}

			}, new BillingManager.MessageCallback() {
				@Override
				public void onMessage(String message) {
                    if(onFailure != null)
                        onFailure.run();
				}

			});
		} else {
			return false;
		}
	}

	/**
	 * Searches depth first and stops at the first WebView whose resumeTimers succeeds.
	 * resumeTimers acts on all WebViews in the process, so one call is enough; a WebView that
	 * throws is skipped and the search goes on.
	 */
	public boolean resumeWebViews(ViewGroup container) {
		boolean found = false;
		for(int j = 0; j < container.getChildCount() && !found; j++) {
			View v = container.getChildAt(j);
			if(v instanceof WebView) {
				try {
					((WebView) v).resumeTimers();

					found = true;
				} catch (NullPointerException e) {
					//webview was already destroyed
				}
			} else if(v instanceof ViewGroup) {
				found = resumeWebViews((ViewGroup) v);
			}
		}

		return found;
	}

	/**
	 * False while paused or once ads are removed; showInterstitial checks this, while
	 * isInterstitialReady checks only the pause flag.
	 */
	public boolean canShowAds() {
		return !paused && !GameUnlocks.hasAdsRemoved(prefs, activity);
	}

    public void setAccount(GoogleSignInAccount account) {
        this.account = account;
    }

    public void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    public boolean hasInterstitial() {
        return interstitialAd != null;
    }

	/**
	 * Mirrors the timing test of showInterstitial, so a caller can tell ahead of time whether the
	 * next call would show an ad.
	 */
	public boolean isInterstitialReady() {
	    return interstitialAd != null && !paused && adCount == interstitialInterval - 1;
    }

    /**
     * forceUpdate skips the banner build. delayAd keeps the slot from being hidden and from being
     * made visible, but still schedules a delayed build when the container is empty. delay is
     * passed on to scheduleBanner.
     */
    public void updateVisibility(boolean forceUpdate, boolean delayAd, long delay) {
		if(adContainer != null) {
			// Hides the slot when ads are removed, or when show() has not been called and this is
			// not a delayed resume refresh.
			if(GameUnlocks.hasAdsRemoved(prefs, activity) || (!forcedVisible && !delayAd)) {//don't even show when not forced to
				if(adContainerParent.getVisibility() != View.GONE) {
					//hide ad
					adContainerParent.clearAnimation();
					adContainerParent.startAnimation(slideOutAnimation);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// a show() during the slide-out keeps the banner
							if(!forcedVisible || GameUnlocks.hasAdsRemoved(prefs, activity))
								adContainerParent.setVisibility(View.GONE);
							adContainerParent.clearAnimation();
						}
					}, slideOutAnimation.getDuration());
				}
			} else {
				// A delayed refresh never makes the slot appear by itself; only a show()
				// (forcedVisible with no delay) slides it in.
				if(adContainerParent.getVisibility() != View.VISIBLE && forcedVisible && !delayAd) {
					adContainerParent.setVisibility(View.VISIBLE);
					adContainerParent.startAnimation(slideInAnimation);
				}

				int adHeight = getAdHeight();

				// adHeight is in dp and is scaled to pixels here, e.g. 50 dp at density 2.0 gives
				// a 100 px tall container.
				adContainer.setLayoutParams(new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						(int)(adHeight * density)));

				// addBanner calls this with forceUpdate true while the container is still empty;
				// scheduling here would re-enter addBanner without end.
				if(!forceUpdate) {
					//only load if empty
					if(adContainer != null && adContainer.getChildCount() == 0) {
						scheduleBanner(delay);
					}
				}
			}
		}
	}

	/**
	 * Same flow as buyRemoveAds but for GameListener.SKUS[index]; index must be a valid position
	 * in that array.
	 */
	public boolean buyProduct(final Runnable onSuccess, final Runnable onFailure, final int index) {
		if(iapHelper != null) {
			return iapHelper.buy(GameListener.SKUS[index], new Runnable() {
				@Override
				public void run() {
					updateVisibility(false, false, 0);
					Bundle item = new Bundle();
					item.putString("sku", GameListener.SKUS[index]);
					analytics.logEvent(
							"generate_lead",
							item);
					if(onSuccess != null)
						onSuccess.run();
				}

			}, new BillingManager.MessageCallback() {
				@Override
				public void onMessage(String message) {
					if(onFailure != null)
                        onFailure.run();
				}

			});
		} else {
			return false;
		}
	}

	/**
	 * Always takes child 0 and detaches it before tearing it down, so the loop ends once the
	 * container is empty.
	 */
	public final void destroyWebViews(ViewGroup container) {
		while(container.getChildCount() > 0) {
			View v = container.getChildAt(0);
			container.removeViewAt(0);
			if(v instanceof WebView) {
				WebView wv = (WebView) v;
				wv.stopLoading();
				wv.pauseTimers();
				wv.destroy();
			} else if(v instanceof AdView) {
				AdView adView = (AdView)v;
				adView.destroy();
				//destroy not after pauseTimers, but before removeAllViews
				pauseWebViews((ViewGroup) v);
				adView.removeAllViews();
			} else if(v instanceof ViewGroup) {
				//destroy childs first before removing them
				destroyWebViews((ViewGroup) v);
				((ViewGroup) v).removeAllViews();
			}
		}
		if(container == adContainer) {
			adContainer.removeAllViews();
		}
	}

	/**
	 * Unlike resumeWebViews, this visits every WebView in the tree instead of stopping at the
	 * first one.
	 */
	public final void pauseWebViews(ViewGroup container) {
		for(int j = 0; j < container.getChildCount(); j++) {
			View v = container.getChildAt(j);
			if(v instanceof WebView) {
				try {
					((WebView) v).pauseTimers();
				} catch (NullPointerException e) {
					//webview was already destroyed
				}
			} else if(v instanceof ViewGroup) {
				pauseWebViews((ViewGroup) v);
			}
		}
	}

	public void cancelShare() {
		if(shareTask != null && shareTask.getStatus() != AsyncTask.Status.FINISHED) {
			shareTask.cancel(true);
			// A cancelled AsyncTask does not get onPostExecute from the framework, so it is called
			// here directly to run the task's completion step.
			shareTask.onPostExecute("null");
		}
	}

	/**
	 * Requires iapHelper to be set, since it is used without a null check.
	 */
	public boolean restorePurchases(final Runnable onSuccess, final Runnable onFailure) {
		return iapHelper.checkIAPs(new Runnable() {
			@Override
			public void run() {
				if(prefs.getBoolean("iap_remove_ads", false)) {
					updateVisibility(false, false, 0);
				}
				for(final String sku : GameListener.SKUS) {
					// Each owned SKU is consumed, logged and then has its flag removed, so a later
					// restore does not handle the same purchase again.
					if(prefs.getBoolean("iap_" + sku, false)) {
						iapHelper.consume(prefs.getString("iap_token_" + sku, null));
						Bundle item = new Bundle();
						item.putString("sku", sku);
						analytics.logEvent(
								"generate_lead",
								item);

						SharedPreferences.Editor edit = prefs.edit();
						edit.remove("iap_" + sku);
						edit.apply();
					}
				}
				if(onSuccess != null)
					onSuccess.run();
			}
		}, new BillingManager.MessageCallback() {
			@Override
			public void onMessage(String message) {
				if(onFailure != null)
					onFailure.run();
			}
		});
	}

	/**
	 * Marks the slot as wanted and slides it in, building a banner at once if the container is
	 * empty.
	 */
	public void show() {
		forcedVisible = true;
		updateVisibility(false, false, 0);
	}

	/**
	 * The counter advances on every call, even when abort is set or nothing is shown. Starting at
	 * interval 2, the first call only moves adCount to 1; the second shows the ad, raises the
	 * interval to 3 and moves adCount to 2, which has not yet reached the new interval, so there
	 * is no reset.
	 */
	public boolean showInterstitial(boolean abort) {
		boolean result = false;
		if(interstitialAd != null && !abort && adCount == (interstitialInterval - 1) && canShowAds()) {
		    if(interstitialInterval < 4)
		        interstitialInterval++;//show interstitials less often, up to every 4th time

			interstitialAd.show(activity);
			result = true;
		}
		adCount++;
		if(adCount == interstitialInterval)
			adCount = 0;

		return result;
	}

    public void rateApp() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The store address comes from the app_url string resource; a device with no app to open
        // it just skips the launch.
        intent.setData(Uri.parse(activity.getText(R.string.app_url).toString()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }
        // The Play Games event is counted only for a signed-in account, and whether or not the
        // launch succeeded.
        if(account != null) {
            Games.getEventsClient(activity, account).increment("YOUR_EVENT_ID", 1);
        }
    }

	public void shareApp() {
		// The activity is cast to DialogHost, so it must implement that interface.
		shareTask = new ShareTask(activity, (DialogHost) activity, analyticsEnabled, account);
		shareTask.startTask(new Void[0]);
	}

	/**
	 * -1 means unset, and getAdHeight then falls back to the ad size; addBanner fixes this at 50
	 * by 320 dp for the house banner.
	 */
	public int adHeight = -1;
	public int adWidth = -1;
	public AdSize adSize;

	public void ensureAdSize() {
		if(adSize == null)
			adSize = AdSize.SMART_BANNER;
	}

	/**
	 * The fallback converts the smart banner pixel height to dp, rounding up so the container is
	 * never too short.
	 */
	public int getAdHeight() {
		if(adHeight > 0)
			return adHeight;

		ensureAdSize();

		return (int)Math.ceil(adSize.getHeightInPixels(activity) / density);
	}

	/**
	 * Builds the banner in the container and registers loadBannerRunnable with the container's
	 * setRefresh, together with the handler, as its refresh action.
	 */
	public Runnable showBannerRunnable = new Runnable() {
		@Override
		public void run() {
			delayedLoadScheduled = false;
			adContainer.setRefresh(loadBannerRunnable, handler);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

            addBanner(
					layoutParams);

			if(webViewsPaused) {
				//resume the timers paused in onPause
				if(!resumeWebViews(adContainer)) {
					try {
						WebView wv = new WebView(activity);
						wv.resumeTimers();
						wv.destroy();
					} catch (Exception e) {
					}
				}
			}

			adContainer.invalidate();
		}
	};

	/**
	 * Returns without building anything once ads are removed. A positive delay posts the build
	 * once; a zero delay, or a delayed build already pending, builds the banner at once instead.
	 */
	public void scheduleBanner(long delay) {
		if(GameUnlocks.hasAdsRemoved(prefs, activity))
			return;

		if(delay > 0 && !delayedLoadScheduled) {
			delayedLoadScheduled = true;
			handler.postDelayed(showBannerRunnable, delay);
		} else {
			showBannerRunnable.run();
		}
	}

	/**
	 * Reloads the AdView when one is set; otherwise it draws a new random house banner on the
	 * existing button.
	 */
	public Runnable loadBannerRunnable = new Runnable() {
		@Override
		public void run() {
			if(!GameUnlocks.hasAdsRemoved(prefs, activity)) {
				if(adView != null) {
					AdRequest.Builder builder = new AdRequest.Builder();
					Bundle extras = new Bundle();
					extras.putString("npa", "1");
					builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
					try {
						adView.loadAd(builder.build());
					} catch (Exception e) {
					    //ignore load failures
					}
				} else if(bannerButton != null) {
                    chooseBanner();
				}
			}
		}
	};

	/**
	 * Set by show() and cleared by hideAd(); updateVisibility and the slide-out callback read it
	 * to decide whether the slot stays.
	 */
	public boolean forcedVisible = false;

	/**
	 * The slot is still VISIBLE right after updateVisibility starts the slide-out, so with animate
	 * set a new house banner is drawn once the animation has ended.
	 */
	public void hideAd(boolean animate) {
		forcedVisible = false;
		updateVisibility(false, false, 0);
		if(animate && adContainerParent != null && adContainerParent.getVisibility() != View.GONE) {
			//refresh once the slide-out animation is done
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshBanner();
				}
			}, slideOutAnimation.getDuration());
		}
	}

	public StateImageButton bannerButton = null;

	/**
	 * bannerButton must be non-null. On easy (difficulty 0), 4 house banners plus medium are
	 * drawn, and from level 2 on also the bomb overview: level 1 gives 5 slots with slot 4 for
	 * medium, and later levels 6 slots with slot 5 for the bomb overview. The bomb overview keeps
	 * the default banner_bombs picture.
	 */
	public void chooseBanner() {
        int difficulty = prefs.getInt("difficulty", 1);
        int currentLevel = prefs.getInt("currentLevel_" + difficulty, 1);
		int drawable = R.drawable.banner_bombs;
		View.OnClickListener listener;
		if(difficulty == 0) {
            int count = BANNER_DRAWABLES.length;
                if(currentLevel != 1)
                    count++;
                count++;//bomb overview
            int val = RANDOM.nextInt(count);
            if(val == BANNER_DRAWABLES.length + 1) {//bomb overview
                listener = bombOverviewListener;
            } else if(val == BANNER_DRAWABLES.length) {//medium
				drawable = R.drawable.banner_medium;
				listener = mediumListener;
			} else {
				drawable = BANNER_DRAWABLES[val];
				listener = bannerListeners[val];
			}
        } else if(difficulty == 1) {
			// With 4 house banners: level 1 draws from 5 slots, with slot 4 for easy; level 3
			// draws from 6 slots, with 4 for easy and 5 for the bomb overview. At level 2 or below
			// with more than 10 tries it draws from 8 slots, and slots 4 to 7 then give easy,
			// except slot 5 at level 2, which gives the bomb overview.
			int tries = prefs.getInt("tries", 0);
            int count = BANNER_DRAWABLES.length + 1;
            //favour the easy banner on low levels with many tries
            if(currentLevel <= 2 && tries > 10)
                count = BANNER_DRAWABLES.length * 2;
            else if(currentLevel != 1)
                count++;
            int val = RANDOM.nextInt(count);
            if(val == BANNER_DRAWABLES.length + 1 && currentLevel != 1) {
                listener = bombOverviewListener;
            } else if(val >= BANNER_DRAWABLES.length) {
				drawable = R.drawable.banner_easy;
				listener = easyListener;
			} else {
				drawable = BANNER_DRAWABLES[val];
				listener = bannerListeners[val];
			}
        } else {
            // Harder difficulties draw only the 4 house banners at level 1, and from level 2 on
            // add slot 4 for the bomb overview.
            int val = RANDOM.nextInt(currentLevel != 1 ? BANNER_DRAWABLES.length + 1 : BANNER_DRAWABLES.length);
            if(val == BANNER_DRAWABLES.length) {
                listener = bombOverviewListener;
            } else {
                drawable = BANNER_DRAWABLES[val];
                listener = bannerListeners[val];
            }
        }

		bannerButton.setImageResource(drawable);
		GameUnlocks.applyPressTintMax(bannerButton);
		bannerButton.setOnClickListener(listener);
	}

	/**
	 * Every action except rating first goes through runWithIap, so a billing helper exists before
	 * it runs.
	 */
	public final View.OnClickListener[] bannerListeners = new View.OnClickListener[] {
			new View.OnClickListener() {
				public void onClick(View v) {
					runWithIap(new Runnable() {
						@Override
						public void run() {
							final boolean bought = buyRemoveAds(new Runnable() {
								@Override
								public void run() {
									// A completed purchase from this banner also grants 5
									// explosions and refreshes the activity's bomb counter, so the
									// activity must be a FullscreenActivity.
									GameUnlocks.addExplosions(activity, account, prefs, null, 5);
									((FullscreenActivity)activity).refreshBombsNumber();
								}
							}, new Runnable() {
								@Override
								public void run() {
									callbacks.showSingletonDialog(DialogHost.DIALOG_PURCHASE_FAILED);
								}
							});
							if(!bought) {
								callbacks.showSingletonDialog(DialogHost.DIALOG_PURCHASE_FAILED);
							}
							Bundle item = new Bundle();
							// The logged item id carries whether the purchase flow started, e.g.
							// remove_ads_from_house_ad_false when buy returned false.
							item.putString("item_id", "remove_ads_from_house_ad_" + bought);
							analytics.logEvent(
									"menu",
									item);
						}
					}, null);
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					rateApp();
					Bundle item = new Bundle();
					item.putString("item_id", "rate_from_house_ad");
					analytics.logEvent(
							"menu",
							item);
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					runWithIap(new Runnable() {
						@Override
						public void run() {
							if(!buyRemoveAds(new Runnable() {
								@Override
								public void run() {
									GameUnlocks.addExplosions(activity, account, prefs, null, 5);
									((FullscreenActivity)activity).refreshBombsNumber();
								}
							}, new Runnable() {
								@Override
								public void run() {
									callbacks.showSingletonDialog(DialogHost.DIALOG_PURCHASE_FAILED);
								}
							})) {
								callbacks.showSingletonDialog(DialogHost.DIALOG_PURCHASE_FAILED);
							}
							Bundle item = new Bundle();
							item.putString("item_id", "remove_ads_from_house_ad");
							analytics.logEvent(
									"menu",
									item);
						}
					}, null);
				}
			},
			new View.OnClickListener() {
				public void onClick(View v) {
					runWithIap(new Runnable() {
						@Override
						public void run() {
							shareApp();
							Bundle item = new Bundle();
							item.putString("item_id", "share_from_house_ad");
							analytics.logEvent(
									"menu",
									item);
						}
					}, null);
				}
			}
	};

	public final View.OnClickListener mediumListener = new View.OnClickListener() {
		public void onClick(View v) {
			runWithIap(new Runnable() {
				@Override
				public void run() {
					// Passes 1, the AD_UNIT_IDS index marked medium, to syncLevelProgress, then
					// finishes this activity.
					GameUnlocks.syncLevelProgress(activity, prefs, account, 1);
					activity.finish();
					Bundle item = new Bundle();
					item.putString("item_id", "switch_to_medium_from_house_ad");
					analytics.logEvent(
							"menu",
							item);
				}
			}, null);
		}
	};

	public final View.OnClickListener easyListener = new View.OnClickListener() {
		public void onClick(View v) {
			runWithIap(new Runnable() {
				@Override
				public void run() {
					// Passes 0, the AD_UNIT_IDS index marked easy, to syncLevelProgress, then
					// finishes this activity.
					GameUnlocks.syncLevelProgress(activity, prefs, account, 0);
					activity.finish();
					Bundle item = new Bundle();
					item.putString("item_id", "switch_to_easy_from_house_ad");
					analytics.logEvent(
							"menu",
							item);
				}
			}, null);
		}
	};

    public final View.OnClickListener bombOverviewListener = new View.OnClickListener() {
        public void onClick(View v) {
            runWithIap(new Runnable() {
                @Override
                public void run() {
                    ((FullscreenActivity)activity).toggleBombOverview();
                    Bundle item = new Bundle();
                    item.putString("item_id", "bomb_overview_from_house_ad");
                    analytics.logEvent(
                            "menu",
                            item);
                }
            }, null);
        }
    };

	public void addBanner(RelativeLayout.LayoutParams layoutParams) {
		bannerButton = new StateImageButton(activity);
		bannerButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
		bannerButton.setPadding(0, 0, 0, 0);
		bannerButton.setBackgroundDrawable(null);

		// Fixes the slot size before updateVisibility sizes the container, so getAdHeight returns
		// 50 instead of the smart banner height.
		adHeight = 50;
		adWidth = 320;
		updateVisibility(true, false, 0);

        chooseBanner();

		// Any previous banner or leftover view is removed so the container holds only the new
		// button.
		adContainer.removeAllViews();
		adContainer.addView(
				bannerButton,
				layoutParams);
	}

	/**
	 * Creates a new helper when none exists or the current one has been disposed, and runs
	 * onSuccess from its initialisation; an existing live helper runs onSuccess at once.
	 */
	public void runWithIap(final Runnable onSuccess, final Runnable onFailure) {
		if(iapHelper == null || iapHelper.isDisposed()) {
			iapHelper = new IAPHelper(activity);
			iapHelper.initIab(onSuccess, new BillingManager.MessageCallback() {
				@Override
				public void onMessage(String message) {
                    if(onFailure != null)
                        onFailure.run();
				}

			});
		} else {
			if(onSuccess != null)
				onSuccess.run();
		}
	}

	/**
	 * Pausing blocks canShowAds and isInterstitialReady and cancels any pending delayed build. The
	 * house banner is destroyed rather than paused, so onResume must rebuild it.
	 */
	public void onPause() {
		paused = true;

		handler.removeCallbacks(showBannerRunnable);
		delayedLoadScheduled = false;

		if(adView != null) {
			adView.pause();
		} else if(adContainer != null) {
			webViewsPaused = true;
			destroyWebViews(adContainer);
		}
	}

	public void onResume() {
		paused = false;

		//always refresh the banner add
		updateVisibility(false, true, resumedOnce ? 500 : 2500);
		resumedOnce = true;
	}

	public void refreshBanner() {
		if(adContainer != null)
			loadBannerRunnable.run();
	}

	public void onDestroy() {
		if(iapHelper != null)
			iapHelper.onDestroy();

		// Cleared so that the next runWithIap creates a fresh helper.
		iapHelper = null;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if(iapHelper != null)
			return iapHelper.onActivityResult(requestCode, resultCode, data);
		return false;
	}

	/**
	 * Set on every interstitial this controller shows. Each end state clears interstitialAd so the
	 * next cycle loads a fresh one.
	 */
	public FullScreenContentCallback interstitialCallback = new FullScreenContentCallback() {
		@Override
		public void onAdDismissedFullScreenContent() {
			interstitialAd = null;

			if(onClosed != null)
				onClosed.run();
		}

		@Override
		public void onAdFailedToShowFullScreenContent(AdError adError) {
			interstitialAd = null;

			if(onClosed != null)
				onClosed.run();
		}

		@Override
		public void onAdShowedFullScreenContent() {
			// Cleared as soon as the ad is on screen, so hasInterstitial reports false during
			// display and loadInterstitial may fetch the next one.
			interstitialAd = null;

			Bundle item = new Bundle();
			analytics.logEvent(
					"interstitial_opened",
					item);
		}

	};

    /**
     * Takes on the interstitial cycle of the previous game screen's controller, with its loaded
     * ad, which reports to this controller from now on: each level is played on a new screen.
     */
    public void continueCycle(BannerAdController previous) {
        adCount = previous.adCount;
        interstitialInterval = previous.interstitialInterval;
        interstitialAd = previous.interstitialAd;
        // Re-pointing the callback makes the ad's dismissal run this controller's onClosed and
        // clear this controller's field.
        if(interstitialAd != null)
            interstitialAd.setFullScreenContentCallback(interstitialCallback);
    }

    public void loadInterstitial() {
        // Loads only one call before the ad is due, e.g. with interval 3 it loads at adCount 1 for
        // a show at adCount 2. interstitialLoading prevents a second parallel request.
        if(interstitialAd == null && !interstitialLoading && adCount == interstitialInterval - 2) {
            AdRequest.Builder builder = new AdRequest.Builder();
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

            interstitialLoading = true;

            InterstitialAd.load(activity, AD_UNIT_IDS[prefs.getInt("difficulty", 1)], builder.build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    // The callback parameter shadows the field, so the field is reached through
                    // BannerAdController.this.
                    BannerAdController.this.interstitialAd = interstitialAd;
                    interstitialAd.setFullScreenContentCallback(interstitialCallback);

                    interstitialLoading = false;
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    interstitialAd = null;

                    interstitialLoading = false;
                }

            });
        }
    }
}
