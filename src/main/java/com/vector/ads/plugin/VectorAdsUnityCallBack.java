/*
 * One method hands a numeric result code and a message to the engine.
 */
package com.vector.ads.plugin;

/**
 * Receives ad results for the game engine.
 */
public interface VectorAdsUnityCallBack {
    void invokeGame(int code, String msg);
}
