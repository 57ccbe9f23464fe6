/*
 * Returns the SHA-256 digest of a string as 64 lowercase hex digits, or null, after logging, when
 * SHA-256 is unavailable.
 */
package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Hashing {
    public static String sha256Hex(String message) {
        String hashText = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            // getBytes() uses the platform default charset, and a null message throws
            // NullPointerException here, outside the catch.
            digest.update(message.getBytes());
            // Signum 1 reads the digest bytes as unsigned, so the number is never negative.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // Padded to 64 hex digits, since BigInteger drops leading zeros.
            hashText =  String.format("%064x", bigInt);
        } catch (NoSuchAlgorithmException e) {
            AppUtils.logException(e);
        }
        return hashText;
    }
}
