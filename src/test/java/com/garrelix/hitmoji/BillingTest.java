package com.garrelix.hitmoji;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private static final String DATA = "{\"productId\":\"unlock\",\"purchaseToken\":\"token\"}";

    @Test
    public void aPurchaseWhoseSignatureFailsIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<List<Purchase>> updates = new ArrayList<>();
        BillingManager billing = new BillingManager(activity, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {}

            @Override
            public void onPurchasesUpdated(List<Purchase> purchases) {
                updates.add(new ArrayList<>(purchases));
            }

            @Override
            public void onConsumeFinished(String token, int result) {}
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(Collections.emptyList()), updates);

        billing.onPurchasesUpdated(BillingClient.BillingResponse.OK,
                Collections.singletonList(new Purchase(DATA, "c2lnbmF0dXJl")));
        assertEquals(2, updates.size());
        assertTrue(updates.get(1).isEmpty());
    }

    @Test
    public void securityAcceptsOnlyTheKeysOwnSignature() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);

        assertTrue(Security.verifyPurchase(key, DATA, signature));
        assertFalse(Security.verifyPurchase(key, DATA.replace("token", "other"), signature));
        assertFalse(Security.verifyPurchase(key, DATA, ""));
        try {
            Security.verifyPurchase(AppConst.BASE_64_ENCODED_PUBLIC_KEY, DATA, signature);
            fail("the placeholder key was read");
        } catch (IOException expected) {
        }
    }
}
