/*
 * No ad is fetched or shown: a placement named in init becomes playable when loaded, and playing
 * always ends as a successful view without a click.
 */
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the Vungle SDK singleton. init with an app id succeeds (marked initialised, result
 * posted to the main looper); loadAd of one of its placements makes it playable; playAd plays a
 * playable placement to the end, a successful view. An empty id fails.
 */
public class VunglePub {
    private static final VunglePub instance = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<VungleAdEventListener> listeners = new ArrayList<>();
    private final Set<String> placements = new HashSet<>();
    private final Set<String> playable = new HashSet<>();
    private boolean initialized;

    public static VunglePub getInstance() {
        return instance;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void init(Context context, final String appId, String[] placementIds, final VungleInitListener listener) {
        placements.addAll(Arrays.asList(placementIds));
        post(new Runnable() {
            @Override
            public void run() {
                initialized = !TextUtils.isEmpty(appId);
                if (initialized) {
                    listener.onSuccess();
                } else {
                    listener.onFailure(new IllegalArgumentException("empty app id"));
                }
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void clearAndSetEventListeners(VungleAdEventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void loadAd(final String placementId) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean available = initialized && !TextUtils.isEmpty(placementId) && placements.contains(placementId);
                if (available) {
                    playable.add(placementId);
                }
                for (VungleAdEventListener l : listeners) {
                    l.onAdAvailabilityUpdate(placementId, available);
                }
            }
        });
    }

    public boolean isAdPlayable(String placementId) {
        return playable.contains(placementId);
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void playAd(final String placementId, AdConfig config) {
        final boolean play = playable.remove(placementId);
        for (VungleAdEventListener l : listeners) {
            if (play) {
                l.onAdStart(placementId);
            } else {
                l.onUnableToPlayAd(placementId, "not playable");
            }
        }
        if (play) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (VungleAdEventListener l : listeners) {
                        l.onAdEnd(placementId, true, false);
                    }
                }
            });
        }
    }

    public void onPause() {
        Log.i("VunglePub", "onPause");
    }

    public void onResume() {
        Log.i("VunglePub", "onResume");
    }
}
