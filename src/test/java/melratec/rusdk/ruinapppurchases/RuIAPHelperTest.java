/*
 * Tests RuIAPHelper over the billing classes, whose static store holds product details and owned
 * purchases, with results sent to the engine and recorded in Engine.calls. Each test makes a new
 * RSA key pair; the helper gets the public key Base64-encoded, and owned() signs each purchase's
 * JSON with SHA1withRSA so that only purchases signed with the matching private key verify.
 * Billing listeners run on the main looper, so every check comes after idle().
 */
package melratec.rusdk.ruinapppurchases;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import engine.Engine;
import melratec.app.game.rushrally3.RushRally3Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class RuIAPHelperTest {
    private final RushRally3Activity activity = Robolectric.buildActivity(RushRally3Activity.class).setup().get();
    private KeyPair keys;
    private String publicKey;

    @Before
    public void emptyStoreAndNewKeys() throws Exception {
        // The store and Engine.calls are static and are reset before each test.
        BillingClient.clearStore();
        Engine.calls.clear();
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        publicKey = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
    }

    private Purchase owned(String skuType, String sku, int state, boolean signedByTheStore) throws Exception {
        // The test passes purchaseState 0 for a completed purchase and 4 for the one named
        // pending.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\",\"purchaseState\":" + state + "}";
        Signature signature = Signature.getInstance("SHA1withRSA");
        // A purchase not signed by the store is signed with a fresh, unrelated key, so checking it
        // against publicKey fails.
        signature.initSign(signedByTheStore ? keys.getPrivate() : KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        signature.update(json.getBytes("UTF-8"));
        // The signature covers the exact UTF-8 bytes of json, so the helper must verify against
        // the original JSON string.
        Purchase purchase = new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
        BillingClient.addOwnedPurchase(skuType, purchase);
        return purchase;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listsProductsLaunchesPurchasesAndRestoresVerifiedOnes() throws Exception {
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"gold_pack\",\"type\":\"inapp\",\"title\":\"Gold\",\"price\":\"$1\",\"description\":\"Coins\"}"));
        BillingClient.addProduct(new SkuDetails("{\"productId\":\"silver_pack\",\"type\":\"inapp\"}"));
        // Only gold_pack and no_ads are asked for; silver_pack is in the store but not asked for,
        // and no_ads has no product details, so only gold_pack can be listed.
        RuIAPHelper helper = new RuIAPHelper(activity, new String[] { "gold_pack", "no_ads" }, publicKey);

        helper.AttemptRefreshPurchaseList(false);
        idle();
        // The listing reports gold_pack's id, title, price and description, then the end of the
        // inventory.
        assertEquals(Arrays.asList("onInAppPurchaseUpdateInventoryItem(gold_pack, Gold, $1, Coins)", "onInAppPurchaseFinishInventory()"), Engine.calls);

        helper.AttemptPurchase("gold_pack");
        // Exactly one launchBillingFlow must succeed and a user-cancelled result must be logged,
        // while the engine gets no new calls beyond the two inventory ones.
        helper.AttemptPurchase("no_ads");
        idle();
        assertEquals(1, ShadowLog.getLogsForTag("RuIAPHelper").stream().filter(log -> log.msg.endsWith("launchBillingFlow() OK!")).count());
        assertTrue(ShadowLog.getLogsForTag("RuIAPHelper").stream().anyMatch(log -> log.msg.contains("user cancelled")));
        assertEquals(2, Engine.calls.size());

        Purchase gold = owned(BillingClient.SkuType.INAPP, "gold_pack", 0, true);
        owned(BillingClient.SkuType.SUBS, "vip", 0, true);
        // With gold_pack owned in-app and vip owned as a subscription, the purchase reports both
        // as purchased and acknowledges gold_pack.
        helper.AttemptPurchase("gold_pack");
        idle();
        // subList(2, 4) skips the two inventory calls from the first listing.
        assertEquals(Arrays.asList("onInAppPurchaseUpdate(true, gold_pack)", "onInAppPurchaseUpdate(true, vip)"), Engine.calls.subList(2, 4));
        assertTrue(gold.isAcknowledged());

        Engine.calls.clear();
        // After the two inventory calls, passing true also reports owned purchases, so the
        // gold_pack update is the third call.
        helper.AttemptRefreshPurchaseList(true);
        idle();
        assertEquals("onInAppPurchaseUpdate(true, gold_pack)", Engine.calls.get(2));
    }

    @Test
    public void wrongSignatureEmptyKeyAndPendingPurchasesAreNotPurchased() throws Exception {
        Purchase forged = owned(BillingClient.SkuType.INAPP, "forged", 0, false);
        owned(BillingClient.SkuType.INAPP, "pending", 4, true);

        // Both helpers read the same history; the second has an empty key, and with it even the
        // store-signed purchase is reported false.
        new RuIAPHelper(activity, new String[0], publicKey).AttemptGetPurchaseHistory();
        new RuIAPHelper(activity, new String[0], "").AttemptGetPurchaseHistory();
        idle();

        // A wrong signature and a pending state each give false, once per helper, in store order.
        assertEquals(Arrays.asList("onInAppPurchaseUpdate(false, forged)", "onInAppPurchaseUpdate(false, pending)",
                "onInAppPurchaseUpdate(false, forged)", "onInAppPurchaseUpdate(false, pending)"), Engine.calls);
        assertEquals(false, forged.isAcknowledged());
    }
}
