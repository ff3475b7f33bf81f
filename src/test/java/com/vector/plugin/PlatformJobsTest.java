/*
 * Checks one platform code at a time what the activity does when the engine calls _invokePlat:
 * which screen opens, what is scheduled or shown, and what value comes back. The activity comes
 * from Engine.start in a field initializer, so each test method starts from a freshly started
 * game. next pops the next activity the shadow recorded as started, in order. Messages back to the
 * game are read from Engine.sent for VectorNative.
 */
package com.vector.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.vector.Engine;
import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** The platform jobs as the engine drives them through the activity. */
@RunWith(RobolectricTestRunner.class)
public class PlatformJobsTest {
    /**
     * The app's own store page, which the rate job, the tweet text and query 118 all use.
     */
    static final String LINK = "https://play.google.com/store/apps/details?id=com.vector";
    final UnityPlayerAdsActivity a = Engine.start();

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void storeLinksOpenAndRateAsksOnlyWhenTold() {
        // Code 104 opens the developer's store page and returns the receiver name.
        assertEquals("VectorNative", a._invokePlat(104, ""));
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", next().getDataString());
        // 106 with false opens the app page at once. With true it shows a dialog, and the page
        // opens only after the positive button is clicked and the queued work runs.
        a._invokePlat(106, "false");
        assertEquals(LINK, next().getDataString());
        a._invokePlat(106, "true");
        assertNull(next());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Engine.idle();
        assertEquals(LINK, next().getDataString());
        // 129 opens the store page of whatever package id it is given.
        a._invokePlat(129, "com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", next().getDataString());
    }

    @Test
    public void shareOpensTheChooserAndTwitterShareTheWebIntent() {
        // 107 wraps an ACTION_SEND in a chooser, so the text sits inside the chooser's
        // EXTRA_INTENT.
        a._invokePlat(107, "{\"text\":\"Hi\",\"imgPath\":\"\"}");
        Intent send = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));
        // 108 opens the web tweet form with the text and app link URL-encoded, spaces becoming +.
        a._invokePlat(108, "{\"text\":\"Hi all\",\"imgPath\":\"\"}");
        assertEquals("https://twitter.com/intent/tweet?text=Hi+all&url=https%3A%2F%2Fplay.google.com"
                + "%2Fstore%2Fapps%2Fdetails%3Fid%3Dcom.vector", next().getDataString());
    }

    @Test
    public void likeFollowAndMailOpenTheirLinks() {
        a._invokePlat(109, "");
        assertEquals("https://www.facebook.com/vectorgames", next().getDataString());
        a._invokePlat(110, "");
        assertEquals("https://twitter.com/vectorgames", next().getDataString());
        // 122 builds a mailto ACTION_SENDTO with the title as subject and the body as text.
        a._invokePlat(122, "{\"address\":\"us@x.com\",\"title\":\"T\",\"body\":\"B\"}");
        Intent mail = next();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:us@x.com", mail.getDataString());
        assertEquals("T", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("B", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationIsScheduledCancelledAndShown() {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) a.getSystemService(Context.ALARM_SERVICE));
        // The expected time is taken before the call, so the check allows up to one second of
        // drift.
        long due = System.currentTimeMillis() + 3600_000;
        // 123 schedules an RTC_WAKEUP alarm delayTim seconds ahead, so 3600 gives one hour. 124
        // with the same key cancels it.
        a._invokePlat(123, "{\"key\":\"daily\",\"content\":\"Come back\",\"delayTim\":3600,\"badgeNum\":1}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(Math.abs(alarm.getTriggerAtMs() - due) < 1000);
        a._invokePlat(124, "daily");
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // A short delay is rescheduled and fired by hand. After idling, one notification shows the
        // content text with the app name as title.
        a._invokePlat(123, "{\"key\":\"daily\",\"content\":\"Come back\",\"delayTim\":5,\"badgeNum\":1}");
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        Engine.idle();
        List<Notification> shown = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Come back", shadowOf(shown.get(0)).getContentText());
        assertEquals("Vector Game", shadowOf(shown.get(0)).getContentTitle());
        assertEquals(0x7f020000, shown.get(0).getSmallIcon().getResId());
    }

    @Test
    public void callStatesReachTheEngineUntilUnregistered() {
        TelephonyManager tm = (TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE);
        // 125 registers a call-state listener that sends 125 with incoming, connected or
        // disconnected. 126 unregisters it, so the ringing afterwards adds nothing. Only the last
        // three messages are checked, so earlier ones do not matter.
        a._invokePlat(125, "");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "1");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "1");
        a._invokePlat(126, "");
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "2");
        List<String> sent = Engine.sent("VectorNative");
        assertEquals(List.of("125,incoming", "125,connected", "125,disconnected"),
                sent.subList(sent.size() - 3, sent.size()));
    }

    @Test
    public void infoQueriesNoAdsFlagAndVibrate() {
        // 101 returns the meta-data value named by its argument, and 111 returns a string ending
        // in the Wi-Fi MAC.
        assertEquals("https://www.facebook.com/vectorgames", a._invokePlat(101, "VN_META_FBLIKE"));
        String mac = ((WifiManager) a.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
        assertTrue(a._invokePlat(111, "").endsWith(mac));
        ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "copied"));
        // 117 returns the clipboard text, 118 the store link and 119 the default locale. An
        // unknown code such as 999 returns an empty string.
        assertEquals("copied", a._invokePlat(117, ""));
        assertEquals(LINK, a._invokePlat(118, ""));
        assertEquals(Locale.getDefault().toString(), a._invokePlat(119, ""));
        assertEquals("false", a._invokePlat(127, "true"));
        assertEquals("", a._invokePlat(999, ""));
        // 114 sets the no-ads flag that 115 reports, and 116 vibrates for the given number of
        // milliseconds.
        assertEquals("false", a._invokePlat(115, ""));
        a._invokePlat(114, "");
        assertEquals("true", a._invokePlat(115, ""));
        a._invokePlat(116, "250");
        assertEquals(250, shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
