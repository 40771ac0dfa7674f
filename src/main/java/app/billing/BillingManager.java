/*
 * Drives in-app purchases through a Play BillingClient and records outcomes in SharedPreferences
 * under keys starting with "iap_". initIab must run first so that mHelper exists. buy goes through
 * getSkuDetails, which uses the static cache or a SkuDetailsFetcher query, into a PurchaseFlow.
 * The flow launches billing and registers itself in launchBillingFlows until the client's purchase
 * listener routes the update back through handlePurchaseUpdate. checkIAPs refreshes prices and
 * ownership for in-app and subscription skus, using two InventoryListeners joined by one
 * CompletionBarrier. checkPurchase verifies signatures with the subclass's public key and
 * acknowledges verified purchases.
 */
package app.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.location.LocationStore;
import app.resources.CommonConstants;
import app.security.SignatureVerifier;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/************************************************************************************
 * Manager for billing interactions.
 */
abstract public class BillingManager implements CommonConstants, ActivityResultListener {
   //
   // code string for subscription skus
   //
   public final static String PREFIX_SUBSCRIPTION = "subscription_";
   
   /**
    * Static, so it is shared by all instances. SkuDetailsFetcher and InventoryListener fill it and
    * getSkuDetails reads it, each time under a lock on the map itself.
    */
   public static HashMap<String,SkuDetails> skuDetails=new HashMap<String,SkuDetails>();
   /**
    * Holds the flows whose billing UI was launched, keyed by sku, so a later launch for the same
    * sku replaces the earlier entry. An entry is removed when its flow ends in success or onError.
    * The map is locked on itself because the purchase listener reads it.
    */
   public static HashMap<String,PurchaseFlow> launchBillingFlows=new HashMap<String,PurchaseFlow>();
   /**
    * The no-argument constructor binds this to the Looper of the thread that loads the class.
    * runOrPost posts here whenever its caller is off the main thread.
    */
   public static Handler handler = new Handler();
   public Activity context;
   /**
    * Null until initIab and again after onDestroy. checkIAPs, getSkuDetails and consume use it
    * without a null check, so initIab must have run before them.
    */
   public BillingClient mHelper;
   public SharedPreferences prefs;
   /**
    * Screen density from the activity's display metrics, set in the constructor.
    */
   public float density=1;
   
   /**
    * Runs the callback inline on the main thread and posts it to handler from any other thread. A
    * null callback is ignored.
    */
   public static void runOrPost(Runnable callback) {
      if (callback==null)
         return;
      if (Looper.myLooper()!=Looper.getMainLooper())
         handler.post(callback);
      else
         callback.run();
   }
   /**
    * Same dispatch as the Runnable version, with message captured so the callback still receives
    * it after posting.
    */
   public static void runOrPost(final MessageCallback callback, final String message) {
      if (callback==null)
         return;
      if (Looper.myLooper()!=Looper.getMainLooper()) {
         handler.post(new Runnable() {
            @Override
            public void run() {
               callback.onMessage(message);
            }
         });
      } else
         callback.onMessage(message);
   }
   
   /**
    * Turns the setup result into one callback: onFailure with a text built from the response code and debug
    * message when the code is not 0, otherwise onSuccess.
    */
   public class SetupListener implements BillingClientStateListener {
      public Runnable onSuccess;
      public MessageCallback onFailure;
      public SetupListener(Runnable onSuccess, MessageCallback onFailure) {
         super();
         this.onSuccess=onSuccess;
         this.onFailure=onFailure;
      }
      /**
       * Disconnection is not reported. A later initIab sees isReady false and starts the
       * connection again.
       */
      @Override
      public void onBillingServiceDisconnected() {
      }
      @Override
      public void onBillingSetupFinished(BillingResult result) {
         if (result.getResponseCode()!=0) {
            Log.d("SyreroCore","Problem setting up In-app Billing: "+result.getResponseCode()+" "+result.getDebugMessage());
            runOrPost(onFailure,"IabResult setup "+result.getResponseCode()+" "+result.getDebugMessage());
         } else {
            runOrPost(onSuccess);
         }
      }
   }
   /**
    * Caches every SkuDetails returned, keyed by sku, so later getSkuDetails calls skip the query.
    * Only the one matching sku goes to the listener. If the reply lacks it, the listener gets
    * onError.
    */
   public class SkuDetailsFetcher implements SkuDetailsResponseListener {
      public String sku;
      public SkuDetailsListener listener;
      public SkuDetailsFetcher(String sku, SkuDetailsListener listener) {
         super();
         this.sku=sku;
         this.listener=listener;
      }
      @Override
      public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> fetched) {
         // Both arguments are null-checked before use. For a null result the message carries no
         // code.
         if (result==null||fetched==null) {
            listener.onError("null returned "+(result==null?"":result.getResponseCode()+" "+result.getDebugMessage()));
            return;
         }
         SkuDetails details=null;
         synchronized (skuDetails) {
            for (SkuDetails d:fetched) {
               skuDetails.put(d.getSku(),d);
               if (d.getSku().equals(sku))
                  details=d;
            }
         }
         if (details!=null)
            listener.onSkuDetails(details);
         else
            listener.onError("not returned "+result.getResponseCode()+" "+result.getDebugMessage());
      }
   }
   /**
    * Skips the two bundle skus "full" and "subscription_full", because PurchaseStatus.isPurchased
    * returns true for every sku once either bundle is owned. An empty getValidSkus array yields
    * true.
    */
   public boolean areAllProductsBought() {
      for (String sku:getValidSkus()) {
         if (sku.equals("full")||sku.equals(PREFIX_SUBSCRIPTION+"full"))
            continue;
         if (!PurchaseStatus.isPurchased(context,sku))
            return false;
      }
      return true;
   }
   /**
    * One purchase attempt for one sku. It receives SkuDetails from getSkuDetails, launches the
    * billing UI, then finishes through handlePurchaseUpdate or onError.
    */
   public class PurchaseFlow implements SkuDetailsListener {
      public String sku;
      public Runnable onSuccess;
      public MessageCallback onFailure;
      public PurchaseFlow(String sku, Runnable onSuccess, MessageCallback onFailure) {
         super();
         this.sku=sku;
         this.onSuccess=onSuccess;
         this.onFailure=onFailure;
      }
      @Override
      public void onSkuDetails(SkuDetails details) {
         // Launching needs a client that is ready. Otherwise this goes through onError, which
         // can still find an earlier purchase.
         if (mHelper==null||!mHelper.isReady()) {
            onError("launchBillingFlow "+(mHelper==null)+" "+(mHelper!=null&&mHelper.isReady()));
            return;
         }
         BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                   .setSkuDetails(details)
                                   .build();

         // A nonzero code means the UI never opened, so the flow is not registered and onError
         // decides the outcome. Only a launched flow is stored, so that the purchase listener can
         // find it.
         BillingResult r = mHelper.launchBillingFlow(context, billingFlowParams);
         if (r.getResponseCode()!=0) {
            onError("launchBillingFlow "+r.getResponseCode()+" "+r.getDebugMessage());
         } else {
            synchronized (launchBillingFlows) {
               launchBillingFlows.put(sku,this);
            }
         }
      }
      @Override
      public void onError(String message) {
         // Before reporting failure, asks the client for purchases of the sku's type. A verified
         // purchase of this sku turns the error into success and sets "iap_"+sku. Otherwise the
         // message is saved under "iap_error_"+sku and onFailure runs. On both paths the flow
         // leaves launchBillingFlows.
         String skuType = sku.startsWith(PREFIX_SUBSCRIPTION) ? "subs" : "inapp";
         Purchase.PurchasesResult purchaseResult = null;
         BillingResult result =null;
         // Without a ready client no query is made, result stays null and the failure path runs.
         if (mHelper!=null&&mHelper.isReady()) {
            purchaseResult=mHelper.queryPurchases(skuType);
            result = purchaseResult.getBillingResult();
         }
         if (result !=null&& result.getResponseCode()==0) {
            for (Purchase p : purchaseResult.getPurchasesList()) {
               boolean purchasedSku=false;
               for (String s:p.getSkus()) {
                  if (s.equals(sku)) {
                     purchasedSku = true;
                     break;
                  }
               }
               // checkPurchase also acknowledges the purchase when needed, so a success recovered
               // here is acknowledged as well.
               if (purchasedSku&&checkPurchase(p)) {
                  synchronized (launchBillingFlows) {
                     launchBillingFlows.remove(sku);
                  }
                  SharedPreferences.Editor edit = prefs.edit();
                  edit.putBoolean("iap_"+sku,true);
                  edit.apply();
                  p.getOrderId();
                  p.getPurchaseToken();
                  runOrPost(onSuccess);
                  return;
               }
            }
         }

         synchronized (launchBillingFlows) {
            launchBillingFlows.remove(sku);
         }
         SharedPreferences.Editor edit = prefs.edit();
         edit.putString("iap_error_"+sku,message);
         edit.apply();
         runOrPost(onFailure,message);
      }
      /**
       * A response code of 7 is let through like 0, so an item that is already owned still reaches
       * checkPurchase and can finish as a success.
       */
      public void handlePurchaseUpdate(BillingResult result, Purchase p) {
         if (result.getResponseCode()!=0&&result.getResponseCode()!=7/*ITEM_ALREADY_OWNED*/) {
            // handle error
            onError("onPurchaseUpdated "+result.getResponseCode()+" "+result.getDebugMessage());
            return;
         } else if (!checkPurchase(p)) {
            // A purchase whose state is 2 is reported as "pending" rather than "not valid".
            if (p!=null&&p.getPurchaseState()==2)
               onError("pending");
            else if (p!=null)
               onError("not valid "+result.getResponseCode()+" "+ result.getDebugMessage()+" "+p.getPurchaseState());
            else
               onError("not valid "+result.getResponseCode()+" "+ result.getDebugMessage()+" "+ p);

            return;
         }
         // Passing checkPurchase means p is non-null with state 1 and a valid signature. A
         // purchase that does not list this flow's sku throws, rather than going through
         // onFailure.
         ArrayList<String> ownedSkus=p.getSkus();
         boolean purchasedSku=false;
         for (String s:ownedSkus) {
            if (s.equals(sku)) {
               purchasedSku=true;
               break;
            }
         }
         if (!purchasedSku)
            throw new IllegalStateException("!found sku "+sku);
         SharedPreferences.Editor edit = prefs.edit();
         // Clears the retry count kept by InventoryListener, since a live purchase now confirms
         // ownership.
         edit.remove("iap_count_"+sku);
         edit.putBoolean("iap_"+sku,true);
         edit.apply();
         p.getOrderId();
         p.getPurchaseToken();
         synchronized (launchBillingFlows) {
            launchBillingFlows.remove(sku);
         }
         runOrPost(onSuccess);
      }
   }
   
   /**
    * Preferences come from the same LocationStore call that PurchaseStatus makes. The billing
    * client is not created here; initIab does that.
    */
   public BillingManager(Activity context) {
      this.context=context;
      Resources r = context.getResources();
      density=r.getDisplayMetrics().density;
      prefs = LocationStore.getPreferences(context,null);
   }
   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      // Always returns false, because purchase outcomes arrive through the client's purchase
      // listener instead.
      return false;
   }
   /**
    * Only a purchase with state 1 and a valid signature counts. When verification passes
    * and a ready client is present, an unacknowledged purchase is acknowledged as a side effect.
    * When verification fails, each of its skus is marked under "iap_errorv_".
    */
   public boolean checkPurchase(Purchase p) {
      if (p==null||p.getPurchaseState()!=1)
         return false;
      String signature = p.getSignature();
      String data = p.getOriginalJson();
      boolean verified=verifyValidSignature(data, signature);
      // Acknowledgement is asynchronous and its response is ignored. It runs only for a verified
      // purchase while a ready client exists.
      if (mHelper!=null&&mHelper.isReady()&&verified) {
         if (!p.isAcknowledged()) { // not acknowledged
            AcknowledgePurchaseParams p2=AcknowledgePurchaseParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build();
            mHelper.acknowledgePurchase(p2,acknowledgePurchaseResponseListener);
         }
      } else if (!verified) {
         SharedPreferences.Editor edit = prefs.edit();
         for (String s:p.getSkus()) {
            edit.putString("iap_errorv_"+s, "nope");
         }
         edit.apply();
      }
      return verified;
   }
   public AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener=new AcknowledgePurchaseResponseListener() {
      @Override
      public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
      }
   };
   
   /**
    * Any exception from the verifier is logged and counts as not verified.
    */
   private boolean verifyValidSignature(String signedData, String signature) {
      try {
         return SignatureVerifier.verify(getPublicKey(),signedData,signature);
      } catch (Exception e) {
         Log.e("SyreroCore","Got an exception trying to validate a purchase: " + e);
      }
      return false;
   }
   /**
    * Joins the two inventory queries of checkIAPs. onComplete runs on the second succeed, and
    * onFailure runs on the first fail before that. Each side clears the other's callback, so at
    * most one of them fires, and a second fail does nothing because onFailure is then null.
    */
   public static class CompletionBarrier {
      /**
       * Counts successes, not pending work. The value 2 matches the two queries that checkIAPs
       * starts.
       */
      public int pendingCount=0;
      public Runnable onComplete;
      public MessageCallback onFailure;
      public CompletionBarrier(Runnable onComplete, MessageCallback onFailure) {
         this.onComplete=onComplete;
         this.onFailure=onFailure;
      }
      public void succeed() {
         synchronized (this) {
            pendingCount++;
            if (pendingCount==2) {
               onFailure=null;
               runOrPost(onComplete);
            }
         }
      }
      public void fail(String message) {
         synchronized (this) {
            if (pendingCount!=2) {
               onComplete=null;
               runOrPost(onFailure,message);
               onFailure=null;
            }
         }
      }
   }
   /**
    * Handles one sku-details reply for one sku type. It caches the details, stores prices, then
    * queries owned purchases of that type and rewrites each sku's "iap_" flag, reporting to the
    * shared barrier.
    */
   public class InventoryListener implements SkuDetailsResponseListener {
      public String[]skus;
      public String type;
      public CompletionBarrier barrier;
      public InventoryListener(String[]skus, String type, CompletionBarrier barrier) {
         this.skus=skus;
         this.type=type;
         this.barrier=barrier;
      }
      @Override
      public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
         // A null result or list fails the barrier too, so the caller is never left waiting.
         if (result==null||list==null) {
            barrier.fail("null returned "+(result==null?"":result.getResponseCode()+" "+result.getDebugMessage()));
            return;
         }
         synchronized (skuDetails) {
            for (SkuDetails d:list)
               skuDetails.put(d.getSku(),d);
         }
         // Details are cached before the response code is checked, so whatever list came back is
         // kept even when the query failed.
         if (result.getResponseCode() != 0) {
            String message=result.getResponseCode()+" "+result.getDebugMessage()+" ";
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("iap_error_inventory", message);
            edit.apply();
            barrier.fail("IabResult inventory "+result.getResponseCode()+" "+result.getDebugMessage());
            return;
         }
         // Prices are stored as the price of each matching SkuDetails. Skus missing from the reply keep
         // their old price.
         SharedPreferences.Editor edit = prefs.edit();
         for (String s:skus) {
            SkuDetails sd = findSkuDetails(list, s);
            if (sd != null) {
               edit.putString("iap_price_" + s, sd.getPrice());
            }
         }
         edit.apply();
         // The purchase check and the barrier's succeed call run only with a ready client.
         if (mHelper!=null&&mHelper.isReady()) {
            Purchase.PurchasesResult purchaseResult = mHelper.queryPurchases(type);
            BillingResult qpr=purchaseResult.getBillingResult();
            if (qpr.getResponseCode()!=0) {
               String message="queryPurchases "+qpr.getResponseCode() + " " + qpr.getDebugMessage() + " ";
               edit = prefs.edit();
               edit.putString("iap_error_inventory", message);
               edit.apply();
               barrier.fail("IabResult inventoryqp " + qpr.getResponseCode() + " " + qpr.getDebugMessage());
               return;
            }
            List<Purchase> l = purchaseResult.getPurchasesList();
            edit = prefs.edit();
            for (String s : skus) {
               Purchase p = findPurchase(l, s);
               boolean purchased = checkPurchase(p);
               boolean purchasedPref = prefs.getBoolean("iap_" + s, false);
               // A flag already true in preferences survives a missing or unverified purchase for
               // two refreshes. The count goes from 0 to 1, then from 1 to 2, and purchased stays
               // true each time. On the third refresh the count is 2, so purchased becomes false
               // and the flag is written false. A verified purchase, or a flag that was false,
               // removes the count.
               if (!purchased && purchasedPref) {
                  int count=prefs.getInt("iap_count_"+s,0);
                  if (count<2) {
                     edit.putInt("iap_count_" + s, ++count);
                     purchased=true;
                  }
               } else
                  edit.remove("iap_count_"+s);
               edit.putBoolean("iap_" + s, purchased);
               if (purchased) {
                  // a purchase kept by the retry count may be missing from the list
                  if (p != null)
                     edit.putString("iap_token_" + s, p.getPurchaseToken());
               } else
                  edit.remove("iap_token_" + s);
            }
            edit.apply();
            barrier.succeed();
         }
      }
      /**
       * Returns the first purchase that lists the sku, or null for a null list or no match, which
       * checkPurchase treats as not purchased.
       */
      public final Purchase findPurchase(List<Purchase> l, String sku) {
         if (l==null)
            return null;
         for (Purchase p:l) {
            for (String s:p.getSkus()) {
               if (s.equals(sku))
                  return p;
            }
         }
         return null;
      }
      /**
       * Returns the first SkuDetails with a matching sku, or null.
       */
      public final SkuDetails findSkuDetails(List<SkuDetails> list, String sku) {
         if (list==null)
            return null;
         for (SkuDetails d:list) {
            if (d.getSku().equals(sku))
               return d;
         }
         return null;
      }
   }
   /**
    * Starts two independent async queries, one in-app and one subscription, that share a barrier,
    * so onSuccess runs only after both have succeeded. It always returns true; failures arrive
    * through onError.
    */
   public boolean checkIAPs(Runnable onSuccess, MessageCallback onError) {
      CompletionBarrier barrier=new CompletionBarrier(onSuccess,onError);
      String[]inAppSkus=getAllIapSkus();
      final List<String> skuList = new ArrayList<String>(inAppSkus.length);
      for (String s : inAppSkus) {
         skuList.add(s);
      }
      SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
      builder.setSkusList(skuList).setType("inapp");
      mHelper.querySkuDetailsAsync(builder.build(),new InventoryListener(inAppSkus,"inapp",barrier));
      String[] subscriptionSkus = getAllSubSkus();
      final List<String> subscriptionSkuList = new ArrayList<String>(subscriptionSkus.length);
      for (String s : subscriptionSkus) {
         subscriptionSkuList.add(s);
      }
      SkuDetailsParams.Builder subscriptionBuilder = SkuDetailsParams.newBuilder();
      subscriptionBuilder.setSkusList(subscriptionSkuList).setType("subs");
      mHelper.querySkuDetailsAsync(subscriptionBuilder.build(), new InventoryListener(subscriptionSkus, "subs", barrier));
      return true;
   }
   public boolean isDisposed() {
      return mHelper==null;
   }
   /**
    * When the preference already marks the sku bought, returns true at once with no callback.
    * Otherwise the sku must be in getValidSkus or IllegalStateException is thrown. A true return
    * then means only that the flow started; the result comes through the callbacks.
    */
   public boolean buy(String sku, Runnable onSuccess, MessageCallback onFailure) {
      boolean bought = prefs.getBoolean("iap_"+sku,false);
      if (bought) {
         return bought;
      } else { // not bought
         String[] skus = getValidSkus();
         int productFlavor = -1;
         for (int i=0;i<skus.length&&productFlavor==-1;i++) {
            if (skus[i].equals(sku)) {
               productFlavor = i;
            }
         }
         if (productFlavor==-1) {
            throw new IllegalStateException();
         }
         final PurchaseFlow purchaseFlow=new PurchaseFlow(sku,onSuccess,onFailure);
         getSkuDetails(sku,purchaseFlow);
         return true;
      }
   }
   public void initIab(final Runnable onSuccess, final MessageCallback onFailure) {
      if (mHelper==null) {
         // The purchase listener is attached when the client is built, so the client is built only
         // once until onDestroy clears it.
         mHelper=BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult result, @Nullable List<Purchase> list) {
               // Each purchase goes to the flow registered for each sku it lists. A null list
               // carries no purchase, so every waiting flow gets the result with a null purchase.
               // The key set is copied because handlePurchaseUpdate removes entries during the
               // loop. Java locks are reentrant, so the flow's own synchronized blocks on this map
               // do not block here.
               if (list!=null) {
                  for (Purchase p:list) {
                     synchronized (launchBillingFlows) {
                        for (String s : p.getSkus()) {
                           PurchaseFlow flow = launchBillingFlows.get(s);
                           if (flow != null)
                              flow.handlePurchaseUpdate(result,p);
                        }
                     }
                  }
               } else {
                  synchronized (launchBillingFlows) {
                     for (String s:new HashSet<String>(launchBillingFlows.keySet())) {
                        PurchaseFlow flow=launchBillingFlows.get(s);
                        if (flow!=null)
                           flow.handlePurchaseUpdate(result,null);
                     }
                  }
               }
            }
         }).enablePendingPurchases().build();
      }
      // Setup runs only when the client is not ready. Otherwise onSuccess is called directly, so calling this
      // again is harmless.
      if (mHelper.isReady()==false) {
         // An IllegalArgumentException from startConnection goes to onFailure instead of
         // propagating.
         try {
            mHelper.startConnection(new SetupListener(onSuccess,onFailure));
         } catch (IllegalArgumentException e) {
            runOrPost(onFailure,e.getClass()+" "+e.getMessage());
         }
      } else {
         runOrPost(onSuccess);
      }
   }
   /**
    * Ends the connection and drops the client, so isDisposed turns true and the next initIab
    * builds a new client. Registered flows and the static maps are left as they are.
    */
   public void onDestroy() {
      if (mHelper!=null) {
         mHelper.endConnection();
      }
      mHelper=null;
   }
   /**
    * Cached details answer synchronously on the calling thread. Otherwise a single-sku query
    * answers later through SkuDetailsFetcher, with its type chosen by PREFIX_SUBSCRIPTION.
    */
   public void getSkuDetails(String sku, SkuDetailsListener listener) {
      SkuDetails details=null;
      synchronized (skuDetails) {
         details=skuDetails.get(sku);
      }
      if (details==null) {
         List<String> skuList=new ArrayList<String>(1);
         skuList.add(sku);
         String skuType= sku.startsWith(PREFIX_SUBSCRIPTION) ? "subs" : "inapp";
         SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
         builder.setSkusList(skuList).setType(skuType);
         mHelper.querySkuDetailsAsync(builder.build(),new SkuDetailsFetcher(sku,listener));
      } else
         listener.onSkuDetails(details);
   }
   /**
    * Consumes asynchronously by purchase token and ignores the response. A null token does
    * nothing.
    */
   public void consume(String token) {
      if (token==null)
         return;
      mHelper.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), new ConsumeResponseListener() {
         @Override
         public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
            
         }
      });
   }
   abstract public Drawable getDialogIcon();
   /**
    * Key passed to SignatureVerifier for every purchase signature check.
    */
   abstract public String getPublicKey();
   abstract public String getString(String name, boolean def);
   /**
    * The skus that buy accepts and areAllProductsBought checks.
    */
   abstract public String[] getValidSkus();
   /**
    * Queried as the in-app type by checkIAPs.
    */
   abstract public String[] getAllIapSkus();
   /**
    * Queried as the subscription type by checkIAPs.
    */
   abstract public String[] getAllSubSkus();
   abstract public String[] getAllSkus();
   abstract public Drawable getIcon(String name);
   abstract public Drawable getIcon(String name, int padding);
   
   static public interface MessageCallback {
      public void onMessage(String message);
   }
   /**
    * Receives one of two outcomes from getSkuDetails. PurchaseFlow implements it, so a failed
    * lookup still goes through its recovery of an earlier purchase.
    */
   static public interface SkuDetailsListener {
      public void onSkuDetails(SkuDetails details);
      public void onError(String message);
   }
}
