/*
 * Identifies a safepoint by a string id. ofId returns a new, validated instance each time.
 * noSafepoint always returns one shared instance whose id is null.
 */
package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

/**
 * Описание точки сохранения (Safepoint)
 */
public final class Safepoint {

    /**
     * Every noSafepoint call returns this one instance, so callers can compare against
     * noSafepoint() by reference.
     */
    private static final Safepoint NO_SAFEPOINT = new Safepoint(null);

    private final String safepointId;

    public static @Nonnull Safepoint noSafepoint() {
        return NO_SAFEPOINT;
    }

    public static Safepoint ofId(String safepointId) {
        // Null and "" are rejected with IllegalStateException; any other string, including one of
        // only spaces, is accepted.
        if (safepointId == null || safepointId.isEmpty()) {
            throw new IllegalStateException("safepointId must not be null or empty");
        }
        return new Safepoint(safepointId);
    }

    private Safepoint(@Nullable String safepointId) {
        this.safepointId = safepointId;
    }

    /**
     * Идентификатор точки сохранения (Safepoint)
     * @return идентификатор точки сохранения (Safepoint)
     */
    public @Nonnull String getSafepointId() {
        return safepointId;
    }

    @Override
    public String toString() {
        // Produces text such as "Safepoint [safepointId=[abc]]"; the shared no-safepoint instance
        // prints null as its id.
        StringBuilder sb = new StringBuilder("Safepoint [");
        sb.append("safepointId=[").append(safepointId).append(']');
        sb.append(']');
        return sb.toString();
    }
}
