/*
 * Implementations get one call per rewarded-video event; the flag on onRewardClosed tells whether
 * the reward was earned.
 */
package com.vector.ads.mediation;

/**
 * Rewarded video callbacks sent from an adapter to AdManager; AdManager reports the reward and
 * reloads after close.
 */
public interface RewardListener {
    public void onRewardLoaded(AdAdapter adapter);
    public void onRewardFailed(AdAdapter adapter);
    public void onRewardClicked(AdAdapter adapter);
    public void onRewardClosed(AdAdapter adapter, boolean rewarded);
}
