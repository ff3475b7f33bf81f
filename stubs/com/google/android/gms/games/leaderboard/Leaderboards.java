/*
 * Keeps best scores in memory only, always the larger value whatever the leaderboard's sort order;
 * the client, time span and collection arguments are ignored, while Play Games stores scores on
 * its servers per span.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Play Games leaderboard service: keeps the player's best score per leaderboard
 * and gives the leaderboard screens as Intents naming the leaderboard and time span they show.
 */
public class Leaderboards {
	public static final String ACTION_SHOW_ALL = "com.google.android.gms.games.SHOW_LEADERBOARDS";
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_LEADERBOARD";
	public static final String EXTRA_ID = "leaderboardId";
	public static final String EXTRA_TIME_SPAN = "timeSpan";

	/** The current player's score on one leaderboard; null when none was submitted. */
	public interface LoadPlayerScoreResult {
		LeaderboardScore getScore();
	}

	private final Map<String, Long> best = new HashMap<>();

	public synchronized void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		Long kept = best.get(leaderboardId);
		best.put(leaderboardId, kept == null ? score : Math.max(kept, score));
	}

	public synchronized PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
			String leaderboardId, int span, int leaderboardCollection) {
		Long score = best.get(leaderboardId);
		final LeaderboardScore kept = score == null ? null : new LeaderboardScore(score);
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
			@Override
			public LeaderboardScore getScore() {
				return kept;
			}
		});
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW_ALL);
	}

	public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId, int timeSpan) {
		return new Intent(ACTION_SHOW).putExtra(EXTRA_ID, leaderboardId).putExtra(EXTRA_TIME_SPAN, timeSpan);
	}
}
