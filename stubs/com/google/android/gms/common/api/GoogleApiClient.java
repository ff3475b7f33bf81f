/*
 * connect is ignored while connected or while an answer is pending. disconnect cancels a pending
 * answer and never calls onConnectionSuspended. The chooser offers only "com.google" accounts, and
 * a success passes a null hint.
 */
package com.google.android.gms.common.api;

import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for the Google Play services sign-in client. Connecting signs in when the device holds
 * a "com.google" account; otherwise it fails with the account chooser as the resolution. The
 * answer is posted to the main looper.
 */
public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context context;
		private final ConnectionCallbacks callbacks;
		private final OnConnectionFailedListener failedListener;

		public Builder(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Builder builder;
	private Runnable pending;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		this.builder = builder;
	}

	public void connect() {
		if (connected || pending != null) {
			return;
		}
		pending = new Runnable() {
			@Override
			public void run() {
				pending = null;
				Context context = builder.context;
				if (AccountManager.get(context).getAccountsByType("com.google").length > 0) {
					connected = true;
					builder.callbacks.onConnected(null);
				} else {
					Intent chooser = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
					builder.failedListener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_IMMUTABLE)));
				}
			}
		};
		handler.post(pending);
	}

	public void disconnect() {
		if (pending != null) {
			handler.removeCallbacks(pending);
			pending = null;
		}
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}
}
