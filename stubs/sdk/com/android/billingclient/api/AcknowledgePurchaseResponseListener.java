package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 */
public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult result);
}
