package com.umeng.analytics.onlineconfig;

import org.json.JSONObject;

/**
 * Stand-in for Umeng's online-parameter listener: told the parameters, as one JSON object, when
 * they arrive from the server.
 */
public interface UmengOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
