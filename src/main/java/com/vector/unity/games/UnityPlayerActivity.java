/*
 * Passes each lifecycle step of the activity on to VectorNative. Messages travel both ways: the
 * engine calls _invokePlat, and VectorNative answers through the callback installed in onCreate.
 */
package com.vector.unity.games;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.vector.VectorNative;
import com.vector.plugin.VectorNativeUnityCallBack;
import com.vector.plugin.VectorNativeUnityHelper;

/**
 * Hosts the Unity player and connects VectorNative to it.
 */
public class UnityPlayerActivity extends Activity {
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
		// Installed before initNative, so anything VectorNative sends from then on reaches the
		// engine. Each message arrives at the VectorNative object's invokePlatCallback as
		// "code,msg"; for example, 125 and "incoming" give "125,incoming".
		VectorNativeUnityHelper.callBack = new VectorNativeUnityCallBack() {
			@Override
			public void invokeGame(int code, String msg) {
				UnityPlayer.UnitySendMessage("VectorNative", "invokePlatCallback", String.format("%d,%s", code, msg));
			}
		};
		VectorNative.initNative(this, null);
	}

	/**
	 * Entry point for the engine's requests; the string VectorNative returns goes straight back to
	 * the caller.
	 */
	public String _invokePlat(int code, String msg) {
		return VectorNative.invokePlat(code, msg);
	}

	@Override
	protected void onStart() {
		super.onStart();
		VectorNative.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VectorNative.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VectorNative.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		VectorNative.onStop();
	}

	@Override
	protected void onDestroy() {
		// VectorNative hears of destruction before super.onDestroy, the reverse of the other
		// steps, which call super first.
		VectorNative.onDestroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VectorNative.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		VectorNative.onWindowFocusChanged(hasFocus);
	}
}
