/*
 * Writes plugin messages to the Android info log under one tag.
 */
package com.vector.ads;

import android.util.Log;

/**
 * Log output of the ad plugin.
 */
public class ADlogout {
    public static void info(String msg) {
        Log.i("VectorAds", msg);
    }
}
