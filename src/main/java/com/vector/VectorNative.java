/*
 * A static bridge between the game engine and Android services. initNative must run first: it
 * stores the activity and optional GL view in static fields that the other methods use, and picks
 * a clipboard manager. The lifecycle hooks forward to GmsHelper and to the purchase helper.
 * invokePlat turns a numeric action code and a string payload, often JSON, into a platform call
 * and returns a string. invokeGameInMainLooper sends results back to the game through a registered
 * Unity callback or the native method.
 */
package com.vector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Build;

import com.vector.gms.GmsHelper;
import com.vector.iap.CustomIapHelper;
import com.vector.plugin.BasePlatform;
import com.vector.plugin.Utility;
import com.vector.plugin.VectorNativeUnityHelper;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class VectorNative {
	private static Activity mActivity;
	private static GLSurfaceView mGlView;
	private static CustomIapHelper customIapHelper;
	private static ClipboardManager currentCM = null;
	private static android.text.ClipboardManager legacyCM = null;

	public static void initNative(Activity activity, GLSurfaceView glView) {
		mActivity = activity;
		mGlView = glView;

		// On Honeycomb and later the content clipboard is fetched, otherwise the legacy text
		// clipboard. getText checks currentCM first, so this choice decides which path it reads.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && currentCM == null) {
			currentCM = (ClipboardManager) mActivity
			.getSystemService(Context.CLIPBOARD_SERVICE);
		} else if (legacyCM == null) {
			legacyCM = (android.text.ClipboardManager) mActivity
			.getSystemService(Context.CLIPBOARD_SERVICE);
		}
	}

	public static Activity getActivity() {
		return mActivity;
	}

	public static void onStart() {
		GmsHelper.onStart(mActivity);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
		GmsHelper.onStop();
	}

	public static void onDestroy() {
		// customIapHelper exists only after action 100, so sessions that never set up purchases
		// skip this step.
		if(customIapHelper != null){
			customIapHelper.onDestroy();
		}
	}

	public static void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// The purchase helper sees the result first. GmsHelper then receives every result too,
		// whatever the requestCode.
		if(customIapHelper != null){
			customIapHelper.onActivityResult(requestCode, resultCode, data);
		}
		GmsHelper.onActivityResult(requestCode, resultCode, data);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
	}

	@SuppressLint("NewApi")
	public static String getText() {
		// An empty clipboard can make getPrimaryClip or getText return null. The
		// NullPointerException is caught, so the caller gets "" instead of a crash.
		String string = "";
		if (currentCM != null) {
			try {
				string = currentCM.getPrimaryClip().getItemAt(0).getText()
				.toString();
			} catch (final NullPointerException e) {
			}
		} else {
			try {
				string = legacyCM.getText().toString();
			} catch (final NullPointerException e) {
			}
		}
		return string;
	}

	/**
	 * Handled actions that break return "VectorNative". Query actions return their data, and
	 * unknown codes return "". A JSON payload that fails to parse is only printed, so the caller
	 * still gets "VectorNative". Action 116 expects a decimal integer in msg for Integer.parseInt.
	 */
	public static String invokePlat(int action, String msg) {
		switch (action) {
		case 100:
			// The helper is created once and reused. Each call to 100 replaces the unconsume list
			// and initializes again, so "a|b" becomes ["a","b"].
			if(customIapHelper == null){
				customIapHelper = new CustomIapHelper();
			}
			customIapHelper.SetUnconsumeList(msg.split("\\|"));
			customIapHelper.InitIap(mActivity);
			break;
		case 101:
			return Utility.readAppMetaValue(mActivity, msg);
		case 102:
			try {
				JSONObject jobj = new JSONObject(msg);
				// The expected payload looks like {"score":1200,"category":"lb1"}, and the
				// category is used as the leaderboard id.
				long score = jobj.getLong("score");
				String leaderboardId = jobj.getString("category");
				GmsHelper.updateScore(score, leaderboardId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 103:
			try {
				JSONObject jobj = new JSONObject(msg);
				// The achievement id is read from the key spelled "indentifier", so the game must
				// send exactly that key.
				String achievementId = jobj.getString("indentifier");
				GmsHelper.updateArchive(achievementId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 104:
			BasePlatform.moreGame(mActivity);
			break;
		case 105:
			try {
				JSONObject jobj = new JSONObject(msg);
				int timeScope = jobj.getInt("timeScope");
				String leaderboardId = jobj.getString("category");
				GmsHelper.gotoRank(mActivity, leaderboardId, timeScope);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 106:
			// "true" in any letter case shows a Yes/No dialog first. Any other value opens the
			// rating page at once with the VN_ShareLink meta value.
			if(msg.equalsIgnoreCase("true")){
				AlertDialog.Builder normalDialog = 
						new AlertDialog.Builder(mActivity);
				normalDialog.setTitle("Rate Us");
				normalDialog.setMessage("Give us some encouragement?Thank you!");
				normalDialog.setPositiveButton("Yes", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							BasePlatform.rate(mActivity, Utility.readAppMetaValue(mActivity, "VN_ShareLink"));
						}
					});
				normalDialog.setNegativeButton("No", 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
				normalDialog.show();
			}else{
				BasePlatform.rate(mActivity, Utility.readAppMetaValue(mActivity, "VN_ShareLink"));
			}
			break;
		case 107:		
		case 108:	
			try {
				JSONObject jobj = new JSONObject(msg);
				String text = jobj.getString("text");
				String imgPath = jobj.getString("imgPath");
				// Actions 107 and 108 share the same text/imgPath parsing, and the action code
				// then picks the general share or twShare.
				if(107 == action){
					BasePlatform.share(mActivity, text, imgPath);
				}else if(108 == action){
					BasePlatform.twShare(mActivity, text, imgPath);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 109:
			BasePlatform.fbLike(mActivity, Utility.readAppMetaValue(mActivity, "VN_META_FBLIKE"));
			break;
		case 110:
			BasePlatform.twFollow(mActivity, Utility.readAppMetaValue(mActivity, "VN_META_TWFOLLOW"));
			break;
		case 111:
			return Utility.getIemiKey(mActivity);
		case 112:
			// Purchases and restore are ignored until action 100 has created the helper, yet they
			// still return "VectorNative".
			if(customIapHelper != null){
				customIapHelper.buy(mActivity, msg);
			}
			break;
		case 113:
			if(customIapHelper != null){
				customIapHelper.restore();
			}
			break;
		case 114:
			// Action 114 stores the "vn_noads" flag as "true". Action 115 reads it back, with
			// "false" when it was never written.
			Utility.writePlatConfig(mActivity,"vn_noads","true");
			return "";
		case 115:
			return Utility.readPlatConfig(mActivity,"vn_noads","false");
		case 116:
			BasePlatform.Vibrate(mActivity, Integer.parseInt(msg));
			break;
		case 117:
			return getText();
		case 118:
			return Utility.readAppMetaValue(mActivity, "VN_ShareLink");
		case 119:
			return Utility.getLanguage();
		case 121:
			GmsHelper.gotoAchievement(mActivity);
			break;
		case 122:
			try {
				JSONObject jobj = new JSONObject(msg);
				String address = jobj.getString("address");
				String title = jobj.getString("title");
				String body = jobj.getString("body");
				BasePlatform.mailUS(mActivity, address, title, body);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 123:
			try {
				JSONObject jobj = new JSONObject(msg);
				String key = jobj.getString("key");
				String content = jobj.getString("content");
				int delayTim = jobj.getInt("delayTim");
				int badgeNum = jobj.getInt("badgeNum");
				BasePlatform.scheduleNewNotification(mActivity, key, content, delayTim, badgeNum);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case 124:
			BasePlatform.removeSingleNotification(mActivity, msg);
			break;
		case 125:
			BasePlatform.registerPhoneCall(mActivity);
			break;
		case 126:
			BasePlatform.unregisterPhoneCall(mActivity);
			break;
		case 127:		
			// Action 127 always answers "false".
			return "false";
		case 128:
			GmsHelper.initGms(mActivity);		
			break;
		case 129:
			BasePlatform.otherGame(mActivity,msg);
			break;
		default:
			return "";
	}
	return "VectorNative";
	}

	// Posts to the GL thread when a view is set, otherwise to the UI thread
	static void invokeGame(Runnable task) {
		// A null task is dropped in both branches, and when the view is null the activity's UI
		// thread runs the task.
		if (mGlView == null) {
			if (task != null) {
				mActivity.runOnUiThread(task);
			}
		} else {
			if (task != null) {
				mGlView.queueEvent(task);
			}
		}
	}

	public static void invokeGameInMainLooper(final int action, final String msg) {
		invokeGame(new Runnable() {
			public void run() {
				// A registered Unity callback takes priority. nativeInvokeGame is used only when
				// none is set, on the thread that invokeGame chose.
				if(VectorNativeUnityHelper.callBack != null){
					VectorNativeUnityHelper.callBack.invokeGame(action, msg);
				}else{
					nativeInvokeGame(action ,msg);
				}
			}
		});
	}

	public static native String nativeInvokeGame(int action, String msg);
}
