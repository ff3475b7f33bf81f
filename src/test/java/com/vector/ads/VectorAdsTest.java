/*
 * Drives the ads plugin through _invokeAds with the engine's codes. Banners are checked as popup
 * windows, ad results through Engine.sent, and third-party SDK calls through the log lines
 * recorded under each SDK's tag. Each test launches its own activity.
 */
package com.vector.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.umeng.analytics.MobclickAgent;
import com.vector.Engine;
import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VectorAdsTest {

    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    /**
     * The most recent popup window the application created, which is how these tests find the
     * banner.
     */
    static PopupWindow banner(UnityPlayerAdsActivity a) {
        return shadowOf(a.getApplication()).getLatestPopupWindow();
    }

    static int gravity(PopupWindow p) {
        return ((WindowManager.LayoutParams) p.getContentView().getRootView().getLayoutParams()).gravity;
    }

    @Test
    public void admobBannerInterstitialRewardAndLifecycle() {
        ActivityController<UnityPlayerAdsActivity> c = Robolectric.buildActivity(UnityPlayerAdsActivity.class).setup();
        UnityPlayerAdsActivity a = c.get();
        Engine.idle();
        a._invokeAds(101, "");
        assertTrue(banner(a).isShowing());
        assertEquals(Gravity.BOTTOM, gravity(banner(a)));
        // 102 hides the banner. After 103 with "0", the next 101 places it at the top instead of
        // the bottom.
        a._invokeAds(102, "");
        assertFalse(banner(a).isShowing());
        a._invokeAds(103, "0");
        a._invokeAds(101, "");
        assertEquals(Gravity.TOP, gravity(banner(a)));
        PopupWindow first = banner(a);
        // Clicking the banner closes that window and shows a new one in its place.
        first.getContentView().performClick();
        Engine.idle();
        assertFalse(first.isShowing());
        assertTrue(banner(a) != first && banner(a).isShowing());

        // 104 asks whether an interstitial is ready and 105 shows it. The answer stays false until
        // the ad closes; then "0," reaches the engine and it is ready again.
        assertEquals("true", a._invokeAds(104, ""));
        a._invokeAds(105, "");
        assertEquals("false", a._invokeAds(104, "")); // shown, not yet closed
        assertEquals(List.of("0,"), Engine.sent("VectorAds"));
        assertEquals("true", a._invokeAds(104, ""));
        // 106 and 107 do the same for the rewarded video; a watched video sends "1,true".
        assertEquals("true", a._invokeAds(106, ""));
        a._invokeAds(107, "");
        assertEquals("false", a._invokeAds(106, ""));
        assertEquals(List.of("0,", "1,true"), Engine.sent("VectorAds"));
        assertEquals("true", a._invokeAds(106, ""));

        PopupWindow shown = banner(a);
        // The lifecycle reaches the AdMob view as pause, resume and destroy log lines, and
        // destroying the activity takes the banner window down.
        c.pause().resume().stop().destroy();
        assertFalse(shown.isShowing());
        String unit = " ca-app-pub-0000000000000000/0000000001";
        assertTrue(logs("AdView").containsAll(List.of("pause" + unit, "resume" + unit, "destroy" + unit)));
    }

    @Test
    public void reInitConfiguresFacebookUnityAdsAndVungle() {
        UnityPlayerAdsActivity a = Engine.start();
        String cfg = "{'swt':{'kp':1,'re':10},'am':{'kp':0},'fa':{'kp':1,'ids':['f1','f2'],'bawt':1,'ngswt':1},"
                + "'ua':{'kp':1,'ids':['u1'],'avwt':1},'vg':{'kp':1,'ids':['v1','v2'],'avwt':-1}}";
        // An empty config and one without the 'vg' block are both rejected. The full config is
        // accepted once, and the same string again returns false.
        assertFalse(VectorAds.reInitAdsPkg(""));
        assertFalse(VectorAds.reInitAdsPkg(cfg.replace("'vg'", "'x'")));
        assertTrue(VectorAds.reInitAdsPkg(cfg));
        assertFalse(VectorAds.reInitAdsPkg(cfg));
        Engine.idle();
        // Under this config the banner is a Facebook AdView in the decor view's last child, not a
        // popup window.
        a._invokeAds(101, "");
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        ViewGroup box = (ViewGroup) decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(box.getChildAt(0) instanceof com.facebook.ads.AdView && box.isShown());
        a._invokeAds(105, "");
        a._invokeAds(107, "");
        assertEquals(List.of("0,", "1,true"), Engine.sent("VectorAds"));
        assertTrue(logs("VectorAds").containsAll(List.of("FB NGS Dismiss", "UnityAds AV Reward")));

        // Swaps the avwt values of the 'ua' and 'vg' blocks. The reward then reports not ready;
        // after ten seconds of looper time it pays out and logs VG AV Reward.
        assertTrue(VectorAds.reInitAdsPkg(cfg.replace("'avwt':1", "'avwt':-1").replace("'avwt':-1}}", "'avwt':1}}")));
        Engine.idle();
        assertEquals("false", a._invokeAds(106, ""));
        Engine.wait(10);
        a._invokeAds(107, "");
        assertEquals(List.of("0,", "1,true", "1,true"), Engine.sent("VectorAds"));
        assertTrue(logs("VectorAds").contains("VG AV Reward"));
    }

    @Test
    public void removedAdsStayRemovedButRewardsServe() {
        UnityPlayerAdsActivity a = Engine.start();
        a._invokeAds(101, "");
        // 108 hides the banner and turns interstitials off, while the rewarded video still pays
        // out.
        a._invokeAds(108, "");
        assertFalse(banner(a).isShowing());
        assertEquals("false", a._invokeAds(104, ""));
        a._invokeAds(107, "");
        assertEquals(List.of("1,true"), Engine.sent("VectorAds"));
        // A second launch keeps the removal: the banner stays hidden, and only the rewarded video
        // is ready.
        a = Engine.start();
        a._invokeAds(101, "");
        assertFalse(banner(a).isShowing());
        assertEquals("false", a._invokeAds(104, ""));
        assertEquals("true", a._invokeAds(106, ""));
    }

    @Test
    public void umengRemoteConfigAndHome() {
        // Set before launch, so 200 can answer by key; an unknown key gives "".
        FirebaseRemoteConfig.setServerValue("greeting", "hi");
        ActivityController<UnityPlayerAdsActivity> c = Robolectric.buildActivity(UnityPlayerAdsActivity.class).setup();
        UnityPlayerAdsActivity a = c.get();
        Engine.idle();
        assertEquals("hi", a._invokeAds(200, "greeting"));
        assertEquals("", a._invokeAds(200, "none"));
        a._invokeAds(109, "shop");
        a._invokeAds(110, "L1");
        a._invokeAds(111, "L1");
        a._invokeAds(112, "L2");
        a._invokeAds(114, "{'event':'win','num':3}");
        a._invokeAds(114, "oops");
        c.pause();
        // Covers the whole call order: init and resume from the lifecycle, then codes 109 to 114
        // in turn, with the malformed 114 message logging nothing, then pause.
        assertEquals(List.of("setDebugMode false", "init com.vector", "onResume UnityPlayerAdsActivity",
                "updateOnlineConfig com.vector", "onEvent shop",
                "startLevel L1", "failLevel L1", "finishLevel L2", "onEventValue win null 3",
                "onPause UnityPlayerAdsActivity"), logs("Umeng"));
        a._invokeAds(115, "");
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(Intent.ACTION_MAIN.equals(home.getAction()) && home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void umengOnlineParametersArriveOnARetryAndAnswer113() {
        UnityPlayerAdsActivity a = Engine.start();
        // 113 gives "" until the online values arrive; the values set here are picked up within
        // 180 seconds of looper time.
        assertEquals("", a._invokeAds(113, "ad_freq"));
        MobclickAgent.setServerValue("ad_freq", "3");
        MobclickAgent.setServerValue("mode", "b");
        Engine.wait(180);
        assertEquals("3", a._invokeAds(113, "ad_freq"));
        assertEquals("b", a._invokeAds(113, "mode"));
        assertEquals("", a._invokeAds(113, "none"));
    }
}
