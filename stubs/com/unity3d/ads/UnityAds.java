/*
 * One fixed placement, shown without any video, always finishes COMPLETED and is ready again at
 * once; no ad is ever skipped or clicked.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

/**
 * Stand-in for the Unity Ads SDK (process-wide, like the real one). Initializing with a game id
 * makes the rewarded placement ready (onUnityAdsReady on the main looper); an empty id fails
 * through onUnityAdsError. A shown video is watched to the end (COMPLETED), and the next one is
 * ready afterwards.
 */
public class UnityAds {
    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, SHOW_ERROR
    }

    private static final String PLACEMENT = "rewardedVideo";
    private static IUnityAdsExtendedListener listener;
    private static boolean initialized;
    private static boolean ready;

    public static void initialize(Activity activity, final String gameId, IUnityAdsExtendedListener listener) {
        UnityAds.listener = listener;
        initialized = !TextUtils.isEmpty(gameId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (initialized) {
                    setReady();
                } else {
                    UnityAds.listener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "empty game id");
                }
            }
        });
    }

    private static void setReady() {
        ready = true;
        listener.onUnityAdsReady(PLACEMENT);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean isReady() {
        return initialized && ready;
    }

    public static void show(Activity activity) {
        if (!isReady()) {
            listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "not ready");
            return;
        }
        ready = false;
        listener.onUnityAdsStart(PLACEMENT);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onUnityAdsFinish(PLACEMENT, FinishState.COMPLETED);
                setReady();
            }
        });
    }
}
