/*
 * Exercises the ad mediation manager under Robolectric with fake adapters in place of real ad
 * networks. Each test builds a fresh manager from a JSON config whose am, fa, ua and vg entries
 * all have kp 0, so only the adapters a test plugs in take part. The tests then set the manager's
 * queues, indexes and flags directly. After that they call setupAdapters, the adapter getters,
 * onBannerLoaded or the refresh task, and check which adapter is chosen, shown, hidden or loaded.
 */
package com.vector.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vector.plugin.Utility;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    static class Fake extends AdAdapter {
        boolean ready;
        boolean hidden;
        int loads;

        Fake(int weight, boolean ready) {
            bannerEnabled = interstitialEnabled = rewardEnabled = true;
            bannerWeight = interstitialWeight = rewardWeight = weight;
            this.ready = ready;
        }

        public boolean isBannerReady() {
            return ready;
        }

        public boolean isInterstitialReady() {
            return ready;
        }

        public boolean isRewardReady() {
            return ready;
        }

        public void loadBanner() {
            loads++;
        }

        public void loadInterstitial() {
            loads++;
        }

        public void loadReward() {
            loads++;
        }

        /**
         * Only the hidden flag is recorded and the position is dropped, so tests can check whether
         * the manager hid a banner it displaced.
         */
        public void setBannerHidden(boolean hidden, float position) {
            this.hidden = hidden;
        }
    }

    /**
     * The optional swt text goes in front of the network entries and must end with its own comma,
     * as every caller passes it. The test fails here if loadConfig rejects the resulting config.
     */
    static AdManager manager(String swt) {
        AdManager m = new AdManager(RuntimeEnvironment.getApplication());
        assertTrue(m.loadConfig("{" + swt + "'am':{'kp':0},'fa':{'kp':0},'ua':{'kp':0},'vg':{'kp':0}}"));
        return m;
    }

    @Test
    public void queuesFollowWeightsAndRefreshHasAFloor() {
        // A refresh of 5 seconds comes out as 10 while 30 is kept, so a too-small value is raised
        // to a floor.
        AdManager m = manager("'swt':{'kp':1,'re':5},");
        assertEquals(10, m.refreshSeconds);
        assertEquals(30, manager("'swt':{'kp':1,'re':30},").refreshSeconds);
        // Weight 3 gives the adapter three slots in each queue, while weight 0 and weight -1 give
        // none.
        Fake three = new Fake(3, false), zero = new Fake(0, false), out = new Fake(-1, false);
        m.adapters.put("a", three);
        m.adapters.put("b", zero);
        m.adapters.put("c", out);
        // setupAdapters fills the queues and starts loads: three load calls in all for the
        // weight-3 adapter, and none for the zero and negative weights.
        m.setupAdapters();
        assertEquals(Collections.nCopies(3, three), m.bannerQueue);
        assertEquals(Collections.nCopies(3, three), m.rewardQueue);
        assertEquals(List.of(3, 3, 0), List.of(three.loads, zero.loads, out.loads));
    }

    @Test
    public void currentSlotFirstElseReadyOfHighestWeight() {
        AdManager m = manager("");
        Fake a = new Fake(1, true), b = new Fake(2, true), c = new Fake(5, true), d = new Fake(1, false);
        // Both getters read the same list, so setting one index to 1 below moves the other along
        // with it.
        m.interstitialQueue = m.rewardQueue = List.of(a, d, b, c);
        assertSame(a, m.getInterstitialAdapter());
        // At index 1 the slot holds d, which is not ready, so the choice falls to the ready
        // adapter of highest weight: c with 5. Once c is not ready either, it falls to b with 2.
        m.interstitialIndex = m.rewardIndex = 1;
        assertSame(c, m.getInterstitialAdapter());
        c.ready = false;
        assertSame(b, m.getRewardAdapter());
        // Removing ads makes the interstitial getter return null but leaves rewarded ads
        // available.
        m.adsRemoved = true;
        assertNull(m.getInterstitialAdapter());
        assertSame(b, m.getRewardAdapter());
    }

    @Test
    public void bannerReplacedAtTopSlotOrWithMoreWeightAndOldOneHidden() {
        AdManager m = manager("");
        Fake top = new Fake(1, true), other = new Fake(2, true), heavy = new Fake(5, true), light = new Fake(1, true);
        m.bannerQueue = List.of(top, other);
        // The first loaded banner is shown even though it is not in the top slot. The adapter at
        // queue index 0 then takes over, and the banner it replaces is hidden.
        m.onBannerLoaded(other);
        assertSame(other, m.currentBanner);
        m.onBannerLoaded(top);
        assertSame(top, m.currentBanner);
        assertTrue(other.hidden);
        // Adapters outside the queue replace the current banner only with more weight: heavy (5)
        // beats top (1), but light (1) does not beat heavy.
        m.onBannerLoaded(heavy);
        m.onBannerLoaded(light);
        assertSame(heavy, m.currentBanner);
        assertFalse(heavy.hidden);
        m.bannerQueue = List.of(top, other);
        // The refresh task puts the ready top-slot banner back up and hides the one it displaces.
        m.refreshTask.run();
        assertSame(top, m.currentBanner);
        assertTrue(heavy.hidden);
        // Every banner weighted 0: the queue is empty, and the first loaded banner still shows.
        m.bannerQueue = List.of();
        m.currentBanner = null;
        m.onBannerLoaded(light);
        assertSame(light, m.currentBanner);
        assertFalse(light.hidden);
    }

    @Test
    public void admobInterstitialIsNotReadyWhileItLoads() throws Exception {
        AdmobAdapter admob = new AdmobAdapter();
        assertTrue(admob.loadConfig(manager(""), new JSONObject("{'kp':1,'ids':['b','i','r'],'ngswt':1}")));
        // Calling load twice in a row still leaves the interstitial not ready while the load is
        // under way.
        admob.loadInterstitial();
        admob.loadInterstitial();
        assertFalse(admob.isInterstitialReady());
    }

    @Test
    public void adsRemovedByFlagBySwitchAndByVersion() {
        // Ads are removed when swt has kp 0, or when clsver lists the app's version code, which
        // PlatformRulesTest reads as 1. Listing only 7 keeps ads on.
        assertFalse(manager("'swt':{'kp':1,'clsver':['7']},").adsRemoved);
        assertTrue(manager("'swt':{'kp':0},").adsRemoved);
        assertTrue(manager("'swt':{'kp':1,'clsver':['7','1']},").adsRemoved);
        // A stored LC_ADREMOVED flag also removes ads. Even so, setupAdapters makes exactly one
        // load call on the weight-1 adapter.
        Utility.writePlatConfig(RuntimeEnvironment.getApplication(), "LC_ADREMOVED", "yes");
        AdManager m = manager("'swt':{'kp':1},");
        assertTrue(m.adsRemoved);
        Fake f = new Fake(1, false);
        m.adapters.put("f", f);
        m.setupAdapters();
        assertEquals(1, f.loads);
    }
}
