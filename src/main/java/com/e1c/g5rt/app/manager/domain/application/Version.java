package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.Random;

/** Version of an {@link Application} or {@link ApplicationsInstance}. */
public class Version {

    private final HashCode versionHash;

    /**
     * Creates a version by hashing given parameters together with a random number.
     *
     * @param aggregateName name of the versioned aggregate.
     * @param applicationId application ID (can't be {@code null}).
     */
    public Version(String aggregateName, G5ApplicationId applicationId) {
        Random random = new Random();
        // The random suffix means two calls with the same aggregate and application ID yield
        // different versions, so a version must be stored and later parsed rather than recomputed.
        // The hash has at least 160 bits.
        this.versionHash = Hashing.goodFastHash(160).hashString(aggregateName + "_" + applicationId.serializeToString() + random.nextLong(),
                StandardCharsets.UTF_8);
    }

    /**
     * Creates an instance of a version.
     *
     * @param value hash value (can't be neither {@code null} nor blank).
     */
    public Version(String value) {
        // Expects the hex form produced by toString; HashCode.fromString throws
        // IllegalArgumentException for odd-length or non-hex input.
        this.versionHash = HashCode.fromString(value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Version version = (Version) o;
        return Objects.equals(versionHash, version.versionHash);
    }

    @Override
    public int hashCode() {
        return Objects.hash(versionHash);
    }

    @Override
    public String toString() {
        // Lowercase hex, accepted back by Version(String).
        return this.versionHash.toString();
    }

}
