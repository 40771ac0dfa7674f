/*
 * Tests IAPHelper's billing rules with the helper's client swapped for StoreClient, the test's own
 * BillingClient. Checks read the helper's own preferences, so they see the "iap_" keys it writes.
 * Store answers come from calling the listeners and flows directly. The tests cover inventory and
 * price storage, the two-query completion barrier, purchase updates, buying, and signature checks.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PriceChangeConfirmationListener;
import com.android.billingclient.api.PriceChangeFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zalteno.billing.IAPHelper;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.security.SignatureVerifier;

/**
 * The billing rules, driven by this test's own store answers: a connected client whose purchases
 * the test hands in.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * A purchased (state 0), acknowledged bombs_10 purchase. Signatures are made over this exact
     * text, so changing it changes what verifies.
     */
    static final String PURCHASE = "{\"productId\":\"bombs_10\",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}";

    /**
     * Answers as a ready, connected client, with 2 being the library's CONNECTED state and 0 its
     * OK response. Every asynchronous call does nothing, so no callback reaches the helper unless
     * a test calls a listener itself.
     */
    static class StoreClient extends BillingClient {
        List<Purchase> owned = new ArrayList<>();
        public boolean isReady() { return true; }
        public int getConnectionState() { return 2; }
        /**
         * The purchase query reports exactly the purchases a test has put into owned.
         */
        public Purchase.PurchasesResult queryPurchases(String type) { return new Purchase.PurchasesResult(ok(), owned); }
        public BillingResult isFeatureSupported(String feature) { return ok(); }
        public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) { return ok(); }
        public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) { }
        public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) { }
        public void endConnection() { }
        public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params, PriceChangeConfirmationListener listener) { }
        public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener listener) { }
        public void queryPurchasesAsync(String type, PurchasesResponseListener listener) { }
        public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) { }
        public void startConnection(BillingClientStateListener listener) { }
    }

    IAPHelper billing;
    StoreClient store;
    SharedPreferences prefs;
    final List<String> failures = new ArrayList<>();
    int successes;

    static BillingResult ok() {
        return BillingResult.newBuilder().setResponseCode(0).setDebugMessage("").build();
    }

    @Before
    public void setUp() {
        // The helper is built over an activity that Robolectric creates and sets up.
        billing = new IAPHelper(Robolectric.buildActivity(Activity.class).setup().get());
        store = new StoreClient();
        // The client is replaced before any step, so the helper's store calls go to StoreClient.
        billing.mHelper = store;
        prefs = billing.prefs;
    }

    /**
     * Each barrier counts a success in successes and appends a failure message to failures.
     */
    BillingManager.CompletionBarrier barrier() {
        return new BillingManager.CompletionBarrier(() -> successes++, failures::add);
    }

    @Test
    public void inventoryStoresPricesAndKeepsAMissingPurchaseForTwoChecks() throws Exception {
        // The bombs_10 flag says owned, but StoreClient owns no purchase.
        prefs.edit().putBoolean("iap_bombs_10", true).apply();
        SkuDetails details = new SkuDetails("{\"productId\":\"bombs_10\",\"type\":\"inapp\",\"price\":\"0,99 €\"}");
        for (int check = 1; check <= 3; check++) {
            billing.new InventoryListener(new String[]{"bombs_10"}, "inapp", barrier())
                    .onSkuDetailsResponse(ok(), Collections.singletonList(details));
            // A product missing from the store survives the first two checks and is cleared at the
            // third: true, true, then false.
            assertEquals(check < 3, prefs.getBoolean("iap_bombs_10", false));
        }
        // The price from the details JSON is stored unchanged under "iap_price_" plus the product
        // id.
        assertEquals("0,99 €", prefs.getString("iap_price_bombs_10", null));
        // A barrier needs two succeed calls, as the next test shows. Each check here gives a fresh
        // barrier one listener, so none of them completes.
        assertEquals(0, successes);
    }

    @Test
    public void theBarrierWaitsForBothQueriesAndFailsOnce() {
        // The success callback runs only after the second succeed call.
        BillingManager.CompletionBarrier both = barrier();
        both.succeed();
        assertEquals(0, successes);
        both.succeed();
        assertEquals(1, successes);
        BillingManager.CompletionBarrier failing = barrier();
        // An OK answer with a null list and an answer with code 6 (ERROR) feed the same barrier.
        // The test expects one failure report in total.
        billing.new InventoryListener(new String[0], "subs", failing).onSkuDetailsResponse(ok(), null);
        billing.new InventoryListener(new String[0], "inapp", failing)
                .onSkuDetailsResponse(BillingResult.newBuilder().setResponseCode(6).build(), new ArrayList<>());
        // After the failure, further succeed calls report nothing; successes stays at 1 from the
        // first barrier.
        failing.succeed();
        failing.succeed();
        assertEquals(1, failures.size());
        assertEquals(1, successes);
    }

    @Test
    public void aPurchaseWithoutAValidSignatureIsRefused() throws Exception {
        BillingManager.PurchaseFlow flow = billing.new PurchaseFlow("bombs_10", () -> successes++, failures::add);
        // This signature does not verify for the purchase.
        store.owned.add(new Purchase(PURCHASE, "c2lnbmF0dXJl"));
        flow.handlePurchaseUpdate(ok(), store.owned.get(0));
        assertEquals(0, successes);
        assertEquals(1, failures.size());
        // The refused purchase is not recorded as owned, and "nope" is kept under "iap_errorv_"
        // for bombs_10.
        assertFalse(prefs.getBoolean("iap_bombs_10", false));
        assertEquals("nope", prefs.getString("iap_errorv_bombs_10", null));

        // Code 1 (USER_CANCELED) with no purchase fails with a message that starts with the
        // handler name and the code.
        flow.handlePurchaseUpdate(BillingResult.newBuilder().setResponseCode(1).build(), null);
        assertTrue(failures.get(1).startsWith("onPurchaseUpdated 1"));
        // The library reads purchaseState 4 as pending, and the flow reports the plain message
        // "pending".
        String pending = PURCHASE.replace("\"purchaseState\":0", "\"purchaseState\":4");
        flow.handlePurchaseUpdate(ok(), new Purchase(pending, "c2lnbmF0dXJl"));
        assertEquals("pending", failures.get(2));
    }

    @Test
    public void buyingRefusesUnknownProductsAndAnswersBoughtOnesAtOnce() {
        prefs.edit().putBoolean("iap_remove_ads", true).apply();
        // An already owned product is answered true at once, without an activity or callbacks.
        assertTrue(billing.buy("remove_ads", null, null));
        try {
            // A product id the helper doesn't know throws IllegalStateException.
            billing.buy("gold", null, null);
            throw new AssertionError("an unknown product was accepted");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void theSignatureCheckAcceptsOnlyTheKeysOwnSignature() throws Exception {
        // The test makes a fresh RSA key pair. It signs the UTF-8 bytes with SHA1withRSA and
        // Base64-encodes the signature and the public key without line breaks.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair keys = generator.generateKeyPair();
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        signer.update(PURCHASE.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        String key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        // verify accepts the text only with its own signature; changing one product id makes it
        // fail.
        assertTrue(SignatureVerifier.verify(key, PURCHASE, signature));
        assertFalse(SignatureVerifier.verify(key, PURCHASE.replace("bombs_10", "bombs_99"), signature));
        // billing never receives the generated key. Its checkPurchase is expected to refuse this
        // signature and store no token for bombs_10.
        assertFalse(billing.checkPurchase(new Purchase(PURCHASE, signature)));
        assertNull(prefs.getString("iap_token_bombs_10", null));
    }
}
