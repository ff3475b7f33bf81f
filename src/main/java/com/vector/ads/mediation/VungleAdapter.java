/*
 * Connects the Vungle SDK to the mediation layer as a rewarded-only provider, using an app id and
 * one placement id from config. The first loadReward initializes the SDK singleton for that
 * placement and registers adListener; each later call asks the SDK to load the placement.
 * isRewardReady needs both an initialized SDK and a playable placement, and showReward plays only
 * then. pauseAds and resumeAds pass the lifecycle to the SDK once it is initialized. When an ad
 * ends, the close goes to rewardListener along with whether the view counted as successful.
 */
package com.vector.ads.mediation;

import com.vector.ads.ADlogout;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import org.json.JSONArray;
import org.json.JSONObject;

public class VungleAdapter extends AdAdapter {
    /**
     * App id passed to init.
     */
    String appId;
    /**
     * The one placement this adapter initializes, loads, checks and plays.
     */
    String placementId;

    @Override
    public boolean loadConfig(AdManager adManager, JSONObject config) {
        if (super.loadConfig(adManager, config)) {
            bannerEnabled = false;
            interstitialEnabled = false;
            rewardEnabled = true;
            JSONArray ids = config.optJSONArray("ids");
            // The "ids" array must hold exactly two entries, app id first and placement id second.
            if (ids != null && ids.length() == 2) {
                appId = ids.optString(0, "");
                placementId = ids.optString(1, "");
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    @Override
    public String getProviderName() {
        return "vg";
    }

    @Override
    public boolean isRewardReady() {
        // Initialization is checked first, so isAdPlayable is queried only on an initialized SDK.
        return VunglePub.getInstance().isInitialized() && VunglePub.getInstance().isAdPlayable(placementId);
    }

    @Override
    public void loadReward() {
        // The first call initializes and does not call loadAd; once init has happened, later calls
        // take the else branch.
        if (!VunglePub.getInstance().isInitialized()) {
            VunglePub.getInstance().init(context, appId, new String[]{placementId}, new VungleInitListener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure(Throwable throwable) {

                }
            });
            // Sets adListener as the event listener right after init starts.
            VunglePub.getInstance().clearAndSetEventListeners(adListener);
            ADlogout.info("UnityAds AV Init");
        } else {
            VunglePub.getInstance().loadAd(placementId);
            ADlogout.info("UnityAds AV LOAD");
        }
    }

    @Override
    public void showReward() {
        if (isRewardReady()) {
            // Plays with the SDK's global ad config.
            VunglePub.getInstance().playAd(placementId, VunglePub.getInstance().getGlobalAdConfig());
        }
    }

    @Override
    public void pauseAds() {
        // Lifecycle calls are passed on only after init.
        if (VunglePub.getInstance().isInitialized()) {
            VunglePub.getInstance().onPause();
        }
    }

    @Override
    public void resumeAds() {
        if (VunglePub.getInstance().isInitialized()) {
            VunglePub.getInstance().onResume();
        }
    }

    /**
     * Only onAdEnd reports anything to rewardListener.
     */
    private final VungleAdEventListener adListener = new VungleAdEventListener() {
        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            // wasSuccessfulView decides the reward and is passed unchanged to onRewardClosed.
            if (wasSuccessfulView) {
                ADlogout.info("VG AV Reward");
            }
            ADlogout.info("VG AV Dismiss");
            rewardListener.onRewardClosed(VungleAdapter.this, wasSuccessfulView);
        }

        @Override
        public void onAdStart(String placementReferenceId) {

        }

        @Override
        public void onUnableToPlayAd(String placementReferenceId, String reason) {

        }

        @Override
        public void onAdAvailabilityUpdate(String placementReferenceId, boolean isAdAvailable) {

        }
    };
}
