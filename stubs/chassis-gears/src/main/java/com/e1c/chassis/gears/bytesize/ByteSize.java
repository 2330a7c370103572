// Stand-in for the platform's chassis gears library.
package com.e1c.chassis.gears.bytesize;

import java.math.BigInteger;

/**
 * A size in bytes. Its text form is the number of bytes followed by "B", e.g. "1024B".
 */
public final class ByteSize {

    private static final String UNIT = "B";

    private final BigInteger bytes;

    private ByteSize(BigInteger bytes) {
        this.bytes = bytes;
    }

    public static ByteSize fromBytes(BigInteger bytes) {
        return new ByteSize(bytes);
    }

    /**
     * Reads the text that {@link #toString()} writes; the unit may be left out.
     *
     * @throws NumberFormatException if the text is not a number of bytes
     */
    public static ByteSize fromString(String text) {
        String number = text.trim();
        if (number.endsWith(UNIT)) {
            number = number.substring(0, number.length() - UNIT.length());
        }
        return new ByteSize(new BigInteger(number));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ByteSize && bytes.equals(((ByteSize) o).bytes);
    }

    @Override
    public int hashCode() {
        return bytes.hashCode();
    }

    @Override
    public String toString() {
        return bytes + UNIT;
    }
}
