/*
 * Wraps the Umeng game analytics agent and its online configuration. The constructor initializes
 * the agent, registers a listener that stores the received config, and posts retryRunnable, which
 * requests the online config every three minutes until one has arrived. Lifecycle, event and level
 * calls are forwarded to the agent, and getConfigString reads keys from the stored config.
 */
package com.vector.ads.analytics;

import android.content.Context;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;
import com.vector.plugin.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengAnalyticsHelper {
    Context context;
    JSONObject config;
    /**
     * Bound to the Looper of the constructing thread, which therefore needs one; the retry
     * runnable runs on that thread.
     */
    Handler handler = new Handler();

    Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            // Once the listener has stored a config the runnable stops rescheduling itself; while
            // offline it skips the request but still schedules the next try 3 * 60 * 1000 = 180000
            // ms later.
            if (config == null) {
                if (Utility.isNetworkConnected(context)) {
                    MobclickAgent.updateOnlineConfig(context);
                }
                handler.postDelayed(retryRunnable, 3 * 60 * 1000);
            }
        }
    };

    public UmengAnalyticsHelper(Context context) {
        this.context = context;
        UMGameAgent.setDebugMode(false);
        UMGameAgent.init(context);
        MobclickAgent.setOnlineConfigureListener(new UmengOnlineConfigureListener() {
            @Override
            public void onDataReceived(JSONObject data) {
                config = data;
            }
        });
        handler.post(retryRunnable);
    }

    public void onResume() {
        UMGameAgent.onResume(context);
    }

    public void onPause() {
        UMGameAgent.onPause(context);
    }

    public void onEvent(String label) {
        MobclickAgent.onEvent(this.context, label);
    }

    public void onEventValue(String label, int value) {
        MobclickAgent.onEventValue(this.context, label, null, value);
    }

    public void startLevel(String level) {
        UMGameAgent.startLevel(level);
    }

    public void failLevel(String level) {
        UMGameAgent.failLevel(level);
    }

    public void finishLevel(String level) {
        UMGameAgent.finishLevel(level);
    }

    /**
     * Returns an empty string when no config has arrived yet or the key is missing, so callers
     * cannot tell a missing key from an empty value.
     */
    public String getConfigString(String key) {
        if (this.config == null) {
            return "";
        }

        try {
            return this.config.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

}
