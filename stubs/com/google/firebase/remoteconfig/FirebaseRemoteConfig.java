/*
 * Unlike the library, which fetches over the network and can fail, fetch here always succeeds with
 * whatever setServerValue stored, and cache expiry never holds back a fetch.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config, with the server's side in it: the server holds no values
 * until a test sets them (setServerValue). fetch copies them and completes its Task successfully
 * on the main looper; activateFetched makes the fetched values the ones getString returns ("" for
 * an unknown key).
 */
public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static final Map<String, String> server = new HashMap<>();

    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The server side: sets the value the next fetch receives for key. */
    public static synchronized void setServerValue(String key, String value) {
        server.put(key, value);
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    /** The stand-in server answers every fetch, so cacheExpirationSeconds is not consulted. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        final Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (FirebaseRemoteConfig.class) {
                    fetched = new HashMap<>(server);
                }
                task.complete(true);
            }
        });
        return task;
    }

    public boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active = fetched;
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }
}
