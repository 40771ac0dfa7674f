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

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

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
   
   public static HashMap<String,SkuDetails> skuDetails=new HashMap<String,SkuDetails>();
   public static HashMap<String,PurchaseFlow> launchBillingFlows=new HashMap<String,PurchaseFlow>();
   public static Handler handler = new Handler();
   public Activity context;
   public com.android.billingclient.api.a_2 mHelper;
   public SharedPreferences prefs;
   public float density=1;
   
   /**
    * Runs the callback at once when already on the main looper, otherwise posts it to the shared
    * handler. A null callback is ignored.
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
    * Same as above, passing the message to the callback. A null callback is ignored.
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
    * Turns the setup result into one callback: onFailure with a text built from b() and a() when
    * b() is not 0, otherwise onSuccess.
    */
   public class SetupListener implements d.c_2 {
      public Runnable onSuccess;
      public MessageCallback onFailure;
      public SetupListener(Runnable onSuccess, MessageCallback onFailure) {
         super();
         this.onSuccess=onSuccess;
         this.onFailure=onFailure;
      }
      @Override
      public void b() {
      }
      @Override
      public void a(com.android.billingclient.api.e_2 result) {
         if (result.b()!=0) {
            Log.d("SyreroCore","Problem setting up In-app Billing: "+result.b()+" "+result.a());
            runOrPost(onFailure,"IabResult setup "+result.b()+" "+result.a());
         } else {
            runOrPost(onSuccess);
         }
      }
   }
   /**
    * Caches every SkuDetails returned, keyed by b(), so later getSkuDetails calls skip the query.
    * Only the one matching sku goes to the listener. If the reply lacks it, the listener gets
    * onError.
    */
   public class SkuDetailsFetcher implements d.j_2 {
      public String sku;
      public SkuDetailsListener listener;
      public SkuDetailsFetcher(String sku, SkuDetailsListener listener) {
         super();
         this.sku=sku;
         this.listener=listener;
      }
      @Override
      public void a(com.android.billingclient.api.e_2 result, List<SkuDetails> fetched) {
         // A null result or list still ends in onError, so the listener is never left waiting.
         if (result==null||fetched==null) {
            listener.onError("null returned "+(result==null?"":result.b()+" "+result.a()));
            return;
         }
         SkuDetails details=null;
         synchronized (skuDetails) {
            for (SkuDetails d:fetched) {
               skuDetails.put(d.b(),d);
               if (d.b().equals(sku))
                  details=d;
            }
         }
         if (details!=null)
            listener.onSkuDetails(details);
         else
            listener.onError("not returned "+result.b()+" "+result.a());
      }
   }
   /**
    * The "full" and subscription "full" skus are skipped, since isPurchased already counts them
    * for every sku. An empty sku list gives true.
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
    * One purchase attempt for a single sku. It is held in launchBillingFlows only while the launch
    * is outstanding, so purchase updates can be routed back to it by sku.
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
         // Launching needs a client whose d() is true. Otherwise this goes through onError, which
         // can still find an earlier purchase.
         if (mHelper==null||!mHelper.d()) {
            onError("launchBillingFlow "+(mHelper==null)+" "+(mHelper!=null&&mHelper.d()));
            return;
         }
         com.android.billingclient.api.c_2 billingFlowParams = com.android.billingclient.api.c_2.b()
                                   .b(details)
                                   .a();

         com.android.billingclient.api.e_2 r = mHelper.e(context, billingFlowParams);
         if (r.b()!=0) {
            onError("launchBillingFlow "+r.b()+" "+r.a());
         } else {
            // Registered only after a successful launch. Updates for skus with no entry are
            // dropped by the listener in initIab.
            synchronized (launchBillingFlows) {
               launchBillingFlows.put(sku,this);
            }
         }
      }
      /**
       * Before reporting a failure, looks for an existing verified purchase of this sku. If one is
       * found, the error becomes a success and the "iap_" flag is set. Only when none is found is
       * the message stored under "iap_error_" + sku and onFailure called.
       */
      @Override
      public void onError(String message) {
         // The query type follows the sku prefix: "subscription_..." uses "subs", everything else
         // uses "inapp".
         String skuType = sku.startsWith(PREFIX_SUBSCRIPTION) ? "subs" : "inapp";
         Purchase.a_2 purchaseResult = null;
         com.android.billingclient.api.e_2 result =null;
         if (mHelper!=null&&mHelper.d()) {
            purchaseResult=mHelper.g(skuType);
            result = purchaseResult.a();
         }
         if (result !=null&& result.b()==0) {
            for (Purchase p : purchaseResult.b()) {
               boolean purchasedSku=false;
               for (String s:p.f()) {
                  if (s.equals(sku)) {
                     purchasedSku = true;
                     break;
                  }
               }
               if (purchasedSku&&checkPurchase(p)) {
                  synchronized (launchBillingFlows) {
                     launchBillingFlows.remove(sku);
                  }
                  SharedPreferences.Editor edit = prefs.edit();
                  edit.putBoolean("iap_"+sku,true);
                  edit.apply();
                  p.a();
                  p.d();
                  runOrPost(onSuccess);
                  return;
               }
            }
         }

         // The flow is removed on both paths, so a sku can be bought again with a new flow.
         synchronized (launchBillingFlows) {
            launchBillingFlows.remove(sku);
         }
         SharedPreferences.Editor edit = prefs.edit();
         edit.putString("iap_error_"+sku,message);
         edit.apply();
         runOrPost(onFailure,message);
      }
      /**
       * A b() of 7 is let through like 0, so an item that is already owned still reaches
       * checkPurchase and can finish as a success.
       */
      public void handlePurchaseUpdate(com.android.billingclient.api.e_2 result, Purchase p) {
         if (result.b()!=0&&result.b()!=7/*ITEM_ALREADY_OWNED*/) {
            // handle error
            onError("onPurchaseUpdated "+result.b()+" "+result.a());
            return;
         } else if (!checkPurchase(p)) {
            // A purchase whose c() is 2 is reported as "pending" rather than "not valid".
            if (p!=null&&p.c()==2)
               onError("pending");
            else if (p!=null)
               onError("not valid "+result.b()+" "+ result.a()+" "+p.c());
            else
               onError("not valid "+result.b()+" "+ result.a()+" "+ p);

            return;
         }
         ArrayList<String> ownedSkus=p.f();
         boolean purchasedSku=false;
         for (String s:ownedSkus) {
            if (s.equals(sku)) {
               purchasedSku=true;
               break;
            }
         }
         // Reaching this point with a verified purchase that does not list this sku breaks the
         // routing by sku, so it throws instead of granting the sku.
         if (!purchasedSku)
            throw new IllegalStateException("!found sku "+sku);
         SharedPreferences.Editor edit = prefs.edit();
         // A confirmed purchase clears the retry count kept by InventoryListener.
         edit.remove("iap_count_"+sku);
         edit.putBoolean("iap_"+sku,true);
         edit.apply();
         p.a();
         p.d();
         synchronized (launchBillingFlows) {
            launchBillingFlows.remove(sku);
         }
         runOrPost(onSuccess);
      }
   }
   
   public BillingManager(Activity context) {
      this.context=context;
      Resources r = context.getResources();
      density=r.getDisplayMetrics().density;
      prefs = LocationStore.getPreferences(context,null);
   }
   @Override
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      return false;
   }
   /**
    * Only a purchase with c() equal to 1 and a valid signature counts. When verification passes
    * and a ready client is present, an unacknowledged purchase is acknowledged as a side effect.
    * When verification fails, each of its skus is marked under "iap_errorv_".
    */
   public boolean checkPurchase(Purchase p) {
      if (p==null||p.c()!=1)
         return false;
      String signature = p.e();
      String data = p.b();
      boolean verified=verifyValidSignature(data, signature);
      if (mHelper!=null&&mHelper.d()&&verified) {
         if (!p.g()) { // not acknowledged
            d.a_2 p2=d.a_2.b().b(p.d()).a();
            mHelper.a(p2,acknowledgePurchaseResponseListener);
         }
      } else if (!verified) {
         SharedPreferences.Editor edit = prefs.edit();
         for (String s:p.f()) {
            edit.putString("iap_errorv_"+s, "nope");
         }
         edit.apply();
      }
      return verified;
   }
   public d.b_2 acknowledgePurchaseResponseListener=new d.b_2() {
      @Override
      public void a(com.android.billingclient.api.e_2 billingResult) {
      }
   };
   
   /**
    * Any exception from verification is logged and counts as not verified.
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
    * Joins the two inventory queries from checkIAPs. onComplete runs only after the second
    * succeed(). The first fail() before that runs onFailure once and clears both callbacks, so a
    * later succeed() posts a null callback, which is ignored.
    */
   public static class CompletionBarrier {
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
    * Handles one inventory query, either "inapp" or "subs". It stores prices, then checks owned
    * purchases against the "iap_" flags.
    */
   public class InventoryListener implements d.j_2 {
      public String[]skus;
      public String type;
      public CompletionBarrier barrier;
      public InventoryListener(String[]skus, String type, CompletionBarrier barrier) {
         this.skus=skus;
         this.type=type;
         this.barrier=barrier;
      }
      @Override
      public void a(com.android.billingclient.api.e_2 result, List<SkuDetails> list) {
         if (result==null||list==null)
            return;
         synchronized (skuDetails) {
            for (SkuDetails d:list)
               skuDetails.put(d.b(),d);
         }
         if (result.b() != 0) {
            String message=result.b()+" "+result.a()+" ";
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("iap_error_inventory", message);
            edit.apply();
            barrier.fail("IabResult inventory "+result.b()+" "+result.a());
            return;
         }
         // Prices are stored as a() of each matching SkuDetails. Skus missing from the reply keep
         // their old price.
         SharedPreferences.Editor edit = prefs.edit();
         for (String s:skus) {
            SkuDetails sd = findSkuDetails(list, s);
            if (sd != null) {
               edit.putString("iap_price_" + s, sd.a());
            }
         }
         edit.apply();
         if (mHelper!=null&&mHelper.d()) {
            Purchase.a_2 purchaseResult = mHelper.g(type);
            com.android.billingclient.api.e_2 qpr=purchaseResult.a();
            if (qpr.b()!=0) {
               String message="queryPurchases "+qpr.b() + " " + qpr.a() + " ";
               edit = prefs.edit();
               edit.putString("iap_error_inventory", message);
               edit.apply();
               barrier.fail("IabResult inventoryqp " + qpr.b() + " " + qpr.a());
               return;
            }
            List<Purchase> l = purchaseResult.b();
            edit = prefs.edit();
            for (String s : skus) {
               Purchase p = findPurchase(l, s);
               boolean purchased = checkPurchase(p);
               boolean purchasedPref = prefs.getBoolean("iap_" + s, false);
               // A sku flagged as bought but not found now is kept for at most two checks. With
               // "iap_count_" at 0 it goes to 1 and stays bought, at 1 it goes to 2 and stays
               // bought. At 2 the flag turns false. Any check that finds the purchase resets the
               // count.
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
                     edit.putString("iap_token_" + s, p.d());
               } else
                  edit.remove("iap_token_" + s);
            }
            edit.apply();
            barrier.succeed();
         }
      }
      public final Purchase findPurchase(List<Purchase> l, String sku) {
         if (l==null)
            return null;
         for (Purchase p:l) {
            for (String s:p.f()) {
               if (s.equals(sku))
                  return p;
            }
         }
         return null;
      }
      public final SkuDetails findSkuDetails(List<SkuDetails> list, String sku) {
         if (list==null)
            return null;
         for (SkuDetails d:list) {
            if (d.b().equals(sku))
               return d;
         }
         return null;
      }
   }
   /**
    * Starts the "inapp" and "subs" queries, each reporting into the same barrier. Both must
    * succeed before onSuccess runs. It always returns true, and mHelper must already be set.
    */
   public boolean checkIAPs(Runnable onSuccess, MessageCallback onError) {
      CompletionBarrier barrier=new CompletionBarrier(onSuccess,onError);
      String[]inAppSkus=getAllIapSkus();
      final List<String> skuList = new ArrayList<String>(inAppSkus.length);
      for (String s : inAppSkus) {
         skuList.add(s);
      }
      com.android.billingclient.api.f_2.a_2 builder = com.android.billingclient.api.f_2.c();
      builder.b(skuList).c("inapp");
      mHelper.h(builder.a(),new InventoryListener(inAppSkus,"inapp",barrier));
      String[] subscriptionSkus = getAllSubSkus();
      final List<String> subscriptionSkuList = new ArrayList<String>(subscriptionSkus.length);
      for (String s : subscriptionSkus) {
         subscriptionSkuList.add(s);
      }
      com.android.billingclient.api.f_2.a_2 subscriptionBuilder = com.android.billingclient.api.f_2.c();
      subscriptionBuilder.b(subscriptionSkuList).c("subs");
      mHelper.h(subscriptionBuilder.a(), new InventoryListener(subscriptionSkus, "subs", barrier));
      return true;
   }
   public boolean isDisposed() {
      return mHelper==null;
   }
   /**
    * Returns true at once when "iap_" + sku is already set. A sku outside getValidSkus throws.
    * Otherwise the result comes later through the callbacks.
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
         // Purchase updates are routed to the pending flow registered under each sku of the
         // purchase.
         mHelper=com.android.billingclient.api.a_2.f(context).c(new d.i_2() {
            @Override
            public void a(com.android.billingclient.api.e_2 result, @Nullable List<Purchase> list) {
               if (list!=null) {
                  for (Purchase p:list) {
                     synchronized (launchBillingFlows) {
                        for (String s : p.f()) {
                           PurchaseFlow flow = launchBillingFlows.get(s);
                           if (flow != null)
                              flow.handlePurchaseUpdate(result,p);
                        }
                     }
                  }
               } else {
                  synchronized (launchBillingFlows) {
                     // With no purchase list, every pending flow is told. The keys are copied
                     // first because handlePurchaseUpdate removes entries from the map while it is
                     // being walked.
                     for (String s:new HashSet<String>(launchBillingFlows.keySet())) {
                        PurchaseFlow flow=launchBillingFlows.get(s);
                        if (flow!=null)
                           flow.handlePurchaseUpdate(result,null);
                     }
                  }
               }
            }
         }).b().a();
      }
      // Setup runs only when d() is false. Otherwise onSuccess is called directly, so calling this
      // again is harmless.
      if (mHelper.d()==false) {
         try {
            mHelper.j(new SetupListener(onSuccess,onFailure));
         } catch (IllegalArgumentException e) {
            runOrPost(onFailure,e.getClass()+" "+e.getMessage());
         }
      } else {
         runOrPost(onSuccess);
      }
   }
   /**
    * After this, isDisposed() is true and a later initIab builds a new client.
    */
   public void onDestroy() {
      if (mHelper!=null) {
         mHelper.c();
      }
      mHelper=null;
   }
   public void showInAppMessages(Activity activity) {
      if (mHelper!=null&&mHelper.d()) {
         d.f_2 iamParams = d.f_2.b()
                                          .a(2)
                                          .b();
         mHelper.i(activity, iamParams, new d.g_2() {
            @Override
            public void a(d.h_2 billingResult) {
               int responseCode = billingResult.b();
               switch (responseCode) {
                  case 0:
                     break;
                  case 1:
                     billingResult.a();
                     break;
               }
            }
         });
      }
   }
   /**
    * Serves from the shared cache when it can. Otherwise it queries just this sku with the type
    * taken from its prefix, and mHelper must be set.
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
         com.android.billingclient.api.f_2.a_2 builder = com.android.billingclient.api.f_2.c();
         builder.b(skuList).c(skuType);
         mHelper.h(builder.a(),new SkuDetailsFetcher(sku,listener));
      } else
         listener.onSkuDetails(details);
   }
   /**
    * A null token is ignored. The result of the call is not checked.
    */
   public void consume(String token) {
      if (token==null)
         return;
      mHelper.b(d.d_2.b().b(token).a(), new d.e_2() {
         @Override
         public void a(@NonNull com.android.billingclient.api.e_2 billingResult, @NonNull String token) {
            
         }
      });
   }
   abstract public Drawable getDialogIcon();
   abstract public String getPublicKey();
   abstract public String getString(String name, boolean def);
   abstract public String[] getValidSkus();
   abstract public String[] getAllIapSkus();
   abstract public String[] getAllSubSkus();
   abstract public String[] getAllSkus();
   abstract public Drawable getIcon(String name);
   abstract public Drawable getIcon(String name, int padding);
   
   static public interface MessageCallback {
      public void onMessage(String message);
   }
   static public interface SkuDetailsListener {
      public void onSkuDetails(SkuDetails details);
      public void onError(String message);
   }
}
