// Stand-in for Unity's UnityPlayer (the engine is not served by any registry): it records and prints
// each message that the plug-in sends to the game instead of handing it to a game object.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Each message as "gameObject methodName message", in the order sent. */
    public static final List<String> messages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        String line = gameObject + " " + methodName + " " + message;
        messages.add(line);
        System.out.println(line);
    }
}
