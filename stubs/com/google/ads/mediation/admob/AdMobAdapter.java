/*
 * Serves only as a class key; it has no adapter behaviour.
 */
package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter class, named as the key of a request's network extras.
 */
public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
