/*
 * Hashes a string with the platform's MD5 digest and turns the 16-byte result into hex text, one
 * pair of digits per byte. A null text throws NullPointerException at getBytes.
 */
package com.pribenor.star.utils.systemUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    /**
     * @return the MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits
     */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0 to 255 and %02x pads it, so byte -1
                // becomes "ff" and byte 10 becomes "0a"; 16 bytes give 32 characters.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
