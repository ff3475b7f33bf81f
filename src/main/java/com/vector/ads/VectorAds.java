/*
 * Static bridge between the host activity, the ad mediation layer and two analytics helpers.
 * initAds must run first: it stores the activity and optional GL surface and builds the AdManager,
 * the Umeng helper and the Firebase remote config manager that the other static methods read, so
 * lifecycle hooks or invokeAds called earlier dereference null fields. The game sends requests
 * through invokeAds with a numeric message id; UI work is posted to the main thread while queries
 * answer at once. Results go back to the game through invokeGameInMainLooper, which prefers a
 * registered Unity callback and otherwise calls the native adsInvokeGame.
 */
package com.vector.ads;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.vector.ads.analytics.RemoteConfigManager;
import com.vector.ads.analytics.UmengAnalyticsHelper;
import com.vector.ads.mediation.AdManager;
import com.vector.ads.plugin.VectorAdsUnityHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class VectorAds {
    private static Activity activity;
    private static GLSurfaceView surfaceView;
    private static AdManager adsManager;
    private static UmengAnalyticsHelper umengHelper;
    private static RemoteConfigManager remoteConfigManager;


    /**
     * The ad config is loaded on the new AdManager before the analytics helpers exist; surfaceView
     * may be null, which makes runOnGameThread fall back to the UI thread.
     */
    public static void initAds(Activity activity, String ads, GLSurfaceView surfaceView) {
        VectorAds.activity = activity;
        VectorAds.surfaceView = surfaceView;
        VectorAds.adsManager = new AdManager(activity);
        VectorAds.adsManager.loadConfig(ads);
        VectorAds.umengHelper = new UmengAnalyticsHelper(activity);
        VectorAds.remoteConfigManager = new RemoteConfigManager(activity);
    }

    /**
     * Reloads the ad configuration on the existing manager and passes on its result, so it needs
     * initAds to have run.
     */
    public static boolean reInitAdsPkg(String pkg) {
        return adsManager.loadConfig(pkg);
    }

    public static Activity getActivity() {
        return activity;
    }

    public static void onStart() {
        adsManager.startAds();
    }

    public static void onResume() {
        umengHelper.onResume();
        adsManager.resumeAds();
    }

    public static void onPause() {
        umengHelper.onPause();
        adsManager.pauseAds();
    }

    public static void onStop() {
        adsManager.stopAds();
    }

    public static void onDestroy() {
        adsManager.destroyAds();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public static void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     * Ad visibility, banner position, showing and removal are posted to the UI thread and return
     * before they run; ids 104 and 106 answer "true" or "false" from whether an adapter currently
     * exists; 113 and 200 return config strings from Umeng and Firebase. All other ids, including
     * unknown ones, return "VectorAds".
     */
    public static String invokeAds(int mid, String msg) {
        switch (mid) {
            case 101:
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.setHidden(false);
                    }
                });
                break;
            case 102:
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.setHidden(true);
                    }
                });
                break;
            case 103: {
                // Parsed on the caller's thread, so a non-numeric msg throws NumberFormatException
                // here rather than on the UI thread; for example "0.5" reaches setBannerPosition
                // as 0.5f.
                final float position = Float.parseFloat(msg);
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.setBannerPosition(position);
                    }
                });
                break;
            }
            case 104: {
                return adsManager.getInterstitialAdapter() == null ? "false" : "true";
            }
            case 105: {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.showInterstitial();
                    }
                });
                break;
            }
            case 106: {
                return adsManager.getRewardAdapter() == null ? "false" : "true";
            }
            case 107: {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.showReward();
                    }
                });
                break;
            }
            case 108: {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        adsManager.removeAds();
                    }
                });
                break;
            }
            case 109: {
                umengHelper.onEvent(msg);
                break;
            }
            case 110: {
                umengHelper.startLevel(msg);
                break;
            }
            case 111: {
                umengHelper.failLevel(msg);
                break;
            }
            case 112: {
                umengHelper.finishLevel(msg);
                break;
            }
            case 113: {
                return umengHelper.getConfigString(msg);
            }
            case 114: {
                try {
                    // Expects an object such as {"event":"coins","num":3}; a missing key or a
                    // non-integer num is logged and the event is dropped.
                    JSONObject json = new JSONObject(msg);
                    String event = json.getString("event");
                    int value = json.getInt("num");
                    umengHelper.onEventValue(event, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case 200: {
                return remoteConfigManager.getRemoteString(msg);
            }
            case 115: {
                // Sends the user to the launcher's home screen instead of finishing the activity.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                activity.startActivity(home);
                break;
            }
        }
        return "VectorAds";
    }

    public static void ngsViewWatched() {
        // Reports to the game with code 0 and an empty message.
        invokeGameInMainLooper(0, "");
    }

    public static void rewardVideoWatched(boolean bSuccess) {
        // Code 1 carries the outcome as the string "true" or "false" so it fits the same (int,
        // String) callback.
        invokeGameInMainLooper(1, bSuccess ? "true" : "false");
    }

    public static native String adsInvokeGame(int mid, String msg);

    // should run in ui thread
    static void runOnMainThread(Runnable runnable) {
        // Null runnables are ignored; activity must already have been set by initAds.
        if (runnable != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * With a surface, game callbacks go to the GL render thread through queueEvent so they run
     * beside the rendering code; without one they run on the UI thread.
     */
    static void runOnGameThread(Runnable runnable) {
        if (surfaceView == null) {
            if (runnable != null) {
                activity.runOnUiThread(runnable);
            }
        } else {
            if (runnable != null) {
                surfaceView.queueEvent(runnable);
            }
        }
    }

    public static void invokeGameInMainLooper(final int code, final String msg) {
        runOnGameThread(new Runnable() {
            @Override
            public void run() {
                // Checked when the runnable executes, not when it is queued, so a callback
                // registered in between still receives the message.
                if (VectorAdsUnityHelper.callBack != null) {
                    VectorAdsUnityHelper.callBack.invokeGame(code, msg);
                } else {
                    adsInvokeGame(code, msg);
                }
            }
        });
    }
}
