/*
 * Holds only a message; the SDK's AdError also has an error code.
 */
package com.facebook.ads;

/**
 * Stand-in for a Facebook Audience Network error: what went wrong.
 */
public class AdError {
    final String message;

    AdError(String message) {
        this.message = message;
    }
}
