/*
 * Hashes the UTF-8 bytes with MD5 and writes each of the 16 digest bytes as two lower-case hex
 * digits.
 */
package com.crypto.digest;

import java.security.MessageDigest;

/**
 * MD5 digest helper: encrypt gives the 32-character lower-case hex digest of the UTF-8 text.
 */
public class Encryptor {

    public String encrypt(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives an int from 0 to 255: byte -1 becomes 255 and prints as "ff".
                // %02x pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions from getInstance and getBytes, and the NullPointerException from
            // a null text, all come out as IllegalStateException.
            throw new IllegalStateException(e);
        }
    }
}
