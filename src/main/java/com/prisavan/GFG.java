/*
 * getSHA hashes the UTF-8 bytes with SHA-256, and toHexString turns the 32 digest bytes into 64
 * lowercase hex digits.
 */
package com.prisavan;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** SHA-256 of a text and its hex form (the AEPS request checksum). */
public class GFG {

    public static byte[] getSHA(String input) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
    }

    public static String toHexString(byte[] hash) {
        // Sign 1 reads the bytes as a positive number, but its hex drops leading zeros. A digest
        // starting with byte 0x0a gives 63 digits, so one '0' is put in front.
        StringBuilder hex = new StringBuilder(new BigInteger(1, hash).toString(16));
        while (hex.length() < 64) hex.insert(0, '0');
        return hex.toString();
    }
}
