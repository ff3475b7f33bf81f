/*
 * Wraps one GoogleApiClient, and sign-in follows its connection state. setup must run before the
 * other calls, because most of them use the client without a null check. A failed connection that
 * offers a resolution opens the sign-in screen under RC_RESOLVE and sets mResolving. While
 * mResolving is set, onStart does not connect; onActivityResult clears it. A success clears the
 * stored failure and records any invitation id. A failure stores a SignInFailureReason before the
 * listener hears of it.
 */
package com.vector.gms;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Keeps one Play Games client signed in along the activity's life: connects on start,
 * disconnects on stop, runs the sign-in screen a failed connection offers and tells the listener
 * how sign-in ended.
 */
public class GameHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/** Told once a sign-in attempt has ended. */
	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Why sign-in failed: the service's error code and, when the sign-in screen ran, its result. */
	public static class SignInFailureReason {
		/**
		 * Marks a failure where no sign-in screen ran, so there is no activity result; only
		 * onConnectionFailed uses it.
		 */
		public static final int NO_ACTIVITY_RESULT_CODE = -100;

		private final int serviceErrorCode;
		private final int activityResultCode;

		public SignInFailureReason(int serviceErrorCode, int activityResultCode) {
			this.serviceErrorCode = serviceErrorCode;
			this.activityResultCode = activityResultCode;
		}

		@Override
		public String toString() {
			return "SignInFailureReason(serviceErrorCode=" + serviceErrorCode + ", activityResultCode=" + activityResultCode + ")";
		}
	}

	private static final String TAG = "GameHelper";
	/** Request code of the sign-in screen that a failed connection offers. */
	static final int RC_RESOLVE = 9001;
	/** Key of the invitation a connection hint may carry. */
	private static final String EXTRA_INVITATION = "invitation";

	private Activity mActivity;
	private final int mRequestedClients;
	private boolean mDebugLog = false;
	private GameHelperListener mListener;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * The last failed connection. onActivityResult reads its error code, and it is always set
	 * before mResolving becomes true.
	 */
	private ConnectionResult mConnectionResult;
	/**
	 * True while the sign-in screen is open. It blocks onStart's connect and a second resolution,
	 * and lets onActivityResult accept RC_RESOLVE results.
	 */
	private boolean mResolving = false;
	/**
	 * Null until a sign-in fails; a user-started sign-in or a successful connection clears it
	 * again.
	 */
	private SignInFailureReason mSignInFailureReason;
	private String mInvitationId;

	public GameHelper(Activity activity, int clients) {
		mActivity = activity;
		mRequestedClients = clients;
	}

	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	private void debugLog(String message) {
		if (mDebugLog) {
			Log.d(TAG, message);
		}
	}

	/** Builds the games client, with this helper taking its connection callbacks. */
	public void setup(GameHelperListener listener) {
		mListener = listener;
		debugLog("setup, clients " + mRequestedClients);
		// This object is both the connection listener and the failure listener, so all three
		// callbacks below land here.
		mGoogleApiClient = new GoogleApiClient.Builder(mActivity, this, this).build();
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient != null && mGoogleApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		debugLog("beginUserInitiatedSignIn");
		mSignInFailureReason = null;
		// Connects only when not already connected; an already signed-in client leaves the
		// listener uncalled.
		if (!mGoogleApiClient.isConnected()) {
			mGoogleApiClient.connect();
		}
	}

	public void signOut() {
		debugLog("signOut");
		mGoogleApiClient.disconnect();
	}

	public Dialog makeSimpleDialog(String text) {
		return new AlertDialog.Builder(mActivity).setMessage(text).setNeutralButton(android.R.string.ok, null).create();
	}

	public Dialog makeSimpleDialog(String title, String text) {
		return new AlertDialog.Builder(mActivity).setTitle(title).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
	}

	/** Connects, unless the sign-in screen is still open. */
	public void onStart(Activity activity) {
		// Replaced on each start so that the sign-in screen launches from the current activity.
		mActivity = activity;
		// Skipped while the sign-in screen is open, so its result, not a fresh connect, decides
		// the next step.
		if (mGoogleApiClient != null && !mResolving) {
			mGoogleApiClient.connect();
		}
	}

	public void onStop() {
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
	}

	/** Takes the sign-in screen's result: OK connects again, anything else fails sign-in. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Ignores other request codes and any result that arrives when no resolution was started.
		if (requestCode != RC_RESOLVE || !mResolving) {
			return;
		}
		mResolving = false;
		debugLog("sign-in screen result " + resultCode);
		if (resultCode == Activity.RESULT_OK) {
			mGoogleApiClient.connect();
		} else {
			// Any non-OK result, such as RESULT_CANCELED (0), fails with the earlier connection's
			// error code paired with that result code.
			signInFailed(new SignInFailureReason(mConnectionResult.getErrorCode(), resultCode));
		}
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public void reconnectClient() {
		mGoogleApiClient.disconnect();
		mGoogleApiClient.connect();
	}

	public boolean hasSignInError() {
		return mSignInFailureReason != null;
	}

	public SignInFailureReason getSignInError() {
		return mSignInFailureReason;
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		debugLog("signed in");
		mSignInFailureReason = null;
		// A null hint, or one without the invitation key, leaves the id null.
		mInvitationId = connectionHint == null ? null : connectionHint.getString(EXTRA_INVITATION);
		mListener.onSignInSucceeded();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		debugLog("connection suspended, " + cause);
		// Reconnects at once; the listener hears only how the new attempt ends.
		mGoogleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		mConnectionResult = result;
		// Only one resolution runs at a time: a failure that arrives while the screen is open goes
		// straight to signInFailed.
		if (result.hasResolution() && !mResolving) {
			try {
				// Set before the screen starts; if the screen cannot launch it is reset, and the
				// code falls through to the failure below.
				mResolving = true;
				result.startResolutionForResult(mActivity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				mResolving = false;
				Log.w(TAG, "sign-in screen could not start", e);
			}
		}
		// Reached when there is no resolution, one is already running, or the screen could not
		// start.
		signInFailed(new SignInFailureReason(result.getErrorCode(), SignInFailureReason.NO_ACTIVITY_RESULT_CODE));
	}

	private void signInFailed(SignInFailureReason reason) {
		mSignInFailureReason = reason;
		Log.w(TAG, "sign-in failed: " + reason);
		mListener.onSignInFailed();
	}
}
