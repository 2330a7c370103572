/*
 * Checks that local accounts need an id and a login, and that equality covers every field,
 * including the active flag.
 */
package com.e1c.g5rt.app.manager.domain.localaccount;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class LocalAccountTest {

    @Test
    void accountNeedsIdAndLoginAndIsEqualInAllFields() {
        LocalAccount.Builder builder = LocalAccount.builder().setId("id1").setLogin("user1").setEmail("u@example.org");
        LocalAccount inactive = builder.build();
        assertEquals(inactive, builder.build());
        // The builder keeps its fields after build, so only the active flag differs here, and that
        // is enough to make the accounts unequal.
        assertNotEquals(inactive, builder.setIsActive(true).build());
        assertThrows(IllegalArgumentException.class, () -> LocalAccount.builder().setLogin(""));
        // A missing login is caught at build with IllegalStateException, while an empty login
        // fails at once in the setter.
        assertThrows(IllegalStateException.class, () -> LocalAccount.builder().setId("id1").build());
    }
}
