package com.android.billingclient.api;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 */
public class AcknowledgePurchaseParams {
    final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String mPurchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // A token that was never set stays null here; the library throws instead.
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
