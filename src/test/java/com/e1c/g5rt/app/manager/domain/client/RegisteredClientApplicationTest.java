/*
 * Checks that client applications are equal only when both id and secret match, and that client
 * and manager settings refuse a missing id or an empty secret.
 */
package com.e1c.g5rt.app.manager.domain.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.e1c.g5rt.app.manager.domain.settings.ApplicationManagerSettings;

import org.junit.jupiter.api.Test;

class RegisteredClientApplicationTest {

    @Test
    void clientsAndManagerSettingsNeedIdAndSecret() {
        RegisteredClientApplication client = new RegisteredClientApplication("client1", "secret1");
        assertEquals(client, new RegisteredClientApplication("client1", "secret1"));
        // A different secret alone makes the clients unequal, so equality covers the secret as
        // well as the id.
        assertNotEquals(client, new RegisteredClientApplication("client1", "secret2"));
        assertThrows(IllegalArgumentException.class, () -> new RegisteredClientApplication("client1", ""));
        // A null service id is refused with the same IllegalArgumentException as an empty secret.
        assertThrows(IllegalArgumentException.class, () -> new ApplicationManagerSettings(null, "secret1"));
        assertThrows(IllegalArgumentException.class, () -> new ApplicationManagerSettings("service1", ""));
    }
}
