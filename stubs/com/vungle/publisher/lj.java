package com.vungle.publisher;

/**
 * Stand-in for the Vungle SDK class whose nested type the provider fragment builds.
 */
public class lj {
    public static class a_2 {
    }
}
