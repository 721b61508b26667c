package com.android.billingclient.api;

import java.util.List;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult result, List<Purchase> purchases);
}
