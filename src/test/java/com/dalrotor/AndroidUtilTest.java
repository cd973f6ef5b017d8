/*
 * Checks, under Robolectric, that AndroidUtil reports the SDK level the test runs at and takes its
 * country code from UnityPlayer's current activity.
 */
package com.dalrotor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Build;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilTest {
    @Test
    public void androidVersionIsTheDeviceApiLevel() {
        // No sdk is set in @Config here, so this holds only while Robolectric runs the test at API
        // 35.
        assertEquals(Build.VERSION_CODES.VANILLA_ICE_CREAM, AndroidUtil.GetAndroidVersion());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void countryCodeIsTheUnityActivityCountry() {
        UnityPlayer.currentActivity = null;
        // A null activity gives the activityNull marker rather than an exception.
        assertEquals("activityNull", AndroidUtil.getCountryCode());

        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("FR", AndroidUtil.getCountryCode());
    }
}
