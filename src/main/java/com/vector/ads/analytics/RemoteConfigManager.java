/*
 * Wraps Firebase Remote Config and Analytics: the constructor initializes Firebase, turns
 * developer mode off and starts a fetch at once. When that fetch succeeds the values are activated
 * and checkMaskVersions reads the "maskvers" list. getRemoteString serves the currently active
 * values, so calls made before the first activation do not see fetched values. The context passed
 * in must be an Activity, because the fetch listener is bound to it.
 */
package com.vector.ads.analytics;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.vector.plugin.Utility;

import org.json.JSONArray;
import org.json.JSONException;

public class RemoteConfigManager {
    Context context;
    FirebaseRemoteConfig remoteConfig;
    FirebaseAnalytics firebaseAnalytics;

    public RemoteConfigManager(Context context) {
        this.context = context;
        FirebaseApp.initializeApp(this.context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this.context);
        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().setDeveloperModeEnabled(false).build();
        this.remoteConfig.setConfigSettings(configSettings);
        fetchRemoteConfig();
    }

    void fetchRemoteConfig() {

        // Cache lifetime in seconds: values newer than 3600 s (one hour) are reused instead of
        // fetched; developer mode drops it to 0. Since the constructor disables developer mode,
        // 3600 is the value used.
        long cacheExpiration = 3600;
        if (this.remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }
        this.remoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener((Activity) this.context, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed fetch is ignored and the previously active values stay in use.
                        if (task.isSuccessful()) {
                            remoteConfig.activateFetched();
                            checkMaskVersions();
                        }
                    }
                });
    }

    public String getRemoteString(String key) {
        return remoteConfig.getString(key);
    }

    void checkMaskVersions() {
        try {
            // An empty value skips parsing; otherwise it must be a JSON array of strings compared
            // against the app's version code, and malformed JSON is only logged.
            String listStr = this.remoteConfig.getString("maskvers");
            if (!TextUtils.isEmpty(listStr)) {
                JSONArray maskArray = new JSONArray(listStr);
                String currentVersion = Utility.getVersionCode(context);
                for (int i = 0; i < maskArray.length(); i++) {
                    String version = maskArray.getString(i);
                    if (version.equals(currentVersion)) {
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
