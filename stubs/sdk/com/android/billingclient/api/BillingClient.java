package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing client library (the billing service is not rebuilt here). It answers
 * unpaid: its store of products and owned purchases is empty until a test's own call fills it, and
 * a billing flow never takes payment, so the user always cancels it. Answers that the library gives
 * later come on the main looper.
 */
public class BillingClient {
    private static final List<SkuDetails> s_products = new ArrayList<SkuDetails>();
    private static final Map<String, List<Purchase>> s_owned = new LinkedHashMap<String, List<Purchase>>();

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /** A test's own call: the store lists this product. */
    public static void addProduct(SkuDetails product) {
        s_products.add(product);
    }

    /** A test's own call: the user owns this purchase of the given SkuType. */
    public static void addOwnedPurchase(String skuType, Purchase purchase) {
        ownedOf(skuType).add(purchase);
    }

    /** A test's own call: empties the store. */
    public static void clearStore() {
        s_products.clear();
        s_owned.clear();
    }

    private static List<Purchase> ownedOf(String skuType) {
        if (!s_owned.containsKey(skuType)) {
            s_owned.put(skuType, new ArrayList<Purchase>());
        }
        return s_owned.get(skuType);
    }

    public static Builder newBuilder(Context context) {
        // The context is ignored in this stub, while the library binds to the Play Store's billing
        // service through it.
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mMainHandler.post(new Runnable() {
            public void run() {
                // Setup always answers OK in this stub and onBillingServiceDisconnected is never
                // called, unlike the library, which reports codes such as BILLING_UNAVAILABLE when
                // the Play Store service cannot be reached.
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<SkuDetails>();
        for (SkuDetails product : s_products) {
            if (params.mSkus.contains(product.getSku()) && product.getType().equals(params.mType)) {
                found.add(product);
            }
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.mSkuDetails.getSku();
        for (Purchase purchase : ownedOf(params.mSkuDetails.getType())) {
            if (purchase.getSku().equals(sku)) {
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED);
            }
        }
        mMainHandler.post(new Runnable() {
            public void run() {
                mListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponseCode.OK, new ArrayList<Purchase>(ownedOf(skuType)));
    }

    public BillingResult isFeatureSupported(String feature) {
        // Only the subscriptions feature counts as supported here, whereas the library asks the
        // device's Play Store about each feature.
        return new BillingResult(FeatureType.SUBSCRIPTIONS.equals(feature)
                ? BillingResponseCode.OK : BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (List<Purchase> purchases : s_owned.values()) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseToken().equals(params.mPurchaseToken)) {
                    purchase.acknowledge();
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = new BillingResult(code);
        mMainHandler.post(new Runnable() {
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener mListener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Nothing is checked here, unlike the library, whose build throws IllegalArgumentException
         * when no listener is set or enablePendingPurchases was not called.
         */
        public BillingClient build() {
            return new BillingClient(mListener);
        }
    }

    public static class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }
}
