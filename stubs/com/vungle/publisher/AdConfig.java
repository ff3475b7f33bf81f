package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK's play options; the project passes the global one unchanged.
 */
public class AdConfig {
}
