/*
 * Holds SQL Server connection settings, which can only be made through the nested builder; the
 * builder validates its fields and passes itself to the private constructor. connectionString
 * turns the settings into a JDBC URL. withDatabaseName makes a copy with a new name by running the
 * same builder checks again. Equality and hashing cover all six values, including the password.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.database.DatabaseType;

import java.util.Objects;

/**
 * Database settings for application.
 */
public final class SqlServerSettings extends ApplicationDatabaseSettings {

    private final String host;
    /**
     * Starts at 1433 and keeps that value only when the builder's port was left unset; otherwise
     * the constructor overwrites it.
     */
    private int port = 1433;
    private @Nullable final String instance;
    private final String user;
    private final String password;

    /**
     * Returns a new builder for {@link SqlServerSettings}.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    private SqlServerSettings(Builder builder) {
        super(DatabaseType.SQL_SERVER, builder.databaseName);

        this.host = builder.host;
        // A null builder port means setPort was never called, so the 1433 default stands; build
        // has already checked that any set port lies in 1..65535.
        if (builder.port != null) {
            this.port = builder.port;
        }
        this.instance = builder.instance;
        this.user = builder.user;
        this.password = builder.password;
    }

    /** Host for connection (can't be {@code null}). */
    @Nonnull
    public String getHost() {
        return this.host;
    }

    /** Port for connection (default is {@code 1433}). */
    public int getPort() {
        return this.port;
    }

    /** Instance for connection. */
    @Nullable
    public String getInstance() {
        return this.instance;
    }

    /** User for connection (can't be {@code null}). */
    @Nonnull
    public String getUser() {
        return this.user;
    }

    /** Password for connection (can't be {@code null}). */
    @Nonnull
    public String getPassword() {
        return this.password;
    }

    @Override
    @Nonnull
    public String connectionString() {
        StringBuilder sb = new StringBuilder();
        sb.append("jdbc:sqlserver://");
        sb.append(";server=").append(this.host);
        sb.append(";port=").append(this.port);
        // The instance pair is written only when an instance was set; build rejects a blank
        // instance, so any value written here is non-blank.
        if (instance != null) {
            sb.append(";instance=").append(this.instance);
        }
        sb.append(";database=").append(getDatabaseName());
        sb.append(";user=").append(this.user);
        sb.append(";password=").append(this.password);
        return sb.toString();
    }

    @Nonnull
    @Override
    public ApplicationDatabaseSettings withDatabaseName(@Nonnull String value) {
        // Copies every field into a fresh builder, so the new name goes through build's checks and
        // a blank one throws; the current port is passed explicitly, so the copy keeps it rather
        // than falling back to the default.
        return new SqlServerSettings.Builder().setDatabaseName(value)
                .setHost(host)
                .setInstance(instance)
                .setPassword(password)
                .setUser(user)
                .setPort(port)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (!(o instanceof SqlServerSettings)) return false;

        SqlServerSettings that = (SqlServerSettings) o;
        // The nullable instance is compared through Objects.equals; hashCode hashes the same six
        // values, so equal settings hash alike.
        return getPort() == that.getPort() &&
                getHost().equals(that.getHost()) &&
                Objects.equals(getInstance(), that.getInstance()) &&
                getUser().equals(that.getUser()) &&
                getPassword().equals(that.getPassword()) &&
                getDatabaseName().equals(that.getDatabaseName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getHost(), getPort(), getInstance(), getUser(), getPassword(), getDatabaseName());
    }

    public static final class Builder {
        private String host;
        /**
         * Boxed so that null can mean the port was not set.
         */
        private Integer port;
        private @Nullable String instance;
        private String user;
        private String password;
        private String databaseName;

        private Builder() {}

        @Nonnull
        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        @Nonnull
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        @Nonnull
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        @Nonnull
        public Builder setInstance(String instance) {
            this.instance = instance;
            return this;
        }

        @Nonnull
        public Builder setUser(String user) {
            this.user = user;
            return this;
        }

        @Nonnull
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        @Nonnull
        public SqlServerSettings build() {
            // Checks run in this order and the first failure throws, so a builder missing both the
            // name and the host reports only the name.
            if (this.databaseName == null || this.databaseName.isBlank()) {
                throw new IllegalArgumentException("databaseName is not set.");
            }

            if (this.host == null || this.host.isBlank()) {
                throw new IllegalArgumentException("host is not set.");
            }

            // An unset port is allowed, but a set one outside 1..65535, such as 0 or 70000,
            // throws.
            if (this.port != null) {
                if ((this.port <= 0) || (this.port > 65535)) {
                    throw new IllegalArgumentException("port must be between 1 and 65535.");
                }
            }

            if (this.user == null || this.user.isBlank()) {
                throw new IllegalArgumentException("user is not set.");
            }

            if (this.password == null || this.password.isBlank()) {
                throw new IllegalArgumentException("password is not set.");
            }

            // A null instance is accepted and left out of the connection string, but an empty or
            // whitespace-only one throws.
            if (instance != null && instance.isBlank()) {
                throw new IllegalArgumentException("instance is not set.");
            }

            return new SqlServerSettings(this);
        }
    }
}
