/*
 * build returns a copy, so one builder can make several invites.
 */
package com.google.android.gms.appinvite;

import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google's app invites: builds the Intent of the invite screen, carrying the title,
 * message and deep link set on it.
 */
public class AppInviteInvitation {
	public static final String ACTION_INVITE = "com.google.android.gms.appinvite.ACTION_APP_INVITE";

	public static class IntentBuilder {
		private final Intent intent = new Intent(ACTION_INVITE);

		public IntentBuilder(CharSequence title) {
			intent.putExtra("title", title);
		}

		public IntentBuilder setMessage(CharSequence message) {
			intent.putExtra("message", message);
			return this;
		}

		public IntentBuilder setDeepLink(Uri deepLink) {
			intent.putExtra("deepLink", deepLink);
			return this;
		}

		public Intent build() {
			return new Intent(intent);
		}
	}
}
