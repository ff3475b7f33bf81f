/*
 * Receives a finished call's result.
 */
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' result listener.
 */
public interface ResultCallback<R> {
	void onResult(R result);
}
