/*
 * Pins down the rules the platform jobs rest on: the digest-checked preference store, tolerance of
 * bad JSON, how shares attach images, when an installed app is chosen over the web, and resource
 * and device lookups. Like PlatformJobsTest, it starts the game in a field initializer and reads
 * started activities through next. twitterApp registers an installed activity with intent filters,
 * so package-manager queries find it.
 */
package com.vector.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import com.vector.Engine;
import com.vector.R;
import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the platform jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class PlatformRulesTest {
    final UnityPlayerAdsActivity a = Engine.start();

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * With no MIME types the filter is an ACTION_VIEW for https links. With types it is an
     * ACTION_SEND for those types, so it can stand in for either the follow target or the share
     * target.
     */
    void twitterApp(String activity, String... types) throws Exception {
        ComponentName cn = new ComponentName("com.twitter.android", activity);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(types.length == 0 ? Intent.ACTION_VIEW : Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        for (String type : types) {
            filter.addDataType(type);
        }
        if (types.length == 0) {
            filter.addDataScheme("https");
        }
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void preferencesKeepTheirValueOnlyWithAMatchingDigest() {
        // writePlatConfig also stores a k_key entry holding the Md5 of getIemiKey followed by the
        // value. readPlatConfig returns the default once the stored value no longer matches that
        // digest, as after writing w directly.
        Utility.writePlatConfig(a, "k", "v");
        assertEquals("v", Utility.readPlatConfig(a, "k", "d"));
        assertEquals(Utility.Md5(Utility.getIemiKey(a) + "v", ""),
                a.getSharedPreferences("vectorNative", Context.MODE_PRIVATE).getString("k_key", null));
        a.getSharedPreferences("vectorNative", Context.MODE_PRIVATE).edit().putString("k", "w").commit();
        assertEquals("d", Utility.readPlatConfig(a, "k", "d"));
        // A raw vn_noads write without its digest is ignored, so 115 still answers false.
        a.getSharedPreferences("vectorNative", Context.MODE_PRIVATE).edit().putString("vn_noads", "true").commit();
        assertEquals("false", a._invokePlat(115, ""));
        // Md5 is checked against a fixed digest for a one-letter input with an empty second
        // argument.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", Utility.Md5("a", ""));
    }

    @Test
    public void malformedJsonIsOnlyLogged() {
        // Malformed JSON sent to share, tweet, mail or notify still returns the receiver name. A
        // share JSON without imgPath is handled the same way: nothing opens and no alarm is
        // scheduled.
        for (int code : new int[] {107, 108, 122, 123}) {
            assertEquals("VectorNative", a._invokePlat(code, "{bad"));
        }
        assertEquals("VectorNative", a._invokePlat(107, "{\"text\":\"no image key\"}"));
        assertNull(next());
        assertNull(shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
    }

    @Test
    public void shareSendsAFileAsFileUriAndFallsBackToTextForAMissingAsset() {
        a._invokePlat(107, "{\"text\":\"Hi\",\"imgPath\":\"/data/shot.png\"}");
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertEquals(Uri.parse("file:///data/shot.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        a._invokePlat(107, "{\"text\":\"Hi\",\"imgPath\":\"assets/missing.png\"}");
        send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twitterAppIsPreferredWhenItHandlesTheShareOrFollow() throws Exception {
        // With a share activity for text and image/jpeg and a view activity for https links
        // installed, 108 goes straight to the share activity with the text, the app link and the
        // image stream. 110 goes to the link handler.
        twitterApp("com.twitter.Composer", "text/plain", "image/jpeg");
        twitterApp("com.twitter.Url");
        a._invokePlat(108, "{\"text\":\"Hi\",\"imgPath\":\"/data/shot.png\"}");
        Intent tweet = next();
        assertEquals("com.twitter.Composer", tweet.getComponent().getClassName());
        assertEquals("Hi " + PlatformJobsTest.LINK, tweet.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("file:///data/shot.png"), tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        a._invokePlat(110, "");
        assertEquals("com.twitter.Url", next().getComponent().getClassName());
    }

    @Test
    public void facebookShareTargetsFacebookWithTheCutScreen() throws Exception {
        // The cut-screen path ends in share/share.png, and its folder exists once the path is
        // returned.
        String path = BasePlatform.getCutScreenPath();
        assertTrue(path.endsWith("/share/share.png"));
        assertTrue(new File(path).getParentFile().isDirectory());
        ComponentName fb = new ComponentName("com.facebook.katana", "com.facebook.Share");
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(fb);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/jpeg");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(fb, filter);
        // Once an activity in that package accepts image/jpeg sends, the chooser's inner send
        // intent is pinned to it and carries the image as a file URI.
        BasePlatform.fbShare(a, "Hi", path);
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        assertEquals("Hi", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File(path)), share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The mail subject joins 1.0, the device model and the Android release with commas.
        assertEquals("1.0," + Build.MODEL + "," + Build.VERSION.RELEASE, BasePlatform.getMailSubject(a));
    }

    @Test
    public void resourcesAndDeviceHelpers() {
        // Resources are looked up by name within each type, and an unknown name gives 0.
        assertEquals(R.id.auto, ResourceManager.getId(a, "auto"));
        assertEquals(R.string.common_open_on_phone, ResourceManager.getString(a, "common_open_on_phone"));
        assertEquals(R.attr.circleCrop, ResourceManager.getAttr(a, "circleCrop"));
        assertEquals(0, ResourceManager.getDrawable(a, "missing"));
        assertEquals(0, ResourceManager.getLayout(a, "missing"));
        // Play is reported enabled by both helpers only once the com.android.vending package is
        // installed.
        assertFalse(Utility.isGooglePlayEnable(a) || BasePlatform.isGooglePlayEnable(a));
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(a.getPackageManager()).installPackage(store);
        assertTrue(Utility.isGooglePlayEnable(a) && BasePlatform.isGooglePlayEnable(a));
        assertTrue(Utility.isNetworkConnected(a));
        // The test app's version code reads as 1 and its name as Vector Game.
        assertEquals("1", Utility.getVersionCode(a));
        assertEquals("Vector Game", BasePlatform.getApplicationName(a));
        assertFalse(BasePlatform.isOtherMusic(a));
    }
}
