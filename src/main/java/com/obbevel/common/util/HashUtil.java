package com.obbevel.common.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs server requests and locally saved scores: the SHA-256 digest of the text, as lower-case hex
 * (URL-safe, the same for the same text).
 */
public class HashUtil {

    public static String getHash(String text) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] bytes = digest.digest(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * The score signature covers game, description (addon, may be null), score and user id in this order.
     */
    public static String getScoreHash(String game, String addon, long score, String id) throws NoSuchAlgorithmException {
        return getHash(game + (addon != null ? addon : "") + score + id);
    }
}
