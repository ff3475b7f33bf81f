/*
 * Events are written to the log and sent nowhere. Online parameters come only from setServerValue,
 * and nothing reaches the listener while none are set.
 */
package com.umeng.analytics;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Umeng's analytics agent: there is no analytics service here, so every call is
 * logged (tag "Umeng") with what it carries. The server's online parameters are only those a
 * test sets (setServerValue); updateOnlineConfig hands them to the online-config listener on the
 * main looper, and hands over nothing while the server holds none.
 */
public class MobclickAgent {
    private static final Map<String, String> server = new HashMap<>();
    private static UmengOnlineConfigureListener onlineConfigureListener;

    /** The server side: sets an online parameter that the next update receives. */
    public static synchronized void setServerValue(String key, String value) {
        server.put(key, value);
    }

    public static void onEvent(Context context, String eventId) {
        Log.i("Umeng", "onEvent " + eventId);
    }

    public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
        Log.i("Umeng", "onEventValue " + eventId + " " + attributes + " " + value);
    }

    public static void setOnlineConfigureListener(UmengOnlineConfigureListener listener) {
        onlineConfigureListener = listener;
    }

    public static synchronized void updateOnlineConfig(Context context) {
        Log.i("Umeng", "updateOnlineConfig " + context.getPackageName());
        final UmengOnlineConfigureListener listener = onlineConfigureListener;
        if (server.isEmpty() || listener == null) {
            return;
        }
        final JSONObject data = new JSONObject(server);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataReceived(data);
            }
        });
    }
}
