package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK's init result listener.
 */
public interface VungleInitListener {
    void onSuccess();

    void onFailure(Throwable throwable);
}
