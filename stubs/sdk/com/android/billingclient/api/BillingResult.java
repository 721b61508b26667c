package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 */
public class BillingResult {
    /**
     * Holds only the response code; the library's result also carries a debug message.
     */
    private final int mResponseCode;

    BillingResult(int responseCode) {
        mResponseCode = responseCode;
    }

    public int getResponseCode() {
        return mResponseCode;
    }
}
