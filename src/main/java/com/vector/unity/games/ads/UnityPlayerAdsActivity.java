/*
 * Unity activity that wires an ad library into the game. onCreate routes the library's callbacks
 * to Unity, initialises the library with an inline JSON configuration and makes two start-up
 * calls. Each lifecycle override forwards the matching event to VectorAds.
 */
package com.vector.unity.games.ads;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.vector.ads.VectorAds;
import com.vector.ads.plugin.VectorAdsUnityCallBack;
import com.vector.ads.plugin.VectorAdsUnityHelper;
import com.vector.unity.games.UnityPlayerActivity;

public class UnityPlayerAdsActivity extends UnityPlayerActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The callback is assigned before any VectorAds call in this method, so callbacks raised
		// by those calls find a handler. The message is "flag,arg": flag 5 with arg "ok" gives
		// "5,ok", and a null arg prints as "null".
		VectorAdsUnityHelper.callBack = new VectorAdsUnityCallBack() {
			@Override
			public void invokeGame(int flag ,String arg) {
				String callbackFormat = String.format("%d,%s", flag, arg);
				Log.d("vector ads invokegame",callbackFormat);
				UnityPlayer.UnitySendMessage("VectorAds", "invokeAdsCallback", callbackFormat);
			}
			
		};
		String adsConfig = "{\"swt\":{\"kp\":1,\"clsver\":[\"\"],\"re\":180},\"am\":{\"kp\":1,\"appId\":\"ca-app-pub-0000000000000000~0000000000\",\"ids\":[\"ca-app-pub-0000000000000000/0000000001\",\"ca-app-pub-0000000000000000/0000000002\",\"ca-app-pub-0000000000000000/0000000003\"],\"bawt\":10,\"ngswt\":10,\"avwt\":5},\"fa\":{\"kp\":0,\"ids\":[\"\",\"\"],\"bawt\":0,\"ngswt\":0,\"avwt\":0},\"ua\":{\"kp\":0,\"ids\":[\"\"],\"bawt\":0,\"ngswt\":0,\"avwt\":-1},\"vg\":{\"kp\":0,\"ids\":[\"VUNGLE_APP_ID\",\"VUNGLE_PLACEMENT_ID\"],\"bawt\":0,\"ngswt\":0,\"avwt\":5}}";
		VectorAds.initAds(this,adsConfig,null);
		VectorAds.invokeAds(103, "1.0");
		VectorAds.invokeAds(102, "");
	}
	
	/**
	 * Logs the request and passes it straight to VectorAds.invokeAds, returning its result
	 * unchanged.
	 */
	public String _invokeAds(int flag ,String arg) {
		System.out.println("_invokeAds,type : "+flag+", msg : "+arg);
		return VectorAds.invokeAds(flag, arg);
    }

	@Override
	protected void onDestroy() {
		  // The library is notified before the superclass tears the activity down; the other
		  // overrides call super first.
		  VectorAds.onDestroy();
		  super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		VectorAds.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		VectorAds.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		VectorAds.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		VectorAds.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		VectorAds.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		VectorAds.onActivityResult(requestCode, resultCode, data);
	}

}
