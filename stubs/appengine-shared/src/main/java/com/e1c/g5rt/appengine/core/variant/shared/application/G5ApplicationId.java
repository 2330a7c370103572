// Stand-in for the platform's shared application engine library.
package com.e1c.g5rt.appengine.core.variant.shared.application;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * An application's id. Its serialized text holds only Latin letters, digits, '-' and '_', so it
 * is safe as one folder name.
 */
public final class G5ApplicationId {

    private static final Pattern SERIALIZED_FORM = Pattern.compile("[A-Za-z0-9_-]+");

    private final String value;

    private G5ApplicationId(String value) {
        this.value = value;
    }

    /**
     * Makes an id from the text that {@link #serializeToString()} gives.
     *
     * @throws IllegalArgumentException if the text is not a serialized id
     */
    public static G5ApplicationId deserializeFromString(String value) {
        if (value == null || !SERIALIZED_FORM.matcher(value).matches()) {
            throw new IllegalArgumentException("Not a serialized application id: " + value);
        }
        return new G5ApplicationId(value);
    }

    public String serializeToString() {
        return value;
    }

    public ByteString asByteString() {
        return new ByteString(value.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof G5ApplicationId && value.equals(((G5ApplicationId) o).value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }
}
