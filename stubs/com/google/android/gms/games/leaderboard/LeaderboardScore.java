/*
 * Holds only the raw score.
 */
package com.google.android.gms.games.leaderboard;

/**
 * Stand-in for one player's score on a Play Games leaderboard.
 */
public class LeaderboardScore {
	private final long rawScore;

	public LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}
}
