package com.facebook.ads;

/**
 * Stand-in for a Facebook Audience Network ad, as its listeners receive it.
 */
public interface Ad {
}
