package com.unity3d.player;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for Unity's player, the game engine that hosts this code (not in this repo). It keeps
 * the activity the game runs in and records and prints each message sent to a game object.
 */
public class UnityPlayer {

    public static Activity currentActivity;

    /** Every message sent, in order, as "object.method: message". */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + ": " + message;
        messages.add(line);
        System.out.println("UnitySendMessage " + line);
    }
}
