/*
 * Static helpers the game calls for platform features: store pages, sharing through a chooser or
 * to Twitter and Facebook, vibration, e-mail, local notifications, call state and music checks. A
 * share path that starts with "assets" is first copied out of the APK into share.png under a
 * folder on external storage, so the share intent can point at a file URI. getCutScreenPath hands
 * out that same file path. Notifications are scheduled with AlarmManager and delivered to
 * NotificationReceiver, keyed by a data URI so a name can be replaced or cancelled. Phone call
 * state changes go back to the game through VectorNative with code 125.
 */
package com.vector.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.vector.VectorNative;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@SuppressLint("NewApi")
public class BasePlatform {

	/**
	 * Single folder used by the screenshot path and both share methods. They all write or read the
	 * one file share.png here, so each new share overwrites the previous image.
	 */
	private static String sdcardSharePath = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/share/";

	/**
	 * Deletes any old share.png and makes sure the folder exists, then returns the path for the
	 * caller to write to. The file itself is not created here.
	 */
	public static String getCutScreenPath() {
		File file = new File(sdcardSharePath, "share.png");
		if (file.exists()) {
			file.delete();
		}

		new File(sdcardSharePath).mkdirs();
		return (sdcardSharePath + "share.png");
	}

	/**
	 * When the Play Store app is installed, the intent is pinned to its launch component so the
	 * link opens there; otherwise any handler of the URL is used. Any failure is printed and
	 * ignored.
	 */
	public static void rate(Activity activity, String urlLink) {
		try {
			Uri uri = Uri.parse(urlLink);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (isGooglePlayEnable(activity)) {
				intent.setComponent(activity.getPackageManager()
						.getLaunchIntentForPackage("com.android.vending")
						.getComponent());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void moreGame(Activity activity) {
		try {
			Uri uri = Uri
					.parse("https://play.google.com/store/apps/developer?id=ExampleStudio");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (isGooglePlayEnable(activity)) {
				intent.setComponent(activity.getPackageManager()
						.getLaunchIntentForPackage("com.android.vending")
						.getComponent());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the store details URL from packageId and uses the same Play Store routing as rate.
	 */
	public static void otherGame(Activity activity, String packageId) {
		try {
			Uri uri = Uri.parse(String.format(
					"https://play.google.com/store/apps/details?id=%s",
					packageId));
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			if (isGooglePlayEnable(activity)) {
				intent.setComponent(activity.getPackageManager()
						.getLaunchIntentForPackage("com.android.vending")
						.getComponent());
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Presence is checked only by looking up the package. A missing package throws
	 * NameNotFoundException, which leaves packageInfo null and returns false.
	 */
	public static boolean isGooglePlayEnable(Context context) {

		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(
					"com.android.vending", 0);
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
		return packageInfo != null;
	}

	public static void share(Activity activity, String text,
			String imgPath) {
		shareInternal(activity, text, imgPath);
	}

	private static void shareInternal(Context context, String text,
			String imageUri) {

		Uri imgUri = null;
		// Values that do not start with "assets" are taken as absolute file paths. If the copy
		// fails, imgUri is reset so the share falls back to text only.
		if (!TextUtils.isEmpty(imageUri)) {
			try {
				if (imageUri.startsWith("assets")) {
					File outFile = new File(sdcardSharePath, "share.png");
					if (outFile.exists()) {
						outFile.delete();
					}
					new File(sdcardSharePath).mkdirs();

					// substring(7) drops the first seven characters, so "assets/img/a.png" opens
					// "img/a.png" from the APK assets.
					InputStream input = context.getAssets().open(
							imageUri.substring(7));
					try {
						OutputStream out = new FileOutputStream(outFile);
						try {
							byte[] buffer = new byte[1024];
							while (true) {
								int read = input.read(buffer);
								if (read == -1) {
									break;
								}
								out.write(buffer, 0, read);
							}
							out.flush();
						} finally {
							out.close();
						}
					} finally {
						input.close();
					}
					imgUri = Uri.parse("file://" + sdcardSharePath
							+ "share.png");
				} else {
					imgUri = Uri.parse("file://" + imageUri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				imgUri = null;
			}
		}

		Intent localIntent = new Intent(Intent.ACTION_SEND);
		if (imgUri != null) {
			localIntent.setType("image/*");
			localIntent.putExtra(Intent.EXTRA_STREAM, imgUri);
		} else {
			localIntent.setType("text/plain");
		}

		if (text != null) {
			localIntent.putExtra(Intent.EXTRA_TEXT, text);
		}

		try {

			context.startActivity(Intent.createChooser(localIntent,
					"Share Funny Game via"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers a Twitter app activity when one resolves the URL; with several matches, the last one
	 * listed wins, and with none the system picks the handler. Nothing is caught, so a URL that no
	 * app handles throws to the caller.
	 */
	public static void twFollow(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		List<ResolveInfo> resolvedInfoList = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.twitter.android")) {
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
			}
		}
		context.startActivity(intent);
	}

	/**
	 * Prepares the image the way shareInternal does, then adds the VN_ShareLink metadata value as
	 * a link. It tries a Twitter app first and falls back to a web tweet page, which carries only
	 * text and link.
	 */
	public static void twShare(Context context, String text, String imageUri) {
		Uri imgUri = null;
		if (!TextUtils.isEmpty(imageUri)) {
			try {
				if (imageUri.startsWith("assets")) {
					File outFile = new File(sdcardSharePath, "share.png");
					if (outFile.exists()) {
						outFile.delete();
					}
					new File(sdcardSharePath).mkdirs();

					InputStream input = context.getAssets().open(
							imageUri.substring(7));
					try {
						OutputStream out = new FileOutputStream(outFile);
						try {
							byte[] buffer = new byte[1024];
							while (true) {
								int read = input.read(buffer);
								if (read == -1) {
									break;
								}
								out.write(buffer, 0, read);
							}
							out.flush();
						} finally {
							out.close();
						}
					} finally {
						input.close();
					}
					imgUri = Uri.parse("file://" + sdcardSharePath
							+ "share.png");
				} else {
					imgUri = Uri.parse("file://" + imageUri);
				}
			} catch (Exception e) {
				e.printStackTrace();
				imgUri = null;
			}
		}
		try {
			// If the metadata value does not parse as a URL, new URL throws and the catch skips
			// sharing entirely.
			URL marketUrl = new URL(Utility.readAppMetaValue(context,
					"VN_ShareLink"));
			Intent intent = createTwitterIntent(context, text, imgUri,
					marketUrl);
			if (intent == null) {
				intent = createWebIntent(text, imgUri, marketUrl);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins text and link with one space, so "Hi" and link L give "Hi L"; either part alone is
	 * used without the space. Returns null when no Twitter app handles the intent, which makes
	 * twShare use the web intent.
	 */
	private static Intent createTwitterIntent(Context context, String text,
			Uri imageUri, URL url) {

		Intent intent = new Intent(Intent.ACTION_SEND);

		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(text)) {
			builder.append(text);
		}
		if (url != null) {
			if (builder.length() > 0) {
				builder.append(" ");
			}
			builder.append(url.toString());
		}

		intent.putExtra(Intent.EXTRA_TEXT, builder.toString());

		intent.setType("text/plain");

		if (imageUri != null) {
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			// Set after the text type so that an image overrides it.
			intent.setType("image/jpeg");
		}

		// configure to only call on Twitter (excludes SMS, Facebook, Gmail...)
		List<ResolveInfo> resolvedInfoList = context.getPackageManager()
				.queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo resolveInfo : resolvedInfoList) {
			if (resolveInfo.activityInfo.packageName
					.startsWith("com.twitter.android")) {
				intent.setClassName(resolveInfo.activityInfo.packageName,
						resolveInfo.activityInfo.name);
				return intent;
			}
		}

		return null;
	}

	public static void fbLike(Activity activity, String uriStr) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriStr));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	public static void fbShare(Context context, String text, String imgPath) {
		internalShareTarget(context, "facebook", imgPath, text);
	}

	public static void Vibrate(final Context context, long milliseconds) {
		Vibrator vib = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}

	/**
	 * Builds one ACTION_SEND intent for each image-sharing activity whose package or class name,
	 * in lower case, contains appName, such as "facebook". The first becomes the chooser's main
	 * intent and the rest become initial intents. If none match, remove(0) throws and the catch
	 * ends the call with nothing shown.
	 */
	private static void internalShareTarget(Context context, String appName,
			String imgPath, String text) {
		try {
			final List<Intent> targetedShareIntents = new ArrayList<Intent>();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			final List<ResolveInfo> resInfo = context.getPackageManager()
					.queryIntentActivities(share, 0);
			if (!resInfo.isEmpty()) {
				for (ResolveInfo info : resInfo) {
					Intent targetedShare = new Intent(
							Intent.ACTION_SEND);
					targetedShare.setType("image/jpeg");
					if (info.activityInfo.packageName.toLowerCase().contains(
							appName)
							|| info.activityInfo.name.toLowerCase().contains(
									appName)) {
						targetedShare.setPackage(info.activityInfo.packageName);
						targetedShare.putExtra(Intent.EXTRA_SUBJECT, text);
						targetedShare.putExtra(Intent.EXTRA_TEXT, text);
						targetedShare.putExtra(Intent.EXTRA_STREAM,
								Uri.fromFile(new File(imgPath)));
						targetedShareIntents.add(targetedShare);
					}
				}
				Intent chooserIntent = Intent.createChooser(
						targetedShareIntents.remove(0), "Select app to Share");
				chooserIntent
						.putExtra(
								Intent.EXTRA_INITIAL_INTENTS,
								targetedShareIntents
										.toArray(new Parcelable[] {}));
				context.startActivity(chooserIntent);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both values are URL-encoded so that spaces or & in the text keep the query string intact. A
	 * null text becomes empty.
	 */
	private static Intent createWebIntent(String text, Uri imageUri, URL url) {
		String s = url != null ? url.toString() : "";
		final String tweetUrl = String
				.format("https://twitter.com/intent/tweet?text=%s&url=%s",
						urlEncode(text), urlEncode(s));
		return new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
	}

	/**
	 * A null input gives an empty string rather than an exception.
	 */
	private static String urlEncode(String s) {
		try {
			return s == null ? "" : URLEncoder.encode(s, "UTF8");
		} catch (UnsupportedEncodingException unlikely) {
			throw new RuntimeException(unlikely.getMessage(), unlikely);
		}
	}

	/**
	 * Returns the label the system shows for this app; NotificationReceiver uses it as the
	 * notification title.
	 */
	public static String getApplicationName(Context context) {
		PackageManager pm = null;
		ApplicationInfo ai = null;
		try {
			pm = context.getPackageManager();
			ai = pm.getApplicationInfo(context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
		}
		return (String) pm.getApplicationLabel(ai);
	}

	public static void scheduleNewNotification(Context context,
			String targetNotification, String content, int delayTim, int badgeNum) {
		// 已经存在已下数据时要主动失效
		removeSingleNotification(context, targetNotification);
		Intent intent = new Intent(context, NotificationReceiver.class);
		// The parsed name is set as the intent's data, so alarms with different names get distinct
		// PendingIntents even though all use request code 0. Extras take no part in that match,
		// and FLAG_UPDATE_CURRENT puts the new content into an existing match.
		intent.setData(Uri.parse(targetNotification));
		intent.putExtra("content", content);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar calendar = Calendar.getInstance();
		// delayTim counts seconds from now on the wall clock, so 3600 fires one hour later and
		// wakes the device.
		calendar.add(Calendar.SECOND, delayTim);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
				pendingIntent);
		System.out.println("_invokeNative,notifica : send");

	}

	public static void removeSingleNotification(Context context,
			String targetNotifName) {
		// Rebuilds the same intent shape as scheduleNewNotification, so the PendingIntent matches
		// the scheduled one and cancel removes it. A name that was never scheduled cancels
		// nothing.
		Intent intent = new Intent(context, NotificationReceiver.class);
		intent.setData(Uri.parse(targetNotifName));
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		System.out.println("_invokeNative,notifica : cancel");
	}

	/**
	 * Returns "version,model,release". If the package lookup fails, the version part is empty and
	 * the result starts with a comma.
	 */
	public static String getMailSubject(Activity activity) {
		String build = "";

		try {
			PackageManager pm = activity.getApplicationContext()
					.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getApplicationContext()
					.getPackageName(), 0);
			build = pi.versionName;
		} catch (Exception e) {

		}

		return build + "," + Build.MODEL + "," + Build.VERSION.RELEASE;
	}

	/**
	 * The mailto scheme limits handlers to e-mail apps. Nothing is caught, so a device without
	 * such an app throws to the caller.
	 */
	public static void mailUS(Activity activity, String address, String title,
			String body) {
		Intent data = new Intent(Intent.ACTION_SENDTO);
		data.setData(Uri.parse("mailto:" + address));
		data.putExtra(Intent.EXTRA_SUBJECT, title);
		data.putExtra(Intent.EXTRA_TEXT, body);
		activity.startActivity(data);
	}

	public static void registerPhoneCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public static void unregisterPhoneCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * Static listener, so register and unregister refer to the same object. Idle, off-hook and
	 * ringing are sent to the game with code 125 as "disconnected", "connected" and "incoming";
	 * other states are ignored.
	 */
	static PhoneStateListener phoneCallListener = new PhoneStateListener() {

		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				VectorNative.invokeGameInMainLooper(125,
						"disconnected");
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				VectorNative.invokeGameInMainLooper(125,
						"connected");
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				VectorNative.invokeGameInMainLooper(125,
						"incoming");
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	};

	/**
	 * Reports whether any music is playing on the device, which includes this app's own audio.
	 */
	public static boolean isOtherMusic(Context context) {

		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		return audioManager.isMusicActive();
	}
}
