/*
 * UnityPlayerActivity installs an implementation that forwards the code and message to the engine.
 */
package com.vector.plugin;

/**
 * Receives platform results for the game engine.
 */
public interface VectorNativeUnityCallBack {
	void invokeGame(int code, String msg);
}
