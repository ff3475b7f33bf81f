/*
 * Tests start the activity with start, then drive the main looper with idle or wait, because
 * Robolectric runs posted work only when told to. sent reads engine messages back from log lines
 * tagged UnitySendMessage.
 */
package com.vector;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the game engine's part in tests: launches the activity as Android does and reads what
 * reached UnityPlayer.UnitySendMessage.
 */
public final class Engine {
    private Engine() {
    }

    /** Creates, starts and resumes UnityPlayerAdsActivity, then lets posted work run. */
    public static UnityPlayerAdsActivity start() {
        UnityPlayerAdsActivity activity = Robolectric.buildActivity(UnityPlayerAdsActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper's clock on, so delayed callbacks and timers fire. */
    public static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The "code,msg" strings sent to the engine object ("VectorAds" or "VectorNative"), oldest first. */
    public static List<String> sent(String object) {
        // Runs pending posts first, so messages queued by the last call are included.
        idle();
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnitySendMessage")) {
            // The first word is the object, and everything after the second word is the payload,
            // so spaces inside the payload survive.
            String[] parts = item.msg.split(" ", 3);
            if (parts[0].equals(object)) {
                messages.add(parts[2]);
            }
        }
        return messages;
    }
}
