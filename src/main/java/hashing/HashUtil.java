package hashing;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-512 of a request's plain JSON text, sent as "hash" beside the encrypted "data" field.
 */
public final class HashUtil {

    private HashUtil() {
    }

    /** Lower-case hex of the SHA-512 digest of the UTF-8 bytes. */
    public static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02x on a byte prints two hex digits, e.g. -1 gives "ff", so 64 digest bytes
                // give 128 characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Turns the checked exception into an unchecked one so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}
