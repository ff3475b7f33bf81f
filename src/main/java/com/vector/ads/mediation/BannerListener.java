/*
 * Banner load, failure and click callbacks that adapters send to AdManager.
 */
package com.vector.ads.mediation;

public interface BannerListener {
    public void onBannerLoaded(AdAdapter adapter);
    public void onBannerFailed(AdAdapter adapter);
    public void onBannerClicked(AdAdapter adapter);
}
