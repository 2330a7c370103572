// Stand-in for the platform's crypto utilities library.
package com.e1c.g5rt.utils.crypto;

import java.util.Base64;

/**
 * An AES-SIV key: two AES keys together, 32, 48 or 64 bytes. Its text form is Base64.
 */
public final class G5AesSivKey {

    private final byte[] key;

    private G5AesSivKey(byte[] key) {
        this.key = key;
    }

    /**
     * Reads the text that {@link #serializeToString()} gives.
     *
     * @throws IllegalArgumentException if the text is not an AES-SIV key
     */
    public static G5AesSivKey deserializeFromString(String text) {
        if (text == null) {
            throw new IllegalArgumentException("Not an AES-SIV key: null");
        }
        byte[] key = Base64.getDecoder().decode(text);
        if (key.length != 32 && key.length != 48 && key.length != 64) {
            throw new IllegalArgumentException("Not an AES-SIV key: " + key.length + " bytes");
        }
        return new G5AesSivKey(key);
    }

    public String serializeToString() {
        return Base64.getEncoder().encodeToString(key);
    }
}
