/*
 * Wraps the Google Mobile Ads SDK for banners, interstitials and rewarded video. A banner is an
 * AdView inside a PopupWindow shown at the top or bottom of the activity. Interstitial and
 * rewarded objects are created on first load and reused after that. Loaded flags are set by SDK
 * listener callbacks and cleared when a request starts or an ad is shown. Each callback forwards
 * to the listener set by AdAdapter.loadConfig. The banner code casts the context to Activity, so
 * it must be one.
 */
package com.vector.ads.mediation;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.base.util.text.TextCheck;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.vector.ads.ADlogout;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdmobAdapter extends AdAdapter {

    String bannerUnitId;
    String interstitialUnitId;
    String rewardUnitId;
    AdView bannerView;
    InterstitialAd interstitialAd;
    RewardedVideoAd rewardedVideoAd;
    /**
     * These flags back the ready checks. rewardLoading blocks a second rewarded request until the
     * load succeeds or fails, and rewardGranted records whether onRewarded fired during the
     * current showing.
     */
    boolean bannerLoaded = false;
    boolean interstitialLoaded = false;
    boolean rewardLoaded = false;
    boolean rewardLoading;
    boolean rewardGranted;
    PopupWindow bannerPopup;

    @Override
    public String getProviderName() {
        return "am";
    }

    @Override
    public boolean loadConfig(AdManager adManager, JSONObject config) {
        // A banner from an earlier config is torn down before reconfiguring.
        if (bannerView != null) {
            destroyBanner();
        }
        if (super.loadConfig(adManager, config)) {
            bannerView = null;
            interstitialAd = null;

            bannerEnabled = true;
            interstitialEnabled = true;
            rewardEnabled = true;

            // ids must hold exactly three entries, in the order banner, interstitial and reward
            // unit id. Any other length makes the config fail.
            JSONArray ids = config.optJSONArray("ids");
            if (ids != null && ids.length() == 3) {
                bannerUnitId = ids.optString(0, "");
                interstitialUnitId = ids.optString(1, "");
                rewardUnitId = ids.optString(2, "");
            } else {
                return false;
            }

            String appId = config.optString("appId");
            // The SDK is initialized only when an appId is given.
            if (!TextCheck.isEmpty(appId)) {
                MobileAds.initialize(context, appId);
            }

            return true;
        }
        return false;
    }

    @Override
    public void loadBanner() {
        // Every request starts from a new AdView and popup, so a reload also removes the banner on
        // screen. It returns only after onAdLoaded leads to a setBannerHidden(false) call.
        destroyBanner();
        bannerLoaded = false;
        bannerView = new AdView(context);
        bannerView.setAdSize(AdSize.SMART_BANNER);
        bannerView.setAdListener(bannerAdListener);
        bannerView.setAdUnitId(bannerUnitId);
        bannerView.loadAd(new AdRequest.Builder().build());
        createBannerPopup();
        bannerView.setFocusable(true);
        bannerView.setBackgroundColor(Color.TRANSPARENT);
        ADlogout.info("Admob Banner request");
    }

    private void createBannerPopup() {
        // A smart banner spans the window width, while other sizes use their own pixel width. The
        // height always comes from the ad size.
        int w = bannerView.getAdSize().equals(AdSize.SMART_BANNER)
                ? ViewGroup.LayoutParams.MATCH_PARENT
                : bannerView.getAdSize().getWidthInPixels(context);
        int h = bannerView.getAdSize().getHeightInPixels(context);
        bannerPopup = new PopupWindow(bannerView, w, h);
        int flags = ((Activity) context).getWindow().getAttributes().flags;
        bannerPopup.getContentView().setSystemUiVisibility(flags);
        applyWindowLayoutType(bannerPopup, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
    }

    private void showBannerAt(float position) {
        // A position of exactly 0 puts the banner at the top. Any other value, such as 1 or 0.5,
        // puts it at the bottom.
        if (position == 0) {
            bannerPopup.showAtLocation(((Activity) context).getWindow().getDecorView().getRootView(),
                    Gravity.TOP, 0, 0);
        } else {
            bannerPopup.showAtLocation(((Activity) context).getWindow().getDecorView().getRootView(),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public boolean isBannerReady() {
        return bannerLoaded;
    }

    @Override
    public void setBannerHidden(final boolean hidden, final float position) {
        // Does nothing until a banner has loaded. The work is posted to the UI thread, and each
        // branch checks isShowing, so repeated hide or show calls leave the popup as it is.
        if (bannerLoaded) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hidden && bannerPopup != null && bannerPopup.isShowing()) {
                        bannerView.setVisibility(View.GONE);
                        bannerPopup.dismiss();
                        bannerView.pause();
                    } else if (!hidden && bannerPopup != null && !bannerPopup.isShowing()) {
                        showBannerAt(position);
                        bannerView.setVisibility(View.VISIBLE);
                        bannerView.resume();
                        bannerView.requestLayout();
                        bannerView.requestFocus();
                    }
                }
            });
        }
    }

    @Override
    public void destroyBanner() {
        // Dismisses and destroys the current banner and detaches the view from any parent. Both
        // references are set to null, so later setBannerHidden calls skip the popup until
        // loadBanner builds another.
        if (bannerPopup != null) {
            bannerPopup.dismiss();
        }
        if (bannerView != null) {
            bannerView.destroy();
            ViewParent parent = bannerView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(bannerView);
            }
        }
        bannerView = null;
        bannerPopup = null;
    }

    @Override
    public boolean isInterstitialReady() {
        return interstitialAd != null && interstitialLoaded;
    }

    @Override
    public void loadInterstitial() {
        // The InterstitialAd is created once and reused for every later request.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialUnitId);
            interstitialAd.setAdListener(interstitialAdListener);
        }
        // No new request is sent while one is still in flight. The loaded flag is cleared either
        // way, so the ad counts as ready only after the next onAdLoaded.
        if (!interstitialAd.isLoading()) {
            interstitialLoaded = false;
            interstitialAd.loadAd(new AdRequest.Builder().build());
            ADlogout.info("Admob NGS request");
        } else {
            interstitialLoaded = false;
        }
        ADlogout.info("Admob NGS loading");
    }

    @Override
    public void showInterstitial() {
        if (isInterstitialReady()) {
            // The flag is cleared before showing, so the same ad is not reported ready twice.
            // onAdClosed then makes AdManager request a new one.
            interstitialLoaded = false;
            interstitialAd.show();
        }
    }

    @Override
    public boolean isRewardReady() {
        return rewardedVideoAd != null && rewardLoaded;
    }

    @Override
    public void loadReward() {
        if (rewardedVideoAd == null) {
            // The rewarded video object is the SDK's shared instance, fetched once, and its
            // listener is set here.
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(rewardedVideoAdListener);
        }
        if (!rewardLoading) {
            rewardLoaded = false;
            rewardLoading = true;
            Bundle extras = new Bundle();
            extras.putBoolean("_noRefresh", true);
            AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
            rewardedVideoAd.loadAd(rewardUnitId, request);
            ADlogout.info("Admob AV Requested");
        }
        ADlogout.info("Admob AV Loading");
    }

    @Override
    public void showReward() {
        if (isRewardReady()) {
            rewardLoaded = false;
            // rewardGranted is reset for each showing, so only onRewarded during this video sets
            // it, and the close callback reports that value.
            rewardGranted = false;
            rewardedVideoAd.show();
        }
    }

    AdListener bannerAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            bannerListener.onBannerFailed(AdmobAdapter.this);
            ADlogout.info("Admob Banner Received Failed");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            // Leaving the app is treated as a banner click, which makes AdManager request a new
            // banner.
            bannerListener.onBannerClicked(AdmobAdapter.this);
            ADlogout.info("Admob Banner Click");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Set before notifying the manager, because AdManager.onBannerLoaded calls
            // setBannerHidden, which returns early unless bannerLoaded is true.
            bannerLoaded = true;
            bannerListener.onBannerLoaded(AdmobAdapter.this);
            ADlogout.info("Admob Banner Received");
        }
    };

    AdListener interstitialAdListener = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            interstitialListener.onInterstitialFailed(AdmobAdapter.this);
            ADlogout.info("Admob NGS Received Failed");
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            interstitialListener.onInterstitialClosed(AdmobAdapter.this);
            ADlogout.info("Admob NGS Dismiss");
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            interstitialListener.onInterstitialClicked(AdmobAdapter.this);
            ADlogout.info("Admob NGS Click");
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            interstitialListener.onInterstitialLoaded(AdmobAdapter.this);
            ADlogout.info("Admob NGS Received");
            interstitialLoaded = true;
        }
    };

    RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            ADlogout.info("Admob AV Received");
            // Clearing rewardLoading here and on failure lets the next loadReward send a request.
            rewardLoading = false;
            rewardListener.onRewardLoaded(AdmobAdapter.this);
            rewardLoaded = true;
        }

        @Override
        public void onRewardedVideoAdOpened() {

        }

        @Override
        public void onRewardedVideoStarted() {

        }

        @Override
        public void onRewardedVideoAdClosed() {
            ADlogout.info("Admob AV Dismiss");
            // Reports whether onRewarded fired before the close. AdManager then reloads.
            rewardListener.onRewardClosed(AdmobAdapter.this, rewardGranted);
        }

        @Override
        public void onRewarded(RewardItem rewardItem) {
            ADlogout.info("Admob AV Reward");
            rewardGranted = true;
        }

        @Override
        public void onRewardedVideoAdLeftApplication() {
            ADlogout.info("Admob AV Click");
            rewardListener.onRewardClicked(AdmobAdapter.this);
        }

        @Override
        public void onRewardedVideoAdFailedToLoad(int errorCode) {
            ADlogout.info("Admob AV Received Failed");
            rewardLoading = false;
            rewardListener.onRewardFailed(AdmobAdapter.this);
        }
    };

    /**
     * Pause and resume affect only the banner view.
     */
    @Override
    public void pauseAds() {
        if (bannerView != null) {
            bannerView.pause();
        }
    }

    @Override
    public void resumeAds() {
        if (bannerView != null) {
            bannerView.resume();
        }
    }

    @Override
    public void destroyAds() {
        // Releases the banner but keeps its references, and leaves the interstitial and rewarded
        // objects untouched.
        if (bannerPopup != null) {
            bannerPopup.dismiss();
        }
        if (bannerView != null) {
            bannerView.destroy();
        }
    }
}
