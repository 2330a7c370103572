package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.app.manager.domain.database.DatabaseType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Database settings for application.
 */
public final class SqlLiteSettings extends ApplicationDatabaseSettings {

    private final Path dataDirectory;

    /**
     * Creates an database connection settings on SQL Lite with a given data dir and DB name.
     * @param applicationsInstance instance providing the data dir (can't be {@code null}).
     * @param databaseName of an application instance (can't be neither {@code null} nor blank).
     */
    @Nonnull
    public static SqlLiteSettings create(ApplicationsInstance applicationsInstance,
            String databaseName) {
        if (applicationsInstance == null) {
            throw new IllegalArgumentException("applicationsInstance can't be null.");
        }

        if (databaseName == null || databaseName.isBlank()) {
            throw new IllegalArgumentException("databaseName can't be null.");
        }

        // The data directory is resolved twice from the instance; both calls must give the same
        // path, or the directory created here will not be the one the settings point to.
        Path dbDir = databaseDir(applicationsInstance.getInstanceDataDir(), databaseName);

        // Files.createDirectories also creates missing parents and leaves an existing directory
        // alone; an IOException is rethrown unchecked with the cause kept.
        if (!Files.exists(dbDir)) {
            try {
                Files.createDirectories(dbDir);
            }
            catch (IOException caught) {
                throw new IllegalStateException("Database directory must have been created by now.", caught);
            }
        }

        return new SqlLiteSettings(applicationsInstance.getInstanceDataDir(), databaseName);
    }

    private SqlLiteSettings(Path dataDirectory, String databaseName) {
        super(DatabaseType.SQLITE, databaseName);

        this.dataDirectory = dataDirectory;
    }

    /** Data directory to store database as well as other data. */
    @Nonnull
    public Path getDataDirectory() {
        return this.dataDirectory;
    }

    @Nonnull
    @Override
    public String connectionString() {
        // Example: data directory /d and name "main" give
        // jdbc:sqlite:/d/databases/main/database.db; the path is made absolute so the URL does not
        // depend on the working directory.
        return "jdbc:sqlite:" + databasePath(dataDirectory, this.databaseName).toAbsolutePath().toString();
    }

    @Nonnull
    @Override
    public ApplicationDatabaseSettings withDatabaseName(@Nonnull String value) {
        // Keeps the data directory; unlike create, the new name is neither checked nor given a
        // directory here.
        return new SqlLiteSettings(dataDirectory, value);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof SqlLiteSettings)) return false;

        SqlLiteSettings that = (SqlLiteSettings) o;
        // The database name and the data directory take part in equality, and hashCode uses the
        // same two fields.
        return getDatabaseName().equals(that.getDatabaseName()) && dataDirectory.equals(that.dataDirectory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getDatabaseName(), dataDirectory);
    }

    private static Path databaseDir(Path dataDirectory, String databaseName) {
        return dataDirectory.resolve("databases").resolve(databaseName);
    }

    private Path databasePath(Path dataDirectory, String databaseName) {
        return databaseDir(dataDirectory, databaseName).resolve("database.db");
    }
}
