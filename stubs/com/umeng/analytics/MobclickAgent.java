package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent: there is no analytics service here, so every call is
 * logged (tag "Umeng") with what it carries.
 */
public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("Umeng", "onEvent " + eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.i("Umeng", "onEventValue " + eventId + " " + attributes + " " + value);
    }
}
