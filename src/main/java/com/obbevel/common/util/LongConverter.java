package com.obbevel.common.util;

/**
 * Turns a score stored under an old int key into the long kept now.
 */
public class LongConverter {

    public static long convertToLong(int value) {
        return value;
    }
}
