/*
 * Checks that each kind of database settings, file, SQLite, PostgreSQL and SQL Server, reads back
 * from its own connection string through ApplicationDatabaseSettingsFactory, and that malformed
 * strings and settings are refused. Each test gets an ApplicationsInstance over its JUnit
 * temporary directory, and the factory built on it turns a connection string plus a database type
 * id into settings. File-based kinds resolve their paths under the instance's data directory, so
 * their expected strings are built from getInstanceDataDir().
 */
package com.e1c.g5rt.app.manager.domain.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

@SuppressWarnings("deprecation")
class ApplicationDatabaseSettingsTest {

    @TempDir
    Path dataDir;

    private ApplicationsInstance instance;
    private ApplicationDatabaseSettingsFactory factory;

    /**
     * Runs before each test so the instance and factory point at that test's temporary directory.
     */
    @BeforeEach
    void setUp() {
        instance = new ApplicationsInstance(dataDir);
        factory = new ApplicationDatabaseSettingsFactory(instance);
    }

    @Test
    void settingsOfEachTypeAreReadBackFromTheirConnectionStrings() {
        // Creating file-based settings also creates the database directory, databases/app1 or
        // databases/app2, as the next two assertions check.
        FileDatabaseSettings file = FileDatabaseSettings.create(instance, "app1");
        SqlLiteSettings sqlite = SqlLiteSettings.create(instance, "app2");
        assertTrue(Files.isDirectory(dataDir.resolve("databases/app1")));
        assertTrue(Files.isDirectory(dataDir.resolve("databases/app2")));
        // File settings keep two databases in one directory: Database.1CD for the application and
        // ScheduledJobStorage.1CD for scheduled jobs.
        assertEquals("jdbc:dbeng8:" + instance.getInstanceDataDir().resolve("databases/app1/Database.1CD"),
                file.connectionString());
        assertEquals("jdbc:dbeng8:" + instance.getInstanceDataDir().resolve("databases/app1/ScheduledJobStorage.1CD"),
                file.scheduledJobConnectionString());
        assertEquals("jdbc:sqlite:" + instance.getInstanceDataDir().resolve("databases/app2/database.db"),
                sqlite.connectionString());
        PostgresSettings postgres = PostgresSettings.builder().setHost("db").setPort(5432).setUser("u")
                .setPassword("p").setDatabaseName("apps").build();
        assertEquals("jdbc:postgresql://db:5432/apps?user=u&password=p", postgres.connectionString());
        SqlServerSettings sqlServer = SqlServerSettings.builder().setHost("sql1").setInstance("main").setUser("u")
                .setPassword("p").setDatabaseName("apps").build();
        // No port was set, yet port=1433 appears, so that is the default; the address after // is
        // empty and server, port and instance travel as properties.
        assertEquals("jdbc:sqlserver://;server=sql1;port=1433;instance=main;database=apps;user=u;password=p",
                sqlServer.connectionString());

        // User and password hold &, =, ?, #, %, + and a space, so reading back must recover them
        // exactly from the query string.
        PostgresSettings delimiters = PostgresSettings.builder().setHost("db").setPort(5432).setUser("u&v=w")
                .setPassword("p&user=x?#%+ ").setDatabaseName("apps").build();

        // Each settings object is parsed again with its own type id and must give equal settings
        // and the identical string.
        for (ApplicationDatabaseSettings settings : List.of(file, sqlite, postgres, delimiters, sqlServer)) {
            ApplicationDatabaseSettings readBack = factory.createDatabaseSettings(settings.connectionString(),
                    settings.databaseType().getId());
            assertEquals(settings, readBack);
            assertEquals(settings.connectionString(), readBack.connectionString());
            // Renaming replaces only the database name: for example,
            // .../databases/app1/Database.1CD becomes .../databases/other/Database.1CD, and /apps?
            // becomes /other?.
            ApplicationDatabaseSettings renamed = settings.withDatabaseName("other");
            assertEquals(settings.connectionString().replace("apps", "other").replace("app1", "other")
                    .replace("app2", "other"), renamed.connectionString());
        }
    }

    @Test
    void sqlServerAddressFormsAndPropertiesThatOverrideThem() {
        String credentials = ";database=apps;user=u;password=p";
        // An address of host\instance with no port takes the default 1433.
        SqlServerSettings named = sqlServer("jdbc:sqlserver://sql1\\main" + credentials);
        assertEquals("sql1", named.getHost());
        assertEquals(1433, named.getPort());
        assertEquals("main", named.getInstance());
        // With both forms, the port comes before the backslash and the instance after it.
        SqlServerSettings portAndName = sqlServer("jdbc:sqlserver://sql1:1500\\main" + credentials);
        assertEquals(1500, portAndName.getPort());
        assertEquals("main", portAndName.getInstance());
        SqlServerSettings plain = sqlServer("jdbc:sqlserver://sql1:1500" + credentials);
        assertNull(plain.getInstance());
        // Properties after the address win over it: serverName, portNumber and instanceName give
        // sql2, 1600 and other instead of sql1, 1500 and main.
        SqlServerSettings overridden = sqlServer(
                "jdbc:sqlserver://sql1:1500\\main;serverName=sql2;portNumber=1600;instanceName=other" + credentials);
        assertEquals("sql2", overridden.getHost());
        assertEquals(1600, overridden.getPort());
        assertEquals("other", overridden.getInstance());
    }

    @Test
    void malformedConnectionStringsAndSettingsAreRefused() {
        // Each pair differs from a valid form: a wrong file name, no databases segment, a wrong
        // SQLite file name, no port, no password, a wrong scheme for the type, no properties, a
        // non-numeric port, no database name, or an unknown type; the string is the failure
        // message.
        List.of(new String[] { "jdbc:dbeng8:/srv/databases/app1/Other.1CD", "file" },
                new String[] { "jdbc:dbeng8:/srv/app1/Database.1CD", "file" },
                new String[] { "jdbc:sqlite:/srv/databases/app1/database.sqlite", "sqlite" },
                new String[] { "jdbc:postgresql://db/apps?user=u&password=p", "postgres" },
                new String[] { "jdbc:postgresql://db:5432/apps?user=u", "postgres" },
                new String[] { "jdbc:mysql://db:5432/apps?user=u&password=p", "postgres" },
                new String[] { "jdbc:sqlserver://sql1", "sqlserver" },
                new String[] { "jdbc:sqlserver://sql1;database=apps;user=u;password=p;port=x", "sqlserver" },
                new String[] { "jdbc:sqlserver://sql1;user=u;password=p", "sqlserver" },
                new String[] { "jdbc:oracle:thin:@db:1521/apps", "oracle" })
                .forEach(bad -> assertThrows(IllegalArgumentException.class,
                        () -> factory.createDatabaseSettings(bad[0], bad[1]), bad[0]));
        // Builders refuse missing or blank parts too: a PostgreSQL port, a blank SQL Server
        // instance, a blank file database name.
        assertThrows(IllegalArgumentException.class, () -> PostgresSettings.builder().setHost("db").setUser("u")
                .setPassword("p").setDatabaseName("apps").build());
        assertThrows(IllegalArgumentException.class, () -> SqlServerSettings.builder().setHost("sql1")
                .setInstance(" ").setUser("u").setPassword("p").setDatabaseName("apps").build());
        assertThrows(IllegalArgumentException.class, () -> FileDatabaseSettings.create(instance, " "));
    }

    private SqlServerSettings sqlServer(String connectionString) {
        return (SqlServerSettings) factory.createDatabaseSettings(connectionString, "sqlserver");
    }
}
