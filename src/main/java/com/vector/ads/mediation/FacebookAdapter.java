/*
 * Wraps the com.facebook.ads SDK for banners and interstitials; rewarded ads stay disabled. The
 * banner AdView sits in a full-screen transparent RelativeLayout added to the activity's root view
 * and is aligned to its top or bottom edge. Interstitial readiness is read from the SDK, while
 * banner readiness uses a flag set by the load callback. Callbacks go to the listeners set by
 * AdAdapter.loadConfig.
 */
package com.vector.ads.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.vector.ads.ADlogout;
import com.vector.plugin.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookAdapter extends AdAdapter {
    String bannerPlacementId;
    String interstitialPlacementId;
    AdView bannerView;
    InterstitialAd interstitialAd;
    RelativeLayout bannerContainer;
    boolean bannerLoaded;

    @Override
    public String getProviderName() {
        return "fa";
    }

    @Override
    public boolean loadConfig(AdManager adManager, JSONObject config) {
        // Test mode is logged only on the first configure, when no banner exists yet.
        if (bannerView != null) {
            destroyBanner();
        } else {
            if (AdSettings.isTestMode(adManager.context)) {
                ADlogout.info("FB TestMode");
            }
        }
        if (super.loadConfig(adManager, config)) {
            bannerView = null;
            // The previous interstitial is destroyed here; the next loadInterstitial creates a new
            // one with the current placement id.
            if (interstitialAd != null) {
                interstitialAd.destroy();
            }
            interstitialAd = null;

            bannerEnabled = true;
            interstitialEnabled = true;
            rewardEnabled = false;
            bannerLoaded = false;

            JSONArray ids = config.optJSONArray("ids");
            // ids must hold exactly two entries, banner then interstitial placement id. Any other
            // length fails the config.
            if (ids != null && ids.length() == 2) {
                bannerPlacementId = ids.optString(0, "");
                interstitialPlacementId = ids.optString(1, "");
            } else {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void loadBanner() {
        // Each request replaces the old view and removes its container, so the banner stays off
        // screen until it loads and is shown again.
        destroyBanner();
        bannerLoaded = false;
        bannerView = new AdView(context, bannerPlacementId, AdSize.BANNER_HEIGHT_50);
        bannerView.setAdListener(bannerAdListener);
        bannerView.loadAd();
        ADlogout.info("FB Banner request");
    }

    AdListener bannerAdListener = new AdListener() {
        @Override
        public void onError(Ad ad, AdError adError) {
            bannerListener.onBannerFailed(FacebookAdapter.this);
            ADlogout.info("FB Banner Received Failed");
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Set before notifying, since AdManager.onBannerLoaded calls setBannerHidden, which
            // does nothing until bannerLoaded is true.
            bannerLoaded = true;
            bannerListener.onBannerLoaded(FacebookAdapter.this);
            ADlogout.info("FB Banner Received");
        }

        @Override
        public void onAdClicked(Ad ad) {
            // A click makes AdManager request a new banner from this adapter.
            bannerListener.onBannerClicked(FacebookAdapter.this);
            ADlogout.info("FB Banner Click");
        }
    };

    @Override
    public boolean isBannerReady() {
        return bannerLoaded;
    }

    @Override
    public void setBannerHidden(final boolean hidden, final float position) {
        // This method changes views directly, so it must run on the UI thread. The container is
        // created once and added full-size to the activity's root, and the banner is attached only
        // if it has no parent yet.
        if (bannerLoaded) {
            if (bannerContainer == null) {
                bannerContainer = new RelativeLayout(context);
                bannerContainer.setBackgroundColor(Color.TRANSPARENT);
                ViewGroup vg = Utility.getRootView((Activity) context);
                vg.addView(bannerContainer, new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            if (bannerView.getParent() == null) {
                bannerContainer.addView(bannerView);
            }
            // Position 0 aligns the banner to the top and 1 to the bottom. Any other value keeps
            // its previous layout params.
            if (position == 0) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerView.setLayoutParams(params);
            } else if (position == 1) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                bannerView.setLayoutParams(params);
            }
            // Hiding toggles the whole container's visibility rather than detaching the banner.
            bannerContainer.setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void destroyBanner() {
        if (bannerView != null) {
            bannerView.destroy();
        }
        // Removing the container and clearing the field makes the next setBannerHidden build a new
        // one.
        if (bannerContainer != null && bannerContainer.getParent() != null) {
            ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
        }
        bannerView = null;
        bannerContainer = null;
    }

    @Override
    public boolean isInterstitialReady() {
        // Readiness comes from the SDK's own loaded state, so showing needs no flag reset.
        return interstitialAd != null && interstitialAd.isAdLoaded();
    }

    @Override
    public void loadInterstitial() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context, interstitialPlacementId);
            interstitialAd.setAdListener(interstitialAdListener);
        }
        // Exceptions from loadAd are caught and only logged, and the adapter then reports not
        // ready.
        try {
            interstitialAd.loadAd();
            ADlogout.info("FB NGS Requested");
        } catch (Exception e) {
            ADlogout.info("FB NGS error");
        }
    }

    @Override
    public void showInterstitial() {
        if (isInterstitialReady()) {
            interstitialAd.show();
        }
    }

    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {

        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            ADlogout.info("FB NGS Dismiss");
            // A dismissed interstitial makes AdManager preload the next one from this adapter.
            interstitialListener.onInterstitialClosed(FacebookAdapter.this);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            ADlogout.info("FB ngs Received Failed");
            interstitialListener.onInterstitialFailed(FacebookAdapter.this);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            ADlogout.info("FB NGS Received");
            interstitialListener.onInterstitialLoaded(FacebookAdapter.this);
        }

        @Override
        public void onAdClicked(Ad ad) {
            ADlogout.info("FB NGS Click");
            interstitialListener.onInterstitialClicked(FacebookAdapter.this);
        }
    };

    @Override
    public void destroyAds() {
        // Releases both SDK objects but keeps the references and the banner container.
        if (bannerView != null) {
            bannerView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
