package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here).
 */
public class SkuDetailsParams {
    final List<String> mSkus;
    final String mType;

    private SkuDetailsParams(List<String> skus, String type) {
        mSkus = skus;
        mType = type;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> mSkus = new ArrayList<String>();
        private String mType;

        public Builder setSkusList(List<String> skus) {
            mSkus = new ArrayList<String>(skus);
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public SkuDetailsParams build() {
            // Builds without a type, where the library throws.
            return new SkuDetailsParams(mSkus, mType);
        }
    }
}
