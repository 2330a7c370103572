/*
 * Checks that ServiceType names parse case-insensitively, that AllowedAuth stores a null service
 * id as an empty one, and how it serializes, compares and rejects input.
 */
package com.e1c.g5rt.app.manager.domain.allowedauth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class AllowedAuthTest {

    @Test
    void allowedAuthNamesItsServiceType() {
        // Because the null id becomes "", this value equals one built with "" but not one built
        // with "ad1".
        AllowedAuth local = new AllowedAuth(ServiceType.valueOfIgnoreCase("Active_Directory"), null, true);
        assertEquals(ServiceType.ACTIVE_DIRECTORY, local.serviceType());
        assertEquals("", local.serviceId());
        assertEquals("ACTIVE_DIRECTORY,true", local.serialize());
        assertEquals(local, new AllowedAuth(ServiceType.ACTIVE_DIRECTORY, "", true));
        assertNotEquals(local, new AllowedAuth(ServiceType.ACTIVE_DIRECTORY, "ad1", true));
        assertThrows(IllegalArgumentException.class, () -> ServiceType.valueOfIgnoreCase("ldap"));
        assertThrows(IllegalArgumentException.class, () -> ServiceType.valueOfIgnoreCase(null));
        // A null service type fails with IllegalStateException, while a bad or null name fails
        // with IllegalArgumentException.
        assertThrows(IllegalStateException.class, () -> new AllowedAuth(null, "x", false));
    }
}
