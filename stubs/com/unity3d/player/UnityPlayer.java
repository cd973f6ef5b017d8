// Stand-in for Unity's player (the engine that loads this plug-in, not served by any registry): only what the plug-in reads.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** The activity Unity's player runs in. */
    public static Activity currentActivity;
    /** Every message sent to Unity's scripts, as "gameObject.method(parameter)". */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String parameter) {
        // Only records and prints it; Unity's player would call the script's method.
        String message = gameObject + "." + method + "(" + parameter + ")";
        System.out.println("UnitySendMessage: " + message);
        messages.add(message);
    }
}
