/*
 * Mediates ads across several provider adapters. loadConfig parses a JSON config, decides whether
 * ads are removed and how often to refresh, and configures one adapter per provider key.
 * setupAdapters then builds shuffled banner, interstitial and reward queues in which each adapter
 * appears as many times as its weight. It also starts refreshTask, which reschedules itself on a
 * Handler and moves an index through each queue to preload the next adapter and swap the visible
 * banner. Adapters report back through the three listener interfaces this class implements. The
 * hidden flag, banner position and adsRemoved are shared by all these paths.
 */
package com.vector.ads.mediation;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.vector.ads.ADlogout;
import com.vector.ads.VectorAds;
import com.vector.plugin.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdManager implements RewardListener, BannerListener, InterstitialListener {

    Context context;
    String configJson;
    HashMap<String, AdAdapter> adapters;
    int refreshSeconds;
    List<AdAdapter> bannerQueue;
    List<AdAdapter> interstitialQueue;
    List<AdAdapter> rewardQueue;
    Handler handler;

    AdAdapter currentBanner;
    int bannerIndex;
    int interstitialIndex;
    int rewardIndex;

    boolean hidden;
    float bannerPosition;
    boolean adsRemoved;
    /**
     * This flag is static, so the index and banner reset in loadConfig happens only until one load
     * in the process reaches the end, even across AdManager instances.
     */
    private static boolean configLoaded = false;

    public AdManager(Context context) {
        this.context = context;
    }

    public boolean loadConfig(String configJson) {
        try {
            // Empty input, or a string identical to the last one stored, returns false without
            // touching any state. Calling twice with the same JSON therefore reconfigures only
            // once.
            if (TextUtils.isEmpty(configJson)
                    || !TextUtils.isEmpty(this.configJson) && configJson.equals(this.configJson)) {
                return false;
            }
            // The string is recorded before parsing, so a string that throws below is still what
            // the duplicate check compares against on the next call.
            this.configJson = configJson;
            JSONObject config = new JSONObject(configJson);

            if (!configLoaded) {
                hidden = false;
                currentBanner = null;
                bannerIndex = 0;
                interstitialIndex = 0;
                rewardIndex = 0;
            }

            // A stored LC_ADREMOVED value other than "no" (removeAds writes "yes") starts the
            // decision from removed.
            if (Utility.readPlatConfig(context, "LC_ADREMOVED", "no").equals("no")) {
                adsRemoved = false;
            } else {
                adsRemoved = true;
            }
            JSONObject vectorConfig = config.optJSONObject("swt");
            if (vectorConfig != null) {
                // Ads stay on only if they were not already removed and swt.kp is 1. Any other
                // combination removes them.
                if (!adsRemoved && vectorConfig.optInt("kp", 0) == 1) {
                    adsRemoved = false;
                } else {
                    adsRemoved = true;
                }
                // Any clsver entry equal to this app's version code removes ads, whatever kp says.
                JSONArray clsVers = vectorConfig.optJSONArray("clsver");
                if (clsVers != null) {
                    String version = Utility.getVersionCode(context);
                    for (int i = 0; i < clsVers.length(); i++) {
                        if (clsVers.getString(i).equals(version)) {
                            adsRemoved = true;
                            break;
                        }
                    }
                }
                refreshSeconds = vectorConfig.optInt("re", 30);
            }
            // The interval is clamped to at least 10 seconds, so an re of 5 becomes 10. With no
            // swt object the field keeps its earlier value, which is 0 on the first call and so
            // also becomes 10.
            refreshSeconds = refreshSeconds > 10 ? refreshSeconds : 10;

            if (adapters == null) {
                adapters = new HashMap<>(4);
            }

            // Each provider block follows the same pattern. An adapter already in the map is
            // reconfigured in place and its result ignored, while a new adapter is added only if
            // loadConfig returns true. getJSONObject throws when a provider key is missing, which
            // skips the remaining providers and returns false.
            AdmobAdapter am = new AdmobAdapter();
            if (adapters.get(am.getProviderName()) != null) {
                am = (AdmobAdapter) adapters.get(am.getProviderName());
                am.loadConfig(this, config.getJSONObject(am.getProviderName()));
            } else if (am.loadConfig(this, config.getJSONObject(am.getProviderName()))) {
                adapters.put(am.getProviderName(), am);
            }

            FacebookAdapter fa = new FacebookAdapter();
            if (adapters.get(fa.getProviderName()) != null) {
                fa = (FacebookAdapter) adapters.get(fa.getProviderName());
                fa.loadConfig(this, config.getJSONObject(fa.getProviderName()));
            } else if (fa.loadConfig(this, config.getJSONObject(fa.getProviderName()))) {
                adapters.put(fa.getProviderName(), fa);
            }

            UnityAdsAdapter ua = new UnityAdsAdapter();
            if (adapters.get(ua.getProviderName()) != null) {
                ua = (UnityAdsAdapter) adapters.get(ua.getProviderName());
                ua.loadConfig(this, config.getJSONObject(ua.getProviderName()));
            } else if (ua.loadConfig(this, config.getJSONObject(ua.getProviderName()))) {
                adapters.put(ua.getProviderName(), ua);
            }

            VungleAdapter va = new VungleAdapter();
            if (adapters.get(va.getProviderName()) != null) {
                va = (VungleAdapter) adapters.get(va.getProviderName());
                va.loadConfig(this, config.getJSONObject(va.getProviderName()));
            } else if (va.loadConfig(this, config.getJSONObject(va.getProviderName()))) {
                adapters.put(va.getProviderName(), va);
            }

            configLoaded = true;
            // The queues are rebuilt from scratch after every successful load.
            setupAdapters();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Periodically rotates through the weighted queues and preloads the next adapter of each kind.
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ADlogout.info(String.format("REFRESH:BA: %d/%d NGS: %d/%d AV: %d/%d",
                    bannerIndex, bannerQueue.size(),
                    interstitialIndex, interstitialQueue.size(),
                    rewardIndex, rewardQueue.size()));
            if (!adsRemoved) {
                // The task reschedules itself first, and only while ads are not removed. Once
                // removeAds has run, this run is the last one, so reward preloading below stops
                // too.
                handler.postDelayed(refreshTask, refreshSeconds * 1000);
                // i is the next slot and wraps to 0: with a queue of 3 and bannerIndex 2, i
                // becomes 0.
                int i = bannerIndex + 1;
                i = i < bannerQueue.size() ? i : 0;
                if (bannerQueue.size() > 0) {
                    AdAdapter adapter = bannerQueue.get(bannerIndex);
                    // When the next slot holds a different adapter, this slot's adapter is
                    // preloaded or, if already loaded, swapped into view. For queue [am, fa] at
                    // index 0 with am loaded, a different current banner is hidden and am is
                    // shown.
                    if (adapter != bannerQueue.get(i)) {
                        if (!adapter.isBannerReady()) {
                            adapter.loadBanner();
                        } else {
                            if (currentBanner != null && currentBanner != adapter) {
                                currentBanner.setBannerHidden(true, bannerPosition);
                            }
                            currentBanner = adapter;
                            currentBanner.setBannerHidden(hidden, bannerPosition);
                        }
                    } else if (!adapter.isBannerReady()) {
                        adapter.loadBanner();
                    }
                    bannerIndex = i;
                }
            }

            if (!adsRemoved) {
                int i = interstitialIndex + 1;
                i = i < interstitialQueue.size() ? i : 0;
                if (interstitialQueue.size() > 0) {
                    AdAdapter adapter = interstitialQueue.get(interstitialIndex);
                    // Both branches leave adapter as the entry at slot i, so the interstitial
                    // preloaded is the one the index moves to.
                    if (adapter != interstitialQueue.get(i)) {
                        adapter = interstitialQueue.get(i);
                    }
                    if (!adapter.isInterstitialReady()) {
                        adapter.loadInterstitial();
                    }
                    interstitialIndex = i;
                }
            }

            // Reward rotation does not check adsRemoved.
            int i = rewardIndex + 1;
            i = i < rewardQueue.size() ? i : 0;
            if (rewardQueue.size() > 0) {
                AdAdapter adapter = rewardQueue.get(rewardIndex);
                if (adapter != rewardQueue.get(i)) {
                    adapter = rewardQueue.get(i);
                }
                if (!adapter.isRewardReady()) {
                    adapter.loadReward();
                }
                rewardIndex = i;
            }
        }
    };

    /**
     * Runs at the end of every successful loadConfig. It cancels the pending refresh before
     * creating a new Handler, so only one refreshTask chain runs. The no-argument Handler binds to
     * the calling thread's Looper, so that thread must have one.
     */
    void setupAdapters() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        handler = new Handler();
        handler.postDelayed(refreshTask, refreshSeconds * 1000);


        bannerQueue = new ArrayList<>();
        interstitialQueue = new ArrayList<>();
        rewardQueue = new ArrayList<>();
        bannerIndex = 0;
        interstitialIndex = 0;
        rewardIndex = 0;
        Random rand = new Random();
        // Each copy goes in at a random position from 0 to the current size, which shuffles the
        // queue as it grows. Banner weights of 2 and 1 give three entries in random order. A
        // negative weight excludes the adapter; a weight of 0 adds no entries but still triggers
        // the initial load.
        for (AdAdapter adapter : adapters.values()) {
            if (adapter.bannerEnabled && adapter.bannerWeight >= 0) {
                for (int i = 0; i < adapter.bannerWeight; i++) {
                    bannerQueue.add(rand.nextInt(bannerQueue.size() + 1), adapter);
                }
                if (!adsRemoved) {
                    adapter.loadBanner();
                }
            }
            if (adapter.interstitialEnabled && adapter.interstitialWeight >= 0) {
                for (int i = 0; i < adapter.interstitialWeight; i++) {
                    interstitialQueue.add(rand.nextInt(interstitialQueue.size() + 1), adapter);
                }
                if (!adsRemoved) {
                    adapter.loadInterstitial();
                }
            }
            if (adapter.rewardEnabled && adapter.rewardWeight >= 0) {
                for (int i = 0; i < adapter.rewardWeight; i++) {
                    rewardQueue.add(rand.nextInt(rewardQueue.size() + 1), adapter);
                }
                // Rewards are loaded even when ads are removed.
                adapter.loadReward();
            }
        }
    }

    /**
     * The stored position is also used later by refreshTask and onBannerLoaded. Here it is applied
     * only to the current banner, and only while ads are shown.
     */
    public void setBannerPosition(float bannerPosition) {
        this.bannerPosition = bannerPosition;
        if (!this.adsRemoved) {
            if (currentBanner != null) {
                currentBanner.setBannerHidden(hidden, this.bannerPosition);
            }
        }
    }

    /**
     * Only the first call does anything. It persists "yes" under LC_ADREMOVED, which later
     * loadConfig calls read, and destroys the visible banner. Interstitials stop through the
     * adsRemoved checks, but rewards remain available.
     */
    public void removeAds() {
        if (!adsRemoved) {
            adsRemoved = true;
            Utility.writePlatConfig(context, "LC_ADREMOVED", "yes");
            if (currentBanner != null) {
                currentBanner.destroyBanner();
                currentBanner = null;
            }
        }
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
        if (!this.adsRemoved) {
            if (currentBanner != null) {
                currentBanner.setBannerHidden(this.hidden, bannerPosition);
            }
        }
    }

    /**
     * Returns null when ads are removed, when the queue is missing or empty, or when nothing is
     * ready. It prefers the adapter at the current slot; otherwise it picks the ready adapter with
     * the highest weight, with ties going to the earliest in the queue because the comparison is
     * strict.
     */
    public AdAdapter getInterstitialAdapter() {
        if (adsRemoved || interstitialQueue == null || interstitialQueue.size() <= 0) {
            return null;
        }
        AdAdapter adapter = null;
        AdAdapter slotAdapter = interstitialQueue.get(interstitialIndex);
        if (slotAdapter.isInterstitialReady()) {
            adapter = slotAdapter;
        } else {
            for (int i = 0; i < interstitialQueue.size(); i++) {
                AdAdapter a = interstitialQueue.get(i);
                if (a.isInterstitialReady() &&
                        (adapter == null || a.interstitialWeight > adapter.interstitialWeight)) {
                    adapter = a;
                }
            }
        }
        return adapter;
    }

    public void showInterstitial() {
        AdAdapter adapter = getInterstitialAdapter();
        if (adapter != null) {
            adapter.showInterstitial();
        }
    }

    /**
     * Uses the same selection as getInterstitialAdapter but skips the adsRemoved check, so
     * rewarded ads stay available after removeAds.
     */
    public AdAdapter getRewardAdapter() {
        if (rewardQueue == null || rewardQueue.size() <= 0) {
            return null;
        }
        AdAdapter adapter = null;
        AdAdapter slotAdapter = rewardQueue.get(rewardIndex);
        if (slotAdapter.isRewardReady()) {
            adapter = slotAdapter;
        } else {
            for (int i = 0; i < rewardQueue.size(); i++) {
                AdAdapter a = rewardQueue.get(i);
                if (a.isRewardReady() &&
                        (adapter == null || a.rewardWeight > adapter.rewardWeight)) {
                    adapter = a;
                }
            }
        }
        return adapter;
    }

    public void showReward() {
        AdAdapter adapter = getRewardAdapter();
        if (adapter != null) {
            adapter.showReward();
        }
    }

    /**
     * Lifecycle calls are forwarded to every configured adapter. Before the first loadConfig the
     * map is null, and they do nothing.
     */
    public void stopAds() {
        if (adapters != null) {
            for (AdAdapter adapter : adapters.values()) {
                adapter.stopAds();
            }
        }
    }

    public void startAds() {
        if (adapters != null) {
            for (AdAdapter adapter : adapters.values()) {
                adapter.startAds();
            }
        }
    }

    public void pauseAds() {
        if (adapters != null) {
            for (AdAdapter adapter : adapters.values()) {
                adapter.pauseAds();
            }
        }
    }

    public void resumeAds() {
        if (adapters != null) {
            for (AdAdapter adapter : adapters.values()) {
                adapter.resumeAds();
            }
        }
    }

    /**
     * The refresh callbacks are removed first, so no queued refresh runs after the adapters are
     * torn down.
     */
    public void destroyAds() {
        if (handler != null) {
            handler.removeCallbacks(refreshTask);
        }
        if (adapters != null) {
            for (AdAdapter adapter : adapters.values()) {
                adapter.destroyAds();
            }
        }
    }

    /**
     * The first banner to load becomes current. A later one replaces it only if it sits at the
     * current queue slot or has a higher weight. The old banner is hidden before the switch. With
     * every banner weighted 0 the queue is empty, and no slot is current.
     */
    @Override
    public void onBannerLoaded(AdAdapter adapter) {
        if (!this.adsRemoved) {
            // topAdapter is the adapter at the current queue slot, or null when the banner queue
            // is empty.
            AdAdapter topAdapter = bannerQueue.isEmpty() ? null : bannerQueue.get(bannerIndex);
            if (currentBanner == null) {
                currentBanner = adapter;
            } else if (adapter == topAdapter && currentBanner != topAdapter) {
                currentBanner.setBannerHidden(true, bannerPosition);
                currentBanner = adapter;
            } else if (adapter.bannerWeight > currentBanner.bannerWeight) {
                currentBanner.setBannerHidden(true, bannerPosition);
                currentBanner = adapter;
            }
            // Whichever adapter ends up current is reapplied with the stored hidden flag and
            // position, so a banner that loaded while hidden stays hidden.
            currentBanner.setBannerHidden(hidden, bannerPosition);
        }
    }

    @Override
    public void onBannerFailed(AdAdapter adapter) {

    }

    @Override
    public void onBannerClicked(AdAdapter adapter) {
        // A clicked banner is replaced by requesting a new one from the same adapter.
        adapter.loadBanner();
    }

    @Override
    public void onInterstitialLoaded(AdAdapter adapter) {

    }

    @Override
    public void onInterstitialFailed(AdAdapter adapter) {

    }

    @Override
    public void onInterstitialClicked(AdAdapter adapter) {

    }

    @Override
    public void onInterstitialClosed(AdAdapter adapter) {
        // When an interstitial closes, VectorAds is notified and the same adapter preloads the
        // next one.
        VectorAds.ngsViewWatched();
        adapter.loadInterstitial();
    }

    @Override
    public void onRewardLoaded(AdAdapter adapter) {

    }

    @Override
    public void onRewardFailed(AdAdapter adapter) {

    }

    @Override
    public void onRewardClicked(AdAdapter adapter) {

    }

    @Override
    public void onRewardClosed(AdAdapter adapter, boolean rewarded) {
        // rewarded is passed through from the adapter's close callback, and the same adapter then
        // preloads another video.
        VectorAds.rewardVideoWatched(rewarded);
        adapter.loadReward();
    }
}
