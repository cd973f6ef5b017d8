// Stand-in for the Google Play Billing library (its 3.x API, which no registry here serves): only what GoogleIAP calls.
package com.android.billingclient.api;

import java.util.List;
import java.util.UUID;

public class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private static int orders;
    private final String sku;
    private final int purchaseState;
    /**
     * Ids here count up from GPA.1 across all purchases, unlike the store's longer order ids.
     */
    private final String orderId = "GPA." + ++orders;
    private final String purchaseToken = UUID.randomUUID().toString();
    boolean acknowledged;

    /** A new purchase of the SKU, with a new order id and token; the billing service makes these. */
    public Purchase(String sku, int purchaseState) {
        // The library's public constructor takes the purchase JSON and signature instead; here the
        // SKU and state are given directly.
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    @Override
    public String toString() {
        return "Purchase{sku=" + sku + ", orderId=" + orderId + ", purchaseToken=" + purchaseToken
                + ", purchaseState=" + purchaseState + ", acknowledged=" + acknowledged + "}";
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public BillingResult getBillingResult() {
            return billingResult;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
