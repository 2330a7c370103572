/*
 * File-engine database settings rooted in an instance data directory, with each database in
 * dataDirectory/databases/name. The main file there is Database.1CD and the scheduled-job store is
 * ScheduledJobStorage.1CD. create validates its arguments, makes the database directory if it is
 * absent, and returns the settings. withDatabaseName returns new settings without touching the
 * disk. Both connection strings are "jdbc:dbeng8:" followed by an absolute path. Equality uses the
 * database name and the data directory.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.app.manager.domain.database.DatabaseType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

/**
 * Database settings for database created on app manager instance machine.
 */
public final class FileDatabaseSettings extends ApplicationDatabaseSettings {

    /**
     * The instance data directory itself, not the per-database folder; the per-database path is
     * derived on each call.
     */
    private final Path dataDirectory;

    /**
     * Creates a database with given name inside applications instance data dir.
     * @param applicationsInstance instance providing the data dir.
     * @param databaseName name.
     * @return database settings.
     */
    @Nonnull
    public static FileDatabaseSettings create(ApplicationsInstance applicationsInstance, String databaseName) {
        if (applicationsInstance == null) {
            throw new IllegalArgumentException("applicationsInstance can't be null.");
        }
        // A blank name is rejected as well as null.
        if (databaseName == null || databaseName.isBlank()) {
            throw new IllegalArgumentException("databaseName can't be null.");
        }

        Path databaseDir = databaseDir(applicationsInstance.getInstanceDataDir(), databaseName);
        // Skips creation when the path already exists. An IOException from createDirectories is
        // rethrown unchecked with the cause kept.
        if (!Files.exists(databaseDir)) {
            try {
                Files.createDirectories(databaseDir);
            } catch (IOException e) {
                throw new IllegalStateException("Database directory must have been created by now.", e);
            }
        }
        // Reads the instance data dir again rather than reusing databaseDir, so the stored path is
        // the root, not the database folder.
        return new FileDatabaseSettings(applicationsInstance.getInstanceDataDir(), databaseName);
    }

    private FileDatabaseSettings(Path dataDirectory, String databaseName) {
        super(DatabaseType.FILE, databaseName);
        this.dataDirectory = dataDirectory;
    }

    @Nonnull
    public Path getDataDirectory() {
        return dataDirectory;
    }

    @Nonnull
    @Override
    public String connectionString() {
        // Example: data directory /data and name crm give
        // jdbc:dbeng8:/data/databases/crm/Database.1CD.
        return "jdbc:dbeng8:" + databasePath(dataDirectory, super.getDatabaseName()).toAbsolutePath();
    }

    @Nonnull
    @Override
    public String scheduledJobConnectionString() {
        return "jdbc:dbeng8:" + databaseDir(dataDirectory, super.getDatabaseName())
                .resolve("ScheduledJobStorage.1CD")
                .toAbsolutePath();
    }

    @Nonnull
    @Override
    public ApplicationDatabaseSettings withDatabaseName(@Nonnull String databaseName) {
        // No directory is created for the new name, unlike create().
        return new FileDatabaseSettings(dataDirectory, databaseName);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FileDatabaseSettings)) {
            return false;
        }
        FileDatabaseSettings that = (FileDatabaseSettings) o;
        // Compares the database name and the data directory; the connection strings derive from
        // these two values alone.
        return super.getDatabaseName().equals(that.getDatabaseName()) && dataDirectory.equals(that.dataDirectory);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.getDatabaseName(), dataDirectory);
    }

    private static Path databaseDir(Path dataDirectory, String name) {
        return dataDirectory.resolve("databases").resolve(name);
    }

    private Path databasePath(Path dataDirectory, String name) {
        return databaseDir(dataDirectory, name).resolve("Database.1CD");
    }

    @Override
    public String toString() {
        return "FileDbSettings{"
                + "file=" + dataDirectory
                + '}';
    }
}
