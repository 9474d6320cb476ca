/*
 * encrypt runs AES in CBC mode with PKCS5 padding under the fixed key and IV and returns Base64
 * without line breaks. myBase64encode only Base64-encodes its text, with no encryption.
 */
package com.prisavan.aes;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** AES encryption of the AEPS request string and the Base64 form of the PID block. */
public class CryptoHandler {
    private static final String KEY = "AEPSRequestKey16";
    private static final String IV = "AEPSRequestIv016";

    public static String encrypt(String text) throws Exception {
        // A new Cipher is made each call, because a Cipher holds state from init to doFinal.
        // Padding rounds up to 16-byte blocks, so 20 bytes of text give 32 bytes, or 44 Base64
        // characters.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public static String myBase64encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
