package com.vector.iap;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.StandInStore;
import com.vector.Engine;
import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The pair is generated once and kept across tests. putKey creates it and pay signs with it,
     * so putKey must run before pay.
     */
    private static KeyPair keys;
    private Application app;
    private StandInStore store;
    private UnityPlayerAdsActivity activity;

    /** Launches the game, with the test's public key in the app's meta-data and the store bound as asked. */
    private void start(boolean key, boolean withStore) throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (key) {
            putKey();
        }
        // A store is always created so that pay works, but it is only bound when withStore is set.
        store = new StandInStore(app);
        if (withStore) {
            bind(store);
        }
        activity = Engine.start();
    }

    /** Makes the store the one that billing binds to. */
    private void bind(StandInStore store) {
        this.store = store;
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("com.android.vending", "Billing"), store);
    }

    private void putKey() throws Exception {
        if (keys == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keys = generator.generateKeyPair();
        }
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        meta.putString("com.google.app.base64EncodedPublicKey", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
    }

    /** The store's purchase screen result for sku, signed with the test's key (or over other data when forged). */
    private Intent pay(String sku, boolean forged) throws Exception {
        // The token is built from the sku, so each purchase gets its own token.
        String json = "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(keys.getPrivate());
        // A forged purchase keeps the real JSON, but its signature covers other bytes, so it
        // cannot verify against the key.
        signer.update((forged ? "forged" : json).getBytes(UTF_8));
        // store.pay records the purchase as owned and returns the purchase screen's result intent.
        return store.pay(json, Base64.getEncoder().encodeToString(signer.sign()));
    }

    /** Buys sku through the store's purchase screen: paid (signed or forged), or cancelled when forged is null. */
    private void buy(String sku, Boolean forged) throws Exception {
        activity._invokePlat(112, sku);
        Engine.idle();
        // The purchase screen is started through an IntentSender, and its request code must be
        // handed back to onActivityResult.
        int code = shadowOf(activity).getLastIntentSenderRequest().requestCode;
        if (forged == null) {
            activity.onActivityResult(code, Activity.RESULT_CANCELED, null);
        } else {
            activity.onActivityResult(code, Activity.RESULT_OK, pay(sku, forged));
        }
    }

    @Test
    public void withoutKeyOrStoreNothingReachesTheGame() throws Exception {
        // Without a key, nothing binds. With the key but no bound store, query 100, buy 112 and
        // code 113 still send nothing and open no purchase screen.
        start(false, false);
        activity._invokePlat(100, "skuA");
        Engine.idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        putKey();
        activity._invokePlat(100, "skuA");
        Engine.idle();
        activity._invokePlat(112, "skuA");
        activity._invokePlat(113, "");
        assertEquals(List.of(), Engine.sent("VectorNative"));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void ownedPurchasesAreReportedAndConsumablesConsumed() throws Exception {
        start(true, true);
        pay("skuA", false);
        pay("coin", false);
        pay("gem", true);
        // Query 100 reports each verified owned purchase with 2, then consumes those missing from
        // the pipe-separated list. coin is consumed and reported with 0, skuA stays owned, and the
        // forged gem never appears.
        activity._invokePlat(100, "skuA|skuB");
        assertEquals(List.of("2,skuA", "2,coin", "0,coin"), Engine.sent("VectorNative"));
        // Code 113 reports owned items again, and after the consume only skuA is left.
        activity._invokePlat(113, "");
        assertEquals(List.of("2,skuA", "2,coin", "0,coin", "2,skuA"), Engine.sent("VectorNative"));
    }

    @Test
    public void aConsumeTheStoreFailsIsReportedAsAFailure() throws Exception {
        start(true, false);
        bind(new StandInStore(app) {
            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                return 6; // the store could not be reached
            }
        });
        pay("coin", false);
        activity._invokePlat(100, "skuA");
        // The store fails every consume, so the owned coin is reported and the failed consume then
        // comes back as 1 with purchase error.
        assertEquals(List.of("2,coin", "1,purchase error"), Engine.sent("VectorNative"));
    }

    @Test
    public void buying() throws Exception {
        start(true, true);
        activity._invokePlat(100, "skuA|skuB");
        assertEquals(List.of(), Engine.sent("VectorNative"));
        // A bought coin and a bought skuA are each reported with 0.
        buy("coin", false);
        buy("skuA", false);
        assertEquals(List.of("0,coin", "0,skuA"), Engine.sent("VectorNative"));
        // Asking to buy the already-owned skuA answers 0 without an onActivityResult. The forged
        // gem fails verification and answers 1 with purchase error.
        activity._invokePlat(112, "skuA");
        buy("gem", true);
        activity._invokePlat(112, "coin");
        activity._invokePlat(113, ""); // refused: the purchase screen is still open
        // The requests made while the coin screen is open and its cancellation produce the two
        // later failures, and the final 113 reports skuA as owned.
        buy("coin", null);
        activity._invokePlat(113, "");
        assertEquals(List.of("0,coin", "0,skuA", "0,skuA", "1,purchase error", "1,unknown error", "1,purchase error", "2,skuA"),
                Engine.sent("VectorNative"));
    }
}
