// Stand-in for the Google Play Billing library (its 3.x API, which no registry here serves): only what GoogleIAP calls.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
