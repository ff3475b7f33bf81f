/*
 * Only BANNER_HEIGHT_50 exists; the SDK offers other sizes too.
 */
package com.facebook.ads;

/**
 * Stand-in for a Facebook banner size: full width, height in dp.
 */
public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
