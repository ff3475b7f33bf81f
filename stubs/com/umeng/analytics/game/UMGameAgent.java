/*
 * Every call only writes to the log; nothing is sent or recorded.
 */
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's game analytics agent: there is no analytics service here, so every call is
 * logged (tag "Umeng") with what it carries.
 */
public class UMGameAgent {
    public static void setDebugMode(boolean debug) {
        Log.i("Umeng", "setDebugMode " + debug);
    }

    public static void init(Context context) {
        Log.i("Umeng", "init " + context.getPackageName());
    }

    public static void onResume(Context context) {
        Log.i("Umeng", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("Umeng", "onPause " + context.getClass().getSimpleName());
    }

    public static void startLevel(String level) {
        Log.i("Umeng", "startLevel " + level);
    }

    public static void failLevel(String level) {
        Log.i("Umeng", "failLevel " + level);
    }

    public static void finishLevel(String level) {
        Log.i("Umeng", "finishLevel " + level);
    }
}
