package app.license;

import android.util.Base64;

import com.google.android.vending.licensing.Obfuscator;
import com.google.android.vending.licensing.ValidationException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The licence policy's obfuscator: XORs the stored text with a SHA-256 key stream made from the
 * salt, the app name and the device id, so stored state is readable only on this device.
 */
public class FileCopier implements Obfuscator {
    private static final String HEADER = "app.license.FileCopier-1|";
    private final byte[] seed;

    public FileCopier(byte[] salt, String appName, String androidId) {
        byte[] text = (appName + "|" + androidId).getBytes(StandardCharsets.UTF_8);
        seed = new byte[salt.length + text.length];
        System.arraycopy(salt, 0, seed, 0, salt.length);
        System.arraycopy(text, 0, seed, salt.length, text.length);
    }

    @Override
    public String obfuscate(String original, String key) {
        if (original == null) return null;
        byte[] data = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
        return Base64.encodeToString(xor(data), Base64.NO_WRAP);
    }

    @Override
    public String unobfuscate(String obfuscated, String key) throws ValidationException {
        if (obfuscated == null) return null;
        try {
            String plain = new String(xor(Base64.decode(obfuscated, Base64.NO_WRAP)), StandardCharsets.UTF_8);
            // A wrong key, a wrong seed or damaged text fails this check. A Base64 decode error
            // below also becomes a ValidationException.
            if (!plain.startsWith(HEADER + key)) throw new ValidationException("Header not found");
            return plain.substring((HEADER + key).length());
        } catch (IllegalArgumentException e) {
            throw new ValidationException(e.getMessage());
        }
    }

    private byte[] xor(byte[] data) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] out = new byte[data.length];
            byte[] block = new byte[0];
            for (int i = 0; i < data.length; i++) {
                // A new 32-byte block is made every 32 bytes. The first block is SHA-256 of the
                // seed alone, and each later one is SHA-256 of the seed followed by the previous
                // block (digest resets the hasher). For example, byte 40 uses the second block at
                // offset 8.
                if (i % 32 == 0) {
                    sha.update(seed);
                    sha.update(block);
                    block = sha.digest();
                }
                out[i] = (byte) (data[i] ^ block[i % 32]);
            }
            return out;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
