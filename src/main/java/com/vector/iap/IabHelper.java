/*
 * startSetup must succeed first: every operation checks mService, and only a successful bind with
 * billing supported leaves it set. queryInventoryAsync and consumeAsync go through async, which
 * claims the single mAsyncOperation slot at once and makes the store call in a main-thread post.
 * launchPurchaseFlow claims the same slot and holds it until endPurchase runs, either on a failure
 * or from handleActivityResult. Results carry the store's codes 0..8 or this class's negative ERR_
 * codes, which getResponseDesc turns into text.
 */
package com.vector.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's in-app billing service (API version 3, in-app products): binds it,
 * reads the owned purchases and product details, starts the store's purchase screen and consumes
 * purchases. A purchase is reported only when its signature verifies against the app's public
 * key. One async operation runs at a time; listeners are called on the main thread (a purchase's
 * within the launch or the activity result).
 */
public class IabHelper {
	/** The store's responses 0..8; the helper's own failures are negative. */
	private static final String[] STORE_RESPONSES = {"OK", "user cancelled", "service unavailable",
			"billing unavailable", "item unavailable", "developer error", "error", "item already owned",
			"item not owned"};
	/**
	 * The codes run on from -101, so getResponseDesc indexes HELPER_RESPONSES with -code - 101; a
	 * new code needs its text at the matching position.
	 */
	public static final int ERR_REMOTE = -101, ERR_BAD_RESPONSE = -102, ERR_VERIFICATION = -103,
			ERR_CANCELLED = -104, ERR_BUSY = -105, ERR_NOT_SET_UP = -106, ERR_SEND_INTENT = -107;
	private static final String[] HELPER_RESPONSES = {"remote call failed", "bad response from the store",
			"signature verification failed", "purchase cancelled", "another operation is running",
			"billing is not set up", "purchase screen did not start"};

	private static final String TAG = "IabHelper";
	private static final int API = 3;
	private static final String INAPP = "inapp";

	private final Context mContext;
	private final String mPublicKey;
	private final Handler mMain = new Handler(Looper.getMainLooper());
	private boolean mDebug;
	private IInAppBillingService mService;
	private ServiceConnection mConnection;
	/** The async operation running, or null. */
	private String mAsyncOperation;
	/**
	 * Request code of the purchase screen now open; handleActivityResult matches results against
	 * it.
	 */
	private int mRequestCode;
	/**
	 * Set only while a purchase screen is open; when it is null, handleActivityResult ignores
	 * every result.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase info, IabResult result);
	}

	private interface Work {
		IabResult run(IInAppBillingService service) throws RemoteException, JSONException;
	}

	/** Takes an async operation's result. */
	private interface Done {
		void accept(IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the application context, so the binding is not tied to the context passed in.
		mContext = context.getApplicationContext();
		mPublicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebug = enable;
	}

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < STORE_RESPONSES.length) {
			return code + ":" + STORE_RESPONSES[code];
		}
		// Maps -101 to 0, -102 to 1 and so on. For example, -103 gives "-103:signature
		// verification failed", while -100 or -200 fall outside the table and read "unknown
		// response".
		int own = -code - 101;
		return code + ":" + (own >= 0 && own < HELPER_RESPONSES.length ? HELPER_RESPONSES[own] : "unknown response");
	}

	/** Binds the store's billing service and reports whether it supports in-app billing v3. */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				mService = IInAppBillingService.Stub.asInterface(binder);
				// Stays 3 when asInterface gives no service, so setup reports billing unavailable.
				int response = 3; // billing unavailable
				try {
					if (mService != null) {
						response = mService.isBillingSupported(API, mContext.getPackageName(), INAPP);
					}
				} catch (RemoteException e) {
					response = ERR_REMOTE;
				}
				// Any non-OK answer unbinds and clears mService, so later operations fail with
				// ERR_NOT_SET_UP.
				if (response != 0) {
					dispose();
				}
				IabResult result = new IabResult(response, "billing setup");
				logd(result.getMessage());
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// When the bind is refused, no connection callback will come. The failure is therefore
		// posted to the listener on the main thread instead of being called during startSetup.
		if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
			mConnection = null;
			mMain.post(new Runnable() {
				@Override
				public void run() {
					listener.onIabSetupFinished(new IabResult(3, "no billing service"));
				}
			});
		}
	}

	public void dispose() {
		// A second call skips unbinding because mConnection is already null.
		if (mConnection != null) {
			mContext.unbindService(mConnection);
		}
		mConnection = null;
		mService = null;
		mPurchaseListener = null;
		mAsyncOperation = null;
	}

	/**
	 * Frees only the single-operation slot; mPurchaseListener stays set, so a matching result
	 * still reaches it later.
	 */
	public void flagEndAsync() {
		mAsyncOperation = null;
	}

	/** Null after marking the helper busy with op; else the failure that keeps op from starting. */
	private IabResult refusal(String op) {
		// Checked first: an unbound helper reports ERR_NOT_SET_UP even when another operation is
		// marked as running.
		if (mService == null) {
			return new IabResult(ERR_NOT_SET_UP, op);
		}
		if (mAsyncOperation != null) {
			return new IabResult(ERR_BUSY, op + " while " + mAsyncOperation + " runs");
		}
		// Claimed synchronously, so a second call made before the posted work runs already finds
		// the helper busy.
		mAsyncOperation = op;
		return null;
	}

	/** Runs work as the async operation op on the main thread and hands its result to done. */
	private void async(final String op, final Work work, final Done done) {
		// A refused operation never touches mAsyncOperation, so it cannot free another operation's
		// slot. Its result is still delivered in a post, like every async result.
		final IabResult refused = refusal(op);
		mMain.post(new Runnable() {
			@Override
			public void run() {
				IabResult result = refused;
				if (result == null) {
					// Read again inside the post, because dispose or a disconnect may have cleared
					// the service since refusal checked it.
					IInAppBillingService service = mService;
					try {
						result = service == null ? new IabResult(ERR_NOT_SET_UP, op) : work.run(service);
					} catch (RemoteException e) {
						result = new IabResult(ERR_REMOTE, op);
					} catch (JSONException e) {
						result = new IabResult(ERR_BAD_RESPONSE, op);
					}
					// Frees the slot before done runs, so a listener can start the next operation,
					// for example a consume right after a query.
					flagEndAsync();
				}
				logd(result.getMessage());
				done.accept(result);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** Gives the verified owned purchases and, when asked, the details of skus. */
	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> skus,
			final QueryInventoryFinishedListener listener) {
		// Created up front, so the listener gets this same object even when the query fails part
		// way, holding whatever was read.
		final Inventory inv = new Inventory();
		async("inventory query", new Work() {
			@Override
			public IabResult run(IInAppBillingService service) throws RemoteException, JSONException {
				IabResult result = queryPurchases(service, inv);
				// Details are fetched only after the owned purchases succeed, and only for a
				// non-empty list.
				if (result.isSuccess() && querySkuDetails && skus != null && !skus.isEmpty()) {
					result = querySkuDetails(service, skus, inv);
				}
				return result;
			}
		}, new Done() {
			@Override
			public void accept(IabResult result) {
				listener.onQueryInventoryFinished(result, inv);
			}
		});
	}

	private IabResult queryPurchases(IInAppBillingService service, Inventory inv) throws RemoteException, JSONException {
		String continuation = null;
		// The store returns owned purchases in pages. Each non-empty continuation token asks for
		// the next page, and an error on any page ends the whole query with that code.
		do {
			Bundle owned = service.getPurchases(API, mContext.getPackageName(), INAPP, continuation);
			int response = response(owned);
			if (response != 0) {
				return new IabResult(response, "owned purchases");
			}
			ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
			// Data and signatures are paired by index, so lists of different length are rejected
			// as a bad response.
			if (data == null || signatures == null || data.size() != signatures.size()) {
				return new IabResult(ERR_BAD_RESPONSE, "owned purchases");
			}
			for (int i = 0; i < data.size(); i++) {
				if (verify(data.get(i), signatures.get(i))) {
					Purchase p = new Purchase(data.get(i));
					// Keyed by SKU, so a later purchase of the same SKU replaces an earlier one.
					inv.mPurchases.put(p.mSku, p);
				} else {
					Log.w(TAG, "owned purchase left out, signature does not verify: " + data.get(i));
				}
			}
			continuation = owned.getString("INAPP_CONTINUATION_TOKEN");
		} while (!TextUtils.isEmpty(continuation));
		return new IabResult(0, "inventory");
	}

	private IabResult querySkuDetails(IInAppBillingService service, List<String> skus, Inventory inv)
			throws RemoteException, JSONException {
		Bundle ask = new Bundle();
		ask.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle answer = service.getSkuDetails(API, mContext.getPackageName(), INAPP, ask);
		int response = response(answer);
		// A store error keeps its own code; an OK answer without a details list becomes
		// ERR_BAD_RESPONSE.
		ArrayList<String> details = response == 0 ? answer.getStringArrayList("DETAILS_LIST") : null;
		if (details == null) {
			return new IabResult(response != 0 ? response : ERR_BAD_RESPONSE, "product details");
		}
		for (String json : details) {
			// A detail without productId throws JSONException, which async turns into
			// ERR_BAD_RESPONSE for the whole query.
			SkuDetails d = new SkuDetails(json);
			inv.mSkuDetails.put(d.mSku, d);
		}
		return new IabResult(0, "inventory with details");
	}

	/**
	 * Asks the store for its purchase screen and starts it for result with requestCode; the result
	 * comes back through handleActivityResult. A refused buy goes straight to the listener, before
	 * this returns.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String payload) {
		String op = "purchase of " + sku;
		IabResult refused = refusal(op);
		if (refused != null) {
			listener.onIabPurchaseFinished(refused, null);
			return;
		}
		IabResult failure;
		try {
			Bundle answer = mService.getBuyIntent(API, mContext.getPackageName(), sku, INAPP, payload);
			int response = response(answer);
			// BUY_INTENT is read only on response 0. An error such as 7 (item already owned) ends
			// the purchase with that code.
			PendingIntent screen = response == 0 ? answer.getParcelable("BUY_INTENT") : null;
			if (screen != null) {
				// Stored before the screen starts so handleActivityResult can match the result;
				// the busy slot stays claimed until then.
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(screen.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
			failure = new IabResult(response != 0 ? response : ERR_BAD_RESPONSE, op);
		} catch (RemoteException e) {
			failure = new IabResult(ERR_REMOTE, op);
		} catch (IntentSender.SendIntentException e) {
			failure = new IabResult(ERR_SEND_INTENT, op);
		}
		// Every failure here frees the slot and calls the listener before launchPurchaseFlow
		// returns.
		endPurchase(listener, failure, null);
	}

	private void endPurchase(OnIabPurchaseFinishedListener listener, IabResult result, Purchase p) {
		flagEndAsync();
		// Cleared before the callback, so a listener may start another purchase and a repeated
		// result is ignored.
		mPurchaseListener = null;
		logd(result.getMessage());
		listener.onIabPurchaseFinished(result, p);
	}

	/** Takes the purchase screen's result; false when it answers another request. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Results for other requests, and repeats after the purchase has ended, return false for
		// the caller to handle.
		if (requestCode != mRequestCode || listener == null) {
			return false;
		}
		int response;
		if (resultCode == Activity.RESULT_CANCELED) {
			endPurchase(listener, new IabResult(ERR_CANCELLED, "purchase"), null);
		} else if (resultCode != Activity.RESULT_OK || data == null) {
			endPurchase(listener, new IabResult(ERR_BAD_RESPONSE, "purchase screen result " + resultCode), null);
		} else if ((response = response(data.getExtras())) != 0) {
			endPurchase(listener, new IabResult(response, "purchase"), null);
		} else {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			Purchase p = null;
			// A signature that fails gives ERR_VERIFICATION and no Purchase. JSON that verifies
			// but lacks productId becomes ERR_BAD_RESPONSE.
			int code = verify(json, signature) ? 0 : ERR_VERIFICATION;
			try {
				p = code == 0 ? new Purchase(json) : null;
			} catch (JSONException e) {
				code = ERR_BAD_RESPONSE;
			}
			endPurchase(listener, new IabResult(code, "purchase"), p);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final String op = "consume of " + purchase.mSku;
		async(op, new Work() {
			@Override
			public IabResult run(IInAppBillingService service) throws RemoteException {
				// The store's response code becomes the result code as it is.
				return new IabResult(service.consumePurchase(API, mContext.getPackageName(), purchase.mToken), op);
			}
		}, new Done() {
			@Override
			public void accept(IabResult result) {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** The store's response code in a bundle; an absent code means OK. */
	private static int response(Bundle b) {
		Object code = b == null ? null : b.get("RESPONSE_CODE");
		// A null bundle and a non-numeric code both give ERR_BAD_RESPONSE; a Long 0, for example,
		// gives 0 through intValue.
		return b == null ? ERR_BAD_RESPONSE : code == null ? 0 : code instanceof Number ? ((Number) code).intValue() : ERR_BAD_RESPONSE;
	}

	/** Whether signature is the SHA1withRSA signature of data under the app's public key. */
	private boolean verify(String data, String signature) {
		if (data == null || signature == null) {
			return false;
		}
		try {
			Signature check = Signature.getInstance("SHA1withRSA");
			// The key is decoded on every call. A malformed base64 key throws
			// IllegalArgumentException and counts as not verified.
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(mPublicKey, Base64.DEFAULT))));
			// The signature covers the UTF-8 bytes of the JSON exactly as the store sent it, so
			// the data must not be reformatted before the check.
			check.update(data.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
			Log.w(TAG, "signature check failed: " + e);
			return false;
		}
	}

	private void logd(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}
}
