/*
 * Unlocks ignore the client and are kept sorted and free of duplicates for the screen intent.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Stand-in for the Play Games achievement service: keeps the player's unlocked achievements and
 * gives the achievements screen as an Intent listing them.
 */
public class Achievements {
	public static final String ACTION_SHOW = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
	public static final String EXTRA_UNLOCKED = "unlocked";

	private final TreeSet<String> unlocked = new TreeSet<>();

	public synchronized void unlock(GoogleApiClient client, String id) {
		unlocked.add(id);
	}

	public synchronized Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent(ACTION_SHOW).putStringArrayListExtra(EXTRA_UNLOCKED, new ArrayList<>(unlocked));
	}
}
