/*
 * Reads device details for a Unity-hosted Android app: the platform SDK level comes from Build,
 * and the locale's country code comes from the activity that UnityPlayer exposes. The activity is
 * found once by reflection and kept in a static field.
 */
package com.dalrotor;

import android.app.Activity;
import android.os.Build;

public class AndroidUtil
{
    private static Activity _unityActivity;
    public static int GetAndroidVersion()
    {
        return Build.VERSION.SDK_INT;
    }
    //获得当前的国家编码
    public static String getCountryCode() {
        if (getActivity() == null) {
            return "activityNull";
        }
        return getActivity().getResources().getConfiguration().locale.getCountry();
    }

    private static Activity getActivity() {
        if (_unityActivity == null) {
            try {
                Class<?> classtype = Class.forName("com.unity3d.player.UnityPlayer");
                // Reads UnityPlayer's static currentActivity field. If the class or the field is
                // missing, the exception is swallowed and the cache stays null, so the next call
                // tries again.
                _unityActivity = (Activity) classtype.getDeclaredField("currentActivity")
                        .get(classtype);
            } catch (ClassNotFoundException ex) {
            } catch (IllegalAccessException e) {
            } catch (NoSuchFieldException e) {
            }
        }
        return _unityActivity;
    }
}
