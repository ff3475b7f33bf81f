/*
 * Logged fields are sorted by key; tid and screen overwrite hit fields of the same name.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for a Google Analytics tracker: instead of sending a hit to the server it logs the
 * hit's fields (tag "Tracker"), with the tracking id and the current screen name.
 */
public class Tracker {
	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> fields = new TreeMap<>(hit);
		fields.put("tid", trackingId);
		if (screenName != null) {
			fields.put("screen", screenName);
		}
		Log.i("Tracker", fields.toString());
	}
}
