/*
 * Checks how database types are found by id, and how the builder picks and validates a default
 * among the supported types.
 */
package com.e1c.g5rt.app.manager.domain.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class EnabledDatabasesTest {

    @Test
    void enabledTypesAreFoundByIdWithTheirDefault() {
        // The mixed-case id "SqlServer" resolves to SQL_SERVER.
        assertEquals(DatabaseType.SQL_SERVER, DatabaseType.findById("SqlServer"));
        EnabledDatabases databases = EnabledDatabases.builder().addSupportedType("postgres").addSupportedType("file")
                .setDefaultType("postgres").build();
        assertEquals(DatabaseType.POSTGRES, databases.getDefaultType());
        assertTrue(databases.isSupported(DatabaseType.FILE));
        assertFalse(databases.isSupported(DatabaseType.SQLITE));
        // An unknown id and a null id both throw IllegalArgumentException instead of returning
        // null.
        assertThrows(IllegalArgumentException.class, () -> DatabaseType.findById("oracle"));
        assertThrows(IllegalArgumentException.class, () -> DatabaseType.findById(null));
    }

    @Test
    void defaultTypeRules() {
        // With one supported type and no explicit default, that type becomes the default.
        assertEquals(DatabaseType.SQLITE, EnabledDatabases.builder().addSupportedType("sqlite").build().getDefaultType());
        // With sqlserver and file and no explicit default, file is chosen, yet sqlite with
        // postgres below gives no default and build fails.
        assertEquals(DatabaseType.FILE, EnabledDatabases.builder().addSupportedType("sqlserver").addSupportedType("file")
                .build().getDefaultType());
        assertThrows(IllegalArgumentException.class,
                () -> EnabledDatabases.builder().addSupportedType("sqlite").addSupportedType("postgres").build());
        // A default that is not among the supported types is refused, as is a default with no
        // supported types at all.
        assertThrows(IllegalArgumentException.class,
                () -> EnabledDatabases.builder().addSupportedType("file").setDefaultType("sqlite").build());
        assertThrows(IllegalArgumentException.class, () -> EnabledDatabases.builder().setDefaultType("file").build());
        // An unknown type fails at once in addSupportedType, before build is reached.
        assertThrows(IllegalArgumentException.class, () -> EnabledDatabases.builder().addSupportedType("mysql"));
    }
}
