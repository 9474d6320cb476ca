// Stand-in server (replaces the app's HTTP API server): the app's parameter encryption, server side.
package server;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import com.fennotro.AppConstants;

/**
 * The reverse of AppHelper.encryptString / decryptString: AES/CBC/PKCS5 with the app's key
 * (AppConstants.ENCRYPTION_KEY), a 16-byte IV of hex characters before the cipher text, Base64.
 */
public final class Crypto {

    private static String key() {
        return AppConstants.ENCRYPTION_KEY;
    }

    /** The plain text of a value the app encrypted, or the value itself when it is not one. */
    public static String decrypt(String value) {
        try {
            byte[] data = Base64.getMimeDecoder().decode(value.trim());
            if (data.length < 32 || (data.length - 16) % 16 != 0) return value;
            for (int i = 0; i < 16; i++) {
                if (Character.digit(data[i], 16) < 0) return value;
            }
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(data, 0, 16));
            return new String(c.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return value;
        }
    }

    /** Encrypts a reply the app decrypts with AppHelper.decryptString. */
    public static String encrypt(String value) {
        try {
            byte[] r = new byte[8];
            new SecureRandom().nextBytes(r);
            StringBuilder hex = new StringBuilder();
            for (byte b : r) hex.append(String.format("%02X", b));
            byte[] iv = hex.toString().getBytes(StandardCharsets.UTF_8);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key().getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv));
            byte[] enc = c.doFinal(value.getBytes(StandardCharsets.UTF_8));
            byte[] all = new byte[16 + enc.length];
            System.arraycopy(iv, 0, all, 0, 16);
            System.arraycopy(enc, 0, all, 16, enc.length);
            return Base64.getEncoder().encodeToString(all);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
