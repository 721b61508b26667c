/*
 * Wraps a Play Billing client so that native code can list products, start purchases and learn
 * which products are owned. Each public operation puts its work in a Runnable and passes it to
 * RunRequest, which runs it at once when connected or else connects first and runs it only if
 * setup succeeds. AttemptRefreshPurchaseList fills m_foundSkuDetails, which AttemptPurchase needs,
 * so a refresh must finish before any purchase can start. Purchases arrive either through
 * onPurchasesUpdated after a billing flow or through AttemptGetPurchaseHistory. Both paths pass
 * them to handlePurchase, which checks the signature, reports to native code and acknowledges the
 * purchase.
 */
package melratec.rusdk.ruinapppurchases;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RuIAPHelper implements PurchasesUpdatedListener {
    private static final String k_TAG = "RuIAPHelper";
    private static final String k_PREFIX = "RuInAppPurchases_Java::";
    BillingClient m_billingClient;
    Activity m_act;
    /**
     * Filled only in the SKU details response. AttemptPurchase does nothing for a SKU that is not
     * in this map.
     */
    Map<String, SkuDetails> m_foundSkuDetails = new HashMap();
    /**
     * A copy, so later changes to the caller's array do not change which SKUs are queried. A null
     * array throws in the constructor.
     */
    String[] m_skusToFind;
    /**
     * Set true by a successful setup and false on disconnect. RunRequest reads it to decide
     * whether to connect first.
     */
    boolean m_bConnected = false;
    private static final int k_BILLING_MANAGER_NOT_INITIALIZED = -1;
    static final int RC_REQUEST = 10001;
    /**
     * Stays -1 until the first setup result arrives, and then holds the last setup response code,
     * whether OK or not.
     */
    int m_uBillingClientResponseCode = k_BILLING_MANAGER_NOT_INITIALIZED;
    /**
     * A base64 X.509 RSA public key. If it is empty, verifyPurchaseSignature rejects every
     * purchase.
     */
    private final String m_rsaKey;

    public RuIAPHelper(Activity a_Activity, String[] a_aSkusToFind, String a_RSAKey) {
        m_skusToFind = Arrays.copyOf(a_aSkusToFind, a_aSkusToFind.length);
        m_act = a_Activity;
        m_rsaKey = a_RSAKey;

        // With enablePendingPurchases, purchases can arrive in the PENDING state, which
        // handlePurchase reports as not purchased. setListener(this) sends billing flow results to
        // onPurchasesUpdated.
        m_billingClient = BillingClient.newBuilder(m_act)
                .enablePendingPurchases()
                .setListener(this) // listener for purchase updates
                .build();
    }

    /**
     * Runs the request now when connected, or hands it to startServiceConnection so that it runs
     * once setup succeeds.
     */
    private void RunRequest(Runnable a_ExecuteOnSuccess) {
        if (m_bConnected) {
            a_ExecuteOnSuccess.run();
        }
        else
        {
            // If setup fails, the deferred request is dropped, not queued or retried.
            startServiceConnection(a_ExecuteOnSuccess);
        }

    }

    /**
     * A null Runnable is allowed and just opens the connection.
     */
    public void startServiceConnection(final Runnable a_ExecuteOnSuccess) {
        m_billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                Log.d(k_TAG, k_PREFIX + "onBillingSetupFinished: " + responseCode);

                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    m_bConnected = true;
                    if (a_ExecuteOnSuccess != null) {
                        a_ExecuteOnSuccess.run();
                    }
                }

                // This is stored after the Runnable runs, so the Runnable still sees the previous
                // code.
                m_uBillingClientResponseCode = responseCode;
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                Log.d(k_TAG, k_PREFIX + "onBillingServiceDisconnected");
                // The next RunRequest sees false and reconnects before it runs its work.
                m_bConnected = false;
            }
        });
    }

    /**
     * Needs details cached by an earlier refresh. An unknown SKU returns silently, with no native
     * callback.
     */
    public void AttemptPurchase(String a_strSku) {
        final SkuDetails fSku = m_foundSkuDetails.get(a_strSku);
        if (fSku != null) {
            Runnable launchItemRunnable = new Runnable() {
                public void run() {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(fSku)
                            .build();
                    BillingResult result = m_billingClient.launchBillingFlow(m_act, flowParams);
                    int iResponse = result.getResponseCode();

                    if (iResponse == BillingClient.BillingResponseCode.OK) {
                        Log.i(k_TAG, k_PREFIX + "launchBillingFlow() OK!");
                    } else if (iResponse == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                        Log.i(k_TAG, k_PREFIX + "launchBillingFlow() ITEM_ALREADY_OWNED!");
                        AttemptGetPurchaseHistory();
                    } else {
                        Log.w(k_TAG, k_PREFIX + "launchBillingFlow() got an error response: " + iResponse);
                    }
                }
            };
            RunRequest(launchItemRunnable);
        }
    }

    public native void onInAppPurchaseUpdateInventoryItem(final String a_strSku, final String a_strTitle, final String a_strPrice, final String a_strDescription);
    public native void onInAppPurchaseFinishInventory();
    public native void onInAppPurchaseUpdate(final boolean a_bPurchased, final String a_strSku);

    /**
     * Makes a synchronous call on the client. Inside AttemptGetPurchaseHistory it runs while
     * connected.
     */
    public boolean GetSubscriptionsSupported() {
        BillingResult result = m_billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        int iResponse = result.getResponseCode();
        if (iResponse != BillingClient.BillingResponseCode.OK) {
            Log.w(k_TAG, k_PREFIX + "GetSubscriptionsSupported() got an error response: " + iResponse);
        }

        return iResponse == BillingClient.BillingResponseCode.OK;
    }

    public void AttemptGetPurchaseHistory() {
        Runnable getPurchaseHistoryRunnable = new Runnable() {
            public void run() {
                Log.d(k_TAG, k_PREFIX + "AttemptGetPurchaseHistory()");

                // In-app purchases are queried first, and if that fails, subscriptions are not
                // queried at all.
                Purchase.PurchasesResult result = m_billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (GetSubscriptionsSupported())
                    {
                        Purchase.PurchasesResult result_subscriptions = m_billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                        if (result_subscriptions.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Subscription purchases are added to the in-app list so that one loop
                            // handles both. For example, 2 in-app purchases plus 1 subscription
                            // are logged as "found 3".
                            result.getPurchasesList().addAll(result_subscriptions.getPurchasesList());
                        }
                        else {
                            Log.e(k_TAG, k_PREFIX + "queryPurchases(SkuType.SUBS) Error requesting subscriptions, code:" + result_subscriptions.getResponseCode());
                        }
                    }
                    else {
                        Log.i(k_TAG, k_PREFIX + "Skipped subscription purchases query since they are not supported");
                    }


                    List<Purchase> purchasesList = result.getPurchasesList();
                    Log.i(k_TAG, k_PREFIX + "AttemptGetPurchaseHistory, found " + purchasesList.size() + " purchases!");

                    for (Purchase purchase : purchasesList) {
                        // Process the purchases list for valid purchases.
                        handlePurchase(purchase);
                    }
                }
                else {
                    Log.w(k_TAG, k_PREFIX + "queryPurchases(SkuType.INAPP) Error requesting inapp purchases, code: " + result.getResponseCode());
                }
            }
        };
        RunRequest(getPurchaseHistoryRunnable);
    }

    public void AttemptRefreshPurchaseList(final boolean a_bForceCheckPurchases) {
        Runnable refreshPurchaseListRunnable = new Runnable() {
            public void run() {
                Log.d(k_TAG, k_PREFIX + "AttemptRefreshPurchaseList(" + (a_bForceCheckPurchases ? "true)" : "false)"));

                // The list is built from the constructor's copy, so every refresh asks for the
                // same SKUs.
                List<String> skuList = Arrays.asList(m_skusToFind);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                m_billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        // Process the result;
                        m_foundSkuDetails = new HashMap();

                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String title = skuDetails.getTitle();
                                String price = skuDetails.getPrice();
                                String desc = skuDetails.getDescription();

                                // Native code gets each item before its details are stored for
                                // AttemptPurchase.
                                onInAppPurchaseUpdateInventoryItem(sku, title, price, desc);
                                m_foundSkuDetails.put(sku, skuDetails);
                            }
                        }
                        // Called even when the query fails or returns no items, so native code
                        // always gets an end of inventory signal.
                        onInAppPurchaseFinishInventory();

                        // When forced, owned purchases are checked only after the inventory is
                        // complete.
                        if (a_bForceCheckPurchases) {
                            AttemptGetPurchaseHistory();
                        }
                    }
                });
            }
        };

        RunRequest(refreshPurchaseListRunnable);
    }

    private boolean verifyPurchaseSignature(String a_signedData, String a_signature) {
        // An empty key, empty data or empty signature fails at once, without trying to parse the
        // key.
        if (TextUtils.isEmpty(m_rsaKey) || TextUtils.isEmpty(a_signedData) || TextUtils.isEmpty(a_signature)) {
            return false;
        }
        try {
            byte[] keyBytes = Base64.decode(m_rsaKey, Base64.DEFAULT);
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(publicKey);
            // The signature covers the UTF-8 bytes of the purchase's original JSON exactly as
            // received.
            sig.update(a_signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(a_signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(k_TAG, k_PREFIX + "verifyPurchaseSignature() failed: " + e);
            return false;
        }
    }

    /**
     * Maps each purchase to one onInAppPurchaseUpdate call: true only for a PURCHASED purchase
     * whose signature checks out, and false for all other cases.
     */
    void handlePurchase(Purchase purchase) {
        final String skuId = purchase.getSku();

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // An unverified purchase is reported as not purchased and is never acknowledged.
            if (!verifyPurchaseSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                Log.w(k_TAG, k_PREFIX + skuId + " purchase signature could not be verified - skipping");
                onInAppPurchaseUpdate(false, skuId);
                return;
            }

            // Native code is told of the purchase before the acknowledgement finishes, and
            // whatever the acknowledgement returns, that report stands.
            onInAppPurchaseUpdate(true, skuId);

            // Only a purchase that is not yet acknowledged is sent for acknowledgement, so the
            // same purchase seen again in history is not sent twice.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                        .newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult result) {
                        Log.i(k_TAG, k_PREFIX + skuId + " purchase acknowledged, code: " + result.getResponseCode());
                        // TODO - verify success by looking at result?
                    }
                });
            }
            else {
                Log.i(k_TAG, k_PREFIX + skuId + " purchase already acknowledged!");
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // here you can confirm to the user that they've started the pending purchase, and to complete it, they should follow instructions that are given to them. You can also choose to remind the user in the future to complete the purchase if you detect that it is still pending.
            onInAppPurchaseUpdate(false, skuId);
        } else {
            // Mark purchase as failed due to purchaseState error
            onInAppPurchaseUpdate(false, skuId);
        }
    }

    /**
     * Gets billing flow results from the listener set in the constructor. A user cancel and other
     * errors are only logged, with no native callback.
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int resultCode = result.getResponseCode();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            // Each purchase in the batch goes through handlePurchase, in the order the list gives.
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

            Log.i(k_TAG, k_PREFIX + "onPurchasesUpdated() - response success:" + resultCode + ", Num purchases: " + purchases.size());
        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.i(k_TAG, k_PREFIX + "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            // Handle any other error codes.
            Log.w(k_TAG, k_PREFIX + "onPurchasesUpdated() - warning resultCode: " + resultCode);
        }
    }
}
