/*
 * Hashes a string to lowercase hex SHA-256, returning null only when the platform lacks the
 * algorithm.
 */
package app.license;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import app.util.AppUtils;

public abstract class Sha256Hasher {
    public static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(value.getBytes(), 0, value.length());
            // The positive BigInteger drops leading zero digits, so the text can be shorter than
            // 64 characters.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (NoSuchAlgorithmException exception) {
            AppUtils.logException(exception);
            return null;
        }
    }
}
