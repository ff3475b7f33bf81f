/*
 * Interstitial load, failure, click and close callbacks that adapters send to AdManager.
 */
package com.vector.ads.mediation;

public interface InterstitialListener {
    public void onInterstitialLoaded(AdAdapter adapter);
    public void onInterstitialFailed(AdAdapter adapter);
    public void onInterstitialClicked(AdAdapter adapter);
    public void onInterstitialClosed(AdAdapter adapter);
}
