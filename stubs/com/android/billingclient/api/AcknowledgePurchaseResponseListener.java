// Stand-in for the Google Play Billing library (its 3.x API, which no registry here serves): only what GoogleIAP calls.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
