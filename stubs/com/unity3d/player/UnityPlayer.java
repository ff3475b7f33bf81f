/*
 * A blank view; UnitySendMessage only logs and reaches no engine.
 */
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Unity engine's player: a plain view for the activity to show, and a message
 * entry that logs what would reach the engine.
 */
public class UnityPlayer extends View {
    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("UnitySendMessage", object + " " + method + " " + message);
    }
}
