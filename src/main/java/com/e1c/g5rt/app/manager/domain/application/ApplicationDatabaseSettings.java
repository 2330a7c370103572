package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.app.manager.domain.database.DatabaseType;

/**
 * Common class for application database settings: file base, server connection etc.
 */
public abstract class ApplicationDatabaseSettings {

    protected final DatabaseType databaseType;
    protected final String databaseName;

    /**
     * Nothing is checked here, so subclasses must pass non-null values to honour the non-null
     * getters.
     */
    protected ApplicationDatabaseSettings(DatabaseType databaseType, String databaseName) {
        this.databaseType = databaseType;
        this.databaseName = databaseName;
    }

    @Nonnull
    public DatabaseType databaseType() {
        return databaseType;
    }

    @Nonnull
    public String getDatabaseName() {
        return databaseName;
    }

    @Nonnull
    public abstract ApplicationDatabaseSettings withDatabaseName(@Nonnull String newDatabaseName);

    /**
     * Get the database connection string.
     *
     * @return a string containing database parameters
     */
    @Nonnull
    public abstract String connectionString();

    /**
     * Defaults to the normal connection string. Subclasses override it when scheduled jobs need
     * other parameters.
     */
    @Nonnull
    public String scheduledJobConnectionString() {
        return connectionString();
    }
}
