/*
 * Checks Version and CompoundVersion: each new Version is distinct, its text parses back to an
 * equal one, and a compound joins an instance version and an optional external one with "-". Order
 * matters in a compound, and a missing external part shows as an empty tail after the dash.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class VersionTest {

    @Test
    void versionsAreNewEachTimeAndParsedBackFromTheirText() {
        // The same kind and application still give unequal versions, so each creation holds
        // something of its own beyond these two inputs.
        Version instance = new Version("ApplicationSettings", APP);
        Version external = new Version("ApplicationSettings", APP);
        assertNotEquals(instance, external);
        // Parsing the text form gives an equal Version, so the text holds everything equality
        // compares.
        assertEquals(instance, new Version(instance.toString()));

        CompoundVersion compound = CompoundVersion.create(instance, external);
        assertEquals(instance + "-" + external, compound.toString());
        assertEquals(compound, CompoundVersion.create(new Version(instance.toString()), new Version(external.toString())));
        // Swapping the parts gives a different compound: the first is always the instance version
        // and the second the external one.
        assertNotEquals(compound, CompoundVersion.create(external, instance));
    }

    @Test
    void compoundVersionNeedsAnInstanceVersionAndMayLackTheExternalOne() {
        Version instance = new Version("ApplicationSettings", APP);
        assertThrows(IllegalArgumentException.class, () -> CompoundVersion.create(null, instance));
        // Only the external part may be null; asking for it then throws IllegalStateException
        // rather than returning null.
        CompoundVersion unknown = CompoundVersion.create(instance, null);
        assertFalse(unknown.isExternalVersionKnown());
        assertThrows(IllegalStateException.class, unknown::externalVersion);
        assertEquals(instance + "-", unknown.toString());
        assertEquals(unknown, unknown);
        // A compound without an external part equals another built the same way and is found in a
        // HashSet, so equals and hashCode cope with the null part.
        assertEquals(CompoundVersion.create(new Version(instance.toString()), null), unknown);
        assertTrue(new HashSet<>(List.of(unknown)).contains(unknown));
        // Text not in the form toString produces, such as "not hex", is refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Version("not hex"));
    }
}
