// Stand-in for the platform's crypto utilities library.
package com.e1c.g5rt.utils.crypto;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Cryptographic helpers.
 */
public final class CryptoUtils {

    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtils() {
    }

    /**
     * @return 32 random characters from SecureRandom: Latin letters, digits, '-' and '_', all safe
     *         in a folder name
     */
    public static String generateSecureRandomString() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
