/*
 * Drives the plug-in once from start to end, printing what each call returns while
 * UnitySendMessage prints what reaches Unity. It calls the utilities first, then InitIAP, a
 * purchase, a purchase of an SKU that was never initialized, and a purchase query.
 */
package com.unity3d.player;

import android.app.Activity;

import com.dalrotor.AndroidUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: plays the part of Unity's player and a Unity script. Run: mvn -B test -Dtest=UnityExample */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        System.out.println("AndroidUtil.GetAndroidVersion(): " + AndroidUtil.GetAndroidVersion());
        System.out.println("AndroidUtil.getCountryCode(): " + AndroidUtil.getCountryCode());
        System.out.println("GoogleIAP.getCountryCode(): " + GoogleIAP.Instance.getCountryCode());
        GoogleIAP.TestFun();

        GoogleIAP.Instance.InitIAP(activity, new String[] {"gem_pack", "coin_pack"}, true);
        // This example never sets BillingClient.buyerAnswer, so the purchase ends as that field
        // stands, canceled by default.
        GoogleIAP.Instance.Pay("gem_pack");
        GoogleIAP.Instance.Pay("no_such_sku");
        GoogleIAP.Instance.QueryPurchases();
    }
}
