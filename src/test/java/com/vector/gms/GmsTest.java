/*
 * Drives the Play Games, analytics and invite helpers through the game activity, and checks the
 * screens they open for result and the messages they send to the engine. launch starts the
 * activity, drains stale started-for-result screens, optionally adds an account to the shadow
 * AccountManager and then invokes code 128. opened and chooser call Engine.idle so queued work
 * runs, then read the next screen started for result. With an account present, a
 * pause-stop-start-resume cycle signs the player in. Requests made while signed out are either
 * dropped or held until sign-in.
 */
package com.vector.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.vector.Engine;
import com.vector.unity.games.ads.UnityPlayerAdsActivity;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GmsTest {
	private ActivityController<UnityPlayerAdsActivity> game;
	private UnityPlayerAdsActivity a;

	/** Launches the game and, with an account given, adds it to the device; then 128. */
	private void launch(String account) {
		game = Robolectric.buildActivity(UnityPlayerAdsActivity.class).setup();
		a = game.get();
		// Queued launch work has to run before the started-screen list is drained, or it could
		// open screens afterwards that the assertions would mistake for their own.
		Engine.idle();
		// Drops what an earlier test's helper, still static, may have opened here.
		while (shadowOf(a).getNextStartedActivityForResult() != null) {
		}
		if (account != null) {
			shadowOf(AccountManager.get(a)).addAccount(new Account(account, "com.google"));
		}
		a._invokePlat(128, "");
	}

	/** The screen opened for result since the last call: "requestCode action {extras}". */
	private String opened() {
		Engine.idle();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		if (r == null) {
			return null;
		}
		// A TreeMap sorts the extras by key, so the returned string has a fixed order for the
		// assertions to match. An intent with no extras prints as {}.
		Map<String, Object> extras = new TreeMap<>();
		Bundle b = r.intent.getExtras();
		for (String key : b == null ? Set.<String>of() : b.keySet()) {
			extras.put(key, b.get(key));
		}
		// The games package prefix is cut from the action, leaving short forms such as
		// SHOW_ACHIEVEMENTS.
		return r.requestCode + " " + r.intent.getAction().replace("com.google.android.gms.games.", "") + " " + extras;
	}

	/** The request code of the account chooser, the sign-in screen, opened since the last call. */
	private int chooser() {
		Engine.idle();
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		// The account chooser is recognised by its component belonging to the android package.
		assertEquals("android", r.intent.getComponent().getPackageName());
		return r.requestCode;
	}

	private static Long score(String leaderboard) {
		LeaderboardScore[] got = new LeaderboardScore[1];
		// A one-element array lets the callback lambda hand the score out. Engine.idle delivers
		// the callback, and null is returned when no score arrived.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(null, leaderboard, 2, 0).setResultCallback(r -> got[0] = r.getScore());
		Engine.idle();
		return got[0] == null ? null : got[0].getRawScore();
	}

	@Test
	public void playGamesJobs() {
		launch("player.one@gmail.com");
		// Right after launch the name is still empty. The lifecycle cycle is what connects the
		// account, and the name then becomes the part before the @.
		assertEquals("", GmsHelper.getUserName());
		game.pause().stop().start().resume();
		Engine.idle();
		assertEquals("player.one", GmsHelper.getUserName());

		// Code 102 submits a score, 103 unlocks the achievement given under indentifier, 121 shows
		// achievements and 105 shows one leaderboard.
		a._invokePlat(102, "{\"score\":42,\"category\":\"lbJob\"}");
		assertEquals(Long.valueOf(42), score("lbJob"));
		a._invokePlat(103, "{\"indentifier\":\"achJob\"}");
		a._invokePlat(121, "");
		assertEquals("1 SHOW_ACHIEVEMENTS {unlocked=[achJob]}", opened());
		a._invokePlat(105, "{\"timeScope\":1,\"category\":\"lbJob\"}");
		assertEquals("1 SHOW_LEADERBOARD {leaderboardId=lbJob, timeSpan=1}", opened());
		// An empty category opens the list of all leaderboards instead of a single one.
		a._invokePlat(105, "{\"timeScope\":1,\"category\":\"\"}");
		assertEquals("1 SHOW_LEADERBOARDS {}", opened());
	}

	@Test
	public void getScoreHandsTheSubmittedScoreToTheEngine() {
		launch("player.four@gmail.com");
		game.pause().stop().start().resume();
		Engine.idle();
		a._invokePlat(102, "{\"score\":640,\"category\":\"lb_speed\"}");
		// getScore sends code 120 to VectorNative with the leaderboard id and the submitted score.
		// A leaderboard with no score sends nothing, so only one message is recorded.
		GmsHelper.getScore("lb_speed");
		assertEquals(List.of("120,{\"leaderboardID\": \"lb_speed\", \"score\": \"640\"}"), Engine.sent("VectorNative"));
		GmsHelper.getScore("lb_unplayed");
		assertEquals(1, Engine.sent("VectorNative").size());
	}

	@Test
	public void signedOutRequestsAreDroppedOrKeptUntilSignIn() {
		launch("player.two@gmail.com");
		a._invokePlat(102, "{\"score\":7,\"category\":\"lbOut\"}");
		a._invokePlat(103, "{\"indentifier\":\"achOut\"}");
		// Each request replaces the pending one; the latest opens once signed in.
		a._invokePlat(105, "{\"timeScope\":0,\"category\":\"lbOut\"}");
		a._invokePlat(121, "");
		// Nothing has opened before idling. The idle inside opened lets the held request run, and
		// the screen shows no achOut, so the signed-out unlock was not kept.
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		String shown = opened();
		assertTrue(shown, shown.startsWith("1 SHOW_ACHIEVEMENTS") && !shown.contains("achOut"));
		// Only one screen opens, and the signed-out score was dropped as well.
		assertNull(opened());
		assertNull(score("lbOut"));

		game.pause().stop();
		// While paused and stopped, the later leaderboards request again replaces the achievements
		// one and opens alone.
		a._invokePlat(121, "");
		a._invokePlat(105, "{\"timeScope\":0,\"category\":\"\"}");
		assertEquals("1 SHOW_LEADERBOARDS {}", opened());
		assertNull(opened());
	}

	@Test
	public void failedSignInOpensNothingAndTheSignInScreenCanPutItRight() {
		// With no account, a leaderboard request starts the account chooser. Cancelling the
		// chooser opens nothing and leaves the user name empty.
		launch(null);
		a._invokePlat(105, "{\"timeScope\":0,\"category\":\"lbFail\"}");
		assertEquals(GameHelper.RC_RESOLVE, chooser());
		a.onActivityResult(9001, Activity.RESULT_CANCELED, null);
		assertNull(opened());
		assertEquals("", GmsHelper.getUserName());

		// gameSignIn brings the chooser back. Once an account exists and the result is OK, the
		// leaderboard request held since the failure opens and the name is set.
		GmsHelper.gameSignIn();
		assertEquals(GameHelper.RC_RESOLVE, chooser());
		shadowOf(AccountManager.get(a)).addAccount(new Account("player.three@gmail.com", "com.google"));
		a.onActivityResult(9001, Activity.RESULT_OK, null);
		assertEquals("1 SHOW_LEADERBOARD {leaderboardId=lbFail, timeSpan=0}", opened());
		assertEquals("player.three", GmsHelper.getUserName());
	}

	@Test
	public void analyticsSendsAScreenViewThenAnEvent() {
		Engine.start();
		// sendTrackMsg logs two hits under the Tracker tag: a screen view first, then an event
		// carrying category, action, label and value. The keys print in sorted order.
		AnalyticsHelper.sendTrackMsg("Menu", "Level", "start", "one", 3);
		List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
		assertEquals("{screen=Menu, tid=UA-00000000-0, type=screenview}", hits.get(0).msg);
		assertEquals("{action=start, category=Level, label=one, screen=Menu, tid=UA-00000000-0, type=event, value=3}",
				hits.get(1).msg);
	}

	@Test
	public void inviteScreenOpensForResult() {
		a = Engine.start();
		// The invite screen opens for result with the title and message as string extras and the
		// link parsed into a Uri under deepLink.
		InvitesHelper.sendInviteMsg("Join", "Play with me", "https://example.com/invite");
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(1048578, r.requestCode);
		Intent i = r.intent;
		assertEquals("Join Play with me", i.getStringExtra("title") + " " + i.getStringExtra("message"));
		assertEquals(Uri.parse("https://example.com/invite"), i.getParcelableExtra("deepLink"));
	}
}
