/*
 * Tests GoogleIAP's singleton through the billing and Unity stubs, reading outcomes from
 * UnityPlayer's recorded messages, the stub's owned-purchase list and captured console output. The
 * singleton, both lists and the buyer's answer are static and outlive each test, so startUnity
 * resets them first. A test must set buyerAnswer itself to get a paid purchase.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleIAPTest {
    private final GoogleIAP iap = GoogleIAP.Instance;
    private Activity activity;

    @Before
    public void startUnity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        BillingClient.ownedPurchases.clear();
        BillingClient.buyerAnswer = BillingClient.BillingResponseCode.USER_CANCELED;
    }

    /**
     * Swaps System.out for an autoflushing buffer while the call runs. The finally block restores
     * the real stream even when the call throws, so later tests and failures print normally.
     */
    private static String printed(Runnable call) {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            call.run();
        } finally {
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test
    public void testFunPrintsItsName() {
        assertEquals("GoogleIAP::TestFun()", printed(GoogleIAP::TestFun).trim());
    }

    @Test
    public void initIAPKeepsTheDetailsOfEverySkuAndPrintsThemInDebug() {
        // The last argument turns on debug output, which must hold each SKU's originalJson exactly
        // as the SkuDetails stub writes it.
        String printed = printed(() -> iap.InitIAP(activity, new String[] {"gem", "coin"}, true));

        assertEquals(2, iap.vecSkuDetails.size());
        assertEquals("gem", iap.vecSkuDetails.get(0).getSku());
        assertEquals("coin", iap.vecSkuDetails.get(1).getSku());
        assertTrue(printed.contains("originalJson:{\"productId\":\"gem\",\"type\":\"inapp\"}"));
        assertTrue(printed.contains("originalJson:{\"productId\":\"coin\",\"type\":\"inapp\"}"));
    }

    @Test
    public void payTellsUnityHowThePurchaseEnded() {
        iap.InitIAP(activity, new String[] {"gem"}, false);

        // buyerAnswer is still the cancel set in startUnity, so Pay ends with only a canceled
        // message.
        iap.Pay("gem");
        assertEquals(List.of("GoogleIAP.JavaCallPayCanceled(gem)"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        BillingClient.buyerAnswer = BillingClient.BillingResponseCode.OK;
        iap.Pay("gem");
        assertEquals(2, UnityPlayer.messages.size());
        // The order id is GPA. plus a static counter of every Purchase created so far, so its
        // number depends on earlier tests and is matched by pattern; for example, the fifth
        // purchase gives gem_GPA.5.
        assertTrue(UnityPlayer.messages.get(0).matches("GoogleIAP\\.JavaCallConsumePurchase\\(gem_GPA\\.\\d+\\)"));
        assertEquals("GoogleIAP.JavaCallPaySuccess(gem)", UnityPlayer.messages.get(1));
        // Consuming removed the paid purchase from the owned list.
        assertTrue(BillingClient.ownedPurchases.isEmpty());

        UnityPlayer.messages.clear();
        BillingClient.buyerAnswer = BillingClient.BillingResponseCode.ERROR;
        iap.Pay("gem");
        assertEquals(List.of("GoogleIAP.JavaCallPayFailed(gem)"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        // coin was never passed to InitIAP, so paying for it sends Unity nothing.
        iap.Pay("coin");
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void queryPurchasesConsumesThePurchasedAndLeavesThePending() {
        iap.InitIAP(activity, new String[] {"gem"}, false);
        Purchase purchased = new Purchase("gem", Purchase.PurchaseState.PURCHASED);
        Purchase pending = new Purchase("gem", Purchase.PurchaseState.PENDING);
        BillingClient.ownedPurchases.addAll(List.of(purchased, pending));

        iap.QueryPurchases();

        // Only the purchased one is consumed and reported as sku_orderId; the pending one stays
        // owned.
        assertEquals(List.of("GoogleIAP.JavaCallConsumePurchase(gem_" + purchased.getOrderId() + ")"), UnityPlayer.messages);
        assertEquals(List.of(pending), BillingClient.ownedPurchases);
    }

    @Test
    public void handlePurchaseAcknowledgesOnlyThePurchased() {
        iap.InitIAP(activity, new String[] {"gem"}, false);
        Purchase purchased = new Purchase("gem", Purchase.PurchaseState.PURCHASED);
        Purchase pending = new Purchase("gem", Purchase.PurchaseState.PENDING);
        BillingClient.ownedPurchases.addAll(List.of(purchased, pending));

        iap.handlePurchase(purchased);
        iap.handlePurchase(pending);

        // Both purchases are owned, so the acknowledge stub would mark either one it was asked
        // about; pending staying false shows handlePurchase never asks for it.
        assertTrue(purchased.isAcknowledged());
        assertFalse(pending.isAcknowledged());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeIsTheActivityCountryOrCN() {
        UnityPlayer.currentActivity = null;
        // With no activity, GoogleIAP falls back to CN where AndroidUtil gives activityNull;
        // fr-rFR makes the activity's country FR.
        assertEquals("CN", iap.getCountryCode());

        UnityPlayer.currentActivity = activity;
        assertEquals("FR", iap.getCountryCode());
    }
}
