package app.util;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Hashing {
    public static String sha256Hex(String message) {
        // Stays null when SHA-256 is unavailable, so callers can receive null.
        String hashText = null;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(message.getBytes());
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // BigInteger drops leading zeros, so the hex may be under 64 characters.
            hashText =  bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            AppUtils.logException(e);
        }
        return hashText;
    }
}
