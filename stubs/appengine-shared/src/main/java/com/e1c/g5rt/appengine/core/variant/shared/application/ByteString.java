// Stand-in for the platform's shared application engine library.
package com.e1c.g5rt.appengine.core.variant.shared.application;

import java.util.HexFormat;

/**
 * An immutable sequence of bytes.
 */
public final class ByteString {

    private final byte[] bytes;

    ByteString(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    /**
     * @return the bytes in lowercase hex, two digits each
     */
    public String toHexString() {
        return HexFormat.of().formatHex(bytes);
    }
}
