/*
 * Holds a key string, which toString returns unchanged, alongside static helpers for uppercase hex
 * encoding and for checking key length.
 */
package app.core;

public final class AesKey {
    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public String keyValue;

    public AesKey(String keyValue) {
        this.keyValue = keyValue;
    }

    public static String toHex(byte[] byArray) {
        // Each byte becomes two characters, high nibble first: -1 masks to 255 and gives "FF", 10
        // gives "0A", and an empty array gives "".
        char[] cArray = new char[byArray.length * 2];
        for (int i = 0; i < byArray.length; ++i) {
            int n = byArray[i] & 255;
            char[] cArray2 = HEX_DIGITS;
            cArray[i * 2] = cArray2[n >>> 4];
            cArray[i * 2 + 1] = cArray2[n & 15];
        }
        return new String(cArray);
    }

    public static boolean isValidAesKeyLength(String string) {
        int n = string.length();
        boolean bl = true;
        // The result is true only for 16, 24 or 32 characters.
        if (n != 16 && string.length() != 24) {
            if (string.length() != 32) {
                bl = false;
            }
            return bl;
        }
        return true;
    }

    @Override
    public final String toString() {
        return this.keyValue;
    }
}
