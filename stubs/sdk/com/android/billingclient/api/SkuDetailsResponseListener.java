package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList);
}
