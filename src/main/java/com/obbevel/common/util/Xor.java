/*
 * Symmetric byte masking of strings: encrypt masks the UTF-8 bytes of a string and decrypt
 * reverses it, both through one shared XOR loop.
 */
package com.obbevel.common.util;

import java.nio.charset.StandardCharsets;

/**
 * Keeps a value XOR-masked in memory: decrypt(encrypt(s)) gives s back.
 */
public class Xor {

    private static final byte[] KEY = "obbevel".getBytes(StandardCharsets.UTF_8);

    public static byte[] encrypt(String text) {
        return xor(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(byte[] data) {
        return new String(xor(data), StandardCharsets.UTF_8);
    }

    private static byte[] xor(byte[] data) {
        byte[] result = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats by index modulo its length. XOR is its own inverse, so a second pass
            // with the same key restores the input.
            result[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return result;
    }
}
