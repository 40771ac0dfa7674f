/*
 * Reports whether a sku counts as owned, using the stored "iap_" flags that BillingManager writes.
 * Either bundle flag, "iap_full" or "iap_subscription_full", covers every sku.
 */
package app.billing;

import android.content.Context;
import android.content.SharedPreferences;

import app.location.LocationStore;
import app.resources.CommonConstants;

/************************************************************************************
 * Checks billing status.
 */
public class PurchaseStatus implements CommonConstants {
   static public boolean isPurchased(Context context, String s) {
      SharedPreferences prefs = LocationStore.getPreferences(context, null);
      return prefs.getBoolean("iap_" + s, false) ||
             prefs.getBoolean("iap_full", false) ||
             prefs.getBoolean("iap_subscription_full",false);
   }
}
