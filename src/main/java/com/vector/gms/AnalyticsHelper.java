/*
 * Sends Google Analytics screen views and events through one lazily built tracker.
 * getDefaultTracker creates it on first use from the tracking id in the app metadata key
 * VN_GoogleAnalyticsId; synchronized stops concurrent first calls from building two. sendTrackMsg
 * sends the screen view first, then the event, and skips each one whose name is empty.
 */
package com.vector.gms;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vector.VectorNative;
import com.vector.plugin.Utility;

public class AnalyticsHelper {
	private static Tracker mTracker;

	public static synchronized Tracker getDefaultTracker() {
		if( mTracker == null ) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(VectorNative.getActivity());

			String gaTrackingId = Utility.readAppMetaValue(VectorNative.getActivity(), "VN_GoogleAnalyticsId");
			mTracker = analytics.newTracker(gaTrackingId);
		}
		
		return mTracker;
	}
	
	public static void sendTrackMsg(String scName,String catId,String actionId,String labelId,long value) {
		if( scName.length() > 0 ) {
			//屏幕名称的添加，请务必在添加事件Category之前
			getDefaultTracker().setScreenName(scName);
			getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
		}
		
		// Only catId gates the event; action, label and value are sent as given.
		if( catId.length() > 0 ) {
			// 构建事件
			getDefaultTracker().send(new HitBuilders.EventBuilder()
				.setCategory(catId)
				.setAction(actionId)
				.setLabel(labelId)
				.setValue(value)
				.build());
		}
		
	}
	
}
