// Stand-in for the Google Play Billing library (its 3.x API, which no registry here serves): only what GoogleIAP calls.
// No billing service stands behind it: it answers inside each call and keeps this user's owned purchases in one list.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** What the buyer answers on the payment sheet: unpaid (USER_CANCELED); only tests set OK (paid) or another code. */
    public static int buyerAnswer = BillingResponseCode.USER_CANCELED;
    /** This user's owned purchases. */
    public static final List<Purchase> ownedPurchases = new ArrayList<>();

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, and build never requires it; the library's build fails unless this
         * was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        // Every SKU asked for gets details here, known or not, while the library returns details
        // only for products the store knows.
        for (String sku : params.skus)
            details.add(new SkuDetails(sku, params.skuType));
        listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details);
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<Purchase> purchases = null;
        if (buyerAnswer == BillingResponseCode.OK) {
            Purchase purchase = new Purchase(params.skuDetails.getSku(), Purchase.PurchaseState.PURCHASED);
            ownedPurchases.add(purchase);
            purchases = new ArrayList<>(List.of(purchase));
        }
        listener.onPurchasesUpdated(result(buyerAnswer), purchases);
        return result(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        // The SKU type is ignored and all owned purchases come back, while the library lists only
        // those of the type asked for.
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK), new ArrayList<>(ownedPurchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = owned(params.purchaseToken);
        ownedPurchases.remove(purchase);
        listener.onConsumeResponse(result(purchase), params.purchaseToken);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned(params.purchaseToken);
        if (purchase != null)
            purchase.acknowledged = true;
        listener.onAcknowledgePurchaseResponse(result(purchase));
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : ownedPurchases)
            if (purchase.getPurchaseToken().equals(purchaseToken))
                return purchase;
        return null;
    }

    private static BillingResult result(Purchase owned) {
        return result(owned != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    private static BillingResult result(int responseCode) {
        return new BillingResult(responseCode, "");
    }
}
