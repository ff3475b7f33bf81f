/*
 * Static helpers for an Android app: device and network queries, reading the app's own package
 * data, and a small key-value store in private SharedPreferences. Values in that store go in
 * pairs: the value under its key, and an MD5 tag under key + "_key". The tag hashes a fixed prefix
 * joined with the Wi-Fi MAC address and the value. writePlatConfig writes the pair, and
 * readPlatConfig returns the value only if the tag still matches.
 */
package com.vector.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utility
{
	public static ViewGroup getRootView(Activity context)
	{
		return (ViewGroup) context.getWindow().getDecorView();
	}
	
	public static boolean isGooglePlayEnable(Context context)
	{
		PackageInfo packageInfo = null;
		try {
			// getPackageInfo throws NameNotFoundException when that package is not installed,
			// which leaves packageInfo null and the result false.
			packageInfo = context.getPackageManager().getPackageInfo("com.android.vending", 0);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		return packageInfo != null;
	}
	
	public static String getLanguage()
	{
		return Locale.getDefault().toString();
	}
	
	public static String Md5(String src, String defaultRet)
	{
		StringBuilder sb;
		try
		{
			byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
			sb = new StringBuilder(digest.length * 2);
				for (byte b : digest)
				{
					// toHexString drops leading zeros, so byte 0x0A alone would give "a". The
					// added "0" keeps every byte at two digits and the whole digest at 32
					// characters.
					if ((b & 0xFF) < 0x10)
						sb.append("0");
					sb.append(Integer.toHexString(b & 0xFF));
				}
		}
		catch(NoSuchAlgorithmException e)
		{
			e.printStackTrace();
			return defaultRet;
		}
		catch(UnsupportedEncodingException e)
		{
			e.printStackTrace();
			return defaultRet;
		}
		return sb.toString();
	}
	
	public static String getIemiKey(Context context)
	{
		String ret = "bitch,do not change!!!";
		String mac = getLocalMacAddress(context);
		// Java string concatenation turns a null MAC address into "null", so the key is still
		// built.
		ret += mac;
		return ret;
	}
	
	public static void writePlatConfig(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("vectorNative", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		// For value "5" the tag is the MD5 of prefix + MAC + "5". If MD5 or UTF-8 is unavailable,
		// the sentinel string is stored as the tag instead.
		ed.putString(key + "_key", Md5(getIemiKey(context) + value, "vectorNative_code_error"));
		ed.commit();
	}
	
	public static String readPlatConfig(Context context, String key, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("vectorNative", Context.MODE_PRIVATE);
		String useValue = sp.getString(key, defaultValue);
		String md5Code = sp.getString(key + "_key", "vectorNative_code_error");
		// With no stored entry, useValue is already defaultValue, so both branches return
		// defaultValue. A tag that no longer matches, for instance after the MAC address changes,
		// also falls back to defaultValue.
		if (md5Code.equals(Md5(getIemiKey(context) + useValue, "vectorNative_code_error")))
		{
			return useValue;
		}
		return defaultValue;
	}
	
	public static String getVersionCode(Context context)
	{
		PackageManager pm = context.getPackageManager();
		String versionCode = "";
		try{
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
		// The numeric versionCode is returned as text; if the lookup of the app's own package
		// fails, the result stays "".
		versionCode = pi.versionCode + "";
	}catch(PackageManager.NameNotFoundException e){
		e.printStackTrace();
	}
	return versionCode;
}

	public static boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network gives null and so false; a null context also returns false.
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				return networkInfo.isAvailable();
			}
		}
		return false;
	}
	
	private static String getLocalMacAddress(Context context) {	
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info.getMacAddress();
	}
	
	@SuppressWarnings("unused")
	private static String getIMEI(Context context)
	{
		TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	public static String readAppMetaValue(Context context, String key)
	{
		String result = "";
		try
		{
			ApplicationInfo appInfo =context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
			Bundle metaData = appInfo.metaData;
			// Bundle.getString returns null for a key that is absent from the meta-data, so the
			// result can be null as well as "".
			result = metaData.getString(key);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return result;
	}
}
