/*
 * Base class for one ad provider. Every load, show and lifecycle method here does nothing, and
 * every ready check returns false until a subclass overrides it. loadConfig points the three
 * listeners at the owning AdManager, clears the enabled flags and reads the weight for each format
 * from the provider's config section. AdManager then uses those flags and weights to build its
 * rotation queues.
 */
package com.vector.ads.mediation;

import android.content.Context;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

import org.json.JSONObject;

public abstract class AdAdapter {

    Context context;
    JSONObject config;

    public boolean bannerEnabled;
    public boolean interstitialEnabled;
    public boolean rewardEnabled;
    /**
     * Weights come from bawt, ngswt and avwt and are -1 when a key is absent. AdManager queues a
     * format only when its weight is not negative, adding that many entries.
     */
    public int bannerWeight;
    public int interstitialWeight;
    public int rewardWeight;
    BannerListener bannerListener;
    InterstitialListener interstitialListener;
    RewardListener rewardListener;

    /**
     * Subclasses return their own name. AdManager reads this adapter's config section under that
     * name and also uses it as the adapter's map key.
     */
    public String getProviderName() {
        return "nil";
    }

    public boolean loadConfig(AdManager adManager, JSONObject config) {
        context = adManager.context;
        this.config = config;
        bannerListener = adManager;
        interstitialListener = adManager;
        rewardListener = adManager;
        // The flags are cleared on every call, including a reconfigure. A format therefore stays
        // off unless a subclass turns it on after this method returns true.
        bannerEnabled = interstitialEnabled = rewardEnabled = false;
        if (this.config != null && this.config.optInt("kp", 0) == 1) {
            bannerWeight = this.config.optInt("bawt", -1);
            interstitialWeight = this.config.optInt("ngswt", -1);
            rewardWeight = this.config.optInt("avwt", -1);
            return true;
        }
        return false;
    }

    public void loadBanner() {
    }

    public boolean isBannerReady() {
        return false;
    }

    public void setBannerHidden(boolean hidden, float position) {
    }

    // PopupWindow.setWindowLayoutType is not public on every API level, so it is called reflectively.
    public void applyWindowLayoutType(PopupWindow window, int type) {
        // Any failure to find or invoke the method is swallowed, and the popup keeps its default
        // layout type.
        try {
            final Method setWindowLayoutType = PopupWindow.class.getDeclaredMethod(
                    "setWindowLayoutType", int.class);
            setWindowLayoutType.setAccessible(true);
            setWindowLayoutType.invoke(window, type);
        } catch (Exception ignored) {
        }
    }

    public void destroyBanner() {
    }

    public boolean isInterstitialReady() {
        return false;
    }

    public void loadInterstitial() {
    }

    public void showInterstitial() {
    }

    public boolean isRewardReady() {
        return false;
    }

    public void loadReward() {
    }

    public void showReward() {
    }

    public void stopAds() {
    }

    public void startAds() {
    }

    public void pauseAds() {

    }

    public void resumeAds() {

    }

    public void destroyAds() {

    }
}
