/*
 * Test mode depends only on the build fingerprint; the context is ignored.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the Facebook Audience Network settings: an emulator runs in test mode.
 */
public class AdSettings {
    public static boolean isTestMode(Context context) {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.equals("robolectric");
    }
}
