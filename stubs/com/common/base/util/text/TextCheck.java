/*
 * True for null or zero-length text.
 */
package com.common.base.util.text;

/**
 * Stand-in for the text helper of a shared utility library.
 */
public class TextCheck {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
