package com.google.android.gms.ads.reward;

/**
 * Stand-in for the reward an AdMob rewarded video grants; the project reads nothing from it.
 */
public class RewardItem {
}
