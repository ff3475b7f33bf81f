/*
 * Connects the Unity Ads SDK to the mediation layer as a provider that offers rewarded video only.
 * loadConfig reads one app id from the config's "ids" array. The first loadReward initializes the
 * SDK with that id and the shared listener, and the listener then reports ready, error, click and
 * finish events to rewardListener. showReward clears the rewarded flag before playing, and only a
 * completed finish sets it, so the flag sent with the close matches the current show.
 */
package com.vector.ads.mediation;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;
import com.vector.ads.ADlogout;

import org.json.JSONArray;
import org.json.JSONObject;

public class UnityAdsAdapter extends AdAdapter {
    /**
     * App id from config, used only for UnityAds.initialize.
     */
    String appId;
    /**
     * Cleared by showReward and set by onUnityAdsFinish on a completed view; read when the close
     * is reported.
     */
    boolean rewarded;

    @Override
    public boolean loadConfig(AdManager adManager, JSONObject config) {
        // Runs only after the base config is accepted, then turns off banner and interstitial and
        // turns on rewarded.
        if (super.loadConfig(adManager, config)) {
            bannerEnabled = false;
            interstitialEnabled = false;
            rewardEnabled = true;
            JSONArray ids = config.optJSONArray("ids");
            // Exactly one id is required; a missing array or one with zero or two entries makes
            // the config fail.
            if (ids != null && ids.length() == 1) {
                appId = ids.optString(0, "");
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String getProviderName() {
        return "ua";
    }

    @Override
    public boolean isRewardReady() {
        // Readiness comes straight from the SDK, not from this adapter's state, and no placement
        // is named.
        return UnityAds.isReady();
    }

    @Override
    public void loadReward() {
        // Initializes only on the first call; later calls just log, because readiness is reported
        // only through onUnityAdsReady.
        if (!UnityAds.isInitialized()) {
            UnityAds.initialize((Activity) context, appId, listener);
            ADlogout.info("UnityAds AV Requested");
        }
        ADlogout.info("UnityAds AV Loading");
    }

    @Override
    public void showReward() {
        if (isRewardReady()) {
            // Reset before each show so a completed state from an earlier view is not reported
            // again.
            rewarded = false;
            UnityAds.show((Activity) context);
        }
    }

    /**
     * Registered at initialize; each callback passes this adapter to rewardListener.
     */
    IUnityAdsExtendedListener listener = new IUnityAdsExtendedListener() {
        @Override
        public void onUnityAdsReady(String placementId) {
            ADlogout.info("UnityAds AV Received");
            // Fires for whichever placement id becomes ready.
            rewardListener.onRewardLoaded(UnityAdsAdapter.this);
        }

        @Override
        public void onUnityAdsStart(String placementId) {

        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            // Only COMPLETED grants the reward; any other finish state leaves rewarded false.
            if (finishState == UnityAds.FinishState.COMPLETED) {
                rewarded = true;
                ADlogout.info("UnityAds AV Reward");
            }
            ADlogout.info("UnityAds AV Dismissed");
            // A close is reported for every finish state.
            rewardListener.onRewardClosed(UnityAdsAdapter.this, rewarded);
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            ADlogout.info("UnityAds AV Received Failed");
            rewardListener.onRewardFailed(UnityAdsAdapter.this);
        }

        @Override
        public void onUnityAdsClick(String placementId) {
            ADlogout.info("UnityAds AV Clicked");
            rewardListener.onRewardClicked(UnityAdsAdapter.this);
        }
    };
}
