/*
 * PostgreSQL connection settings made through a validating builder. build() rejects a missing or
 * blank database name, host, user or password, and any port outside 1 to 65535. connectionString
 * joins these values into a JDBC URL with the credentials URL-encoded. withDatabaseName reruns the
 * builder, so the same checks apply to the new name. Equality and hash code cover all five values,
 * including the password.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.app.manager.domain.database.DatabaseType;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

/**
 * PostgreSQL database settings.
 */
public final class PostgresSettings extends ApplicationDatabaseSettings {

    /**
     * Assigned only in the constructor from already validated builder values; no setter changes
     * them afterwards.
     */
    private String host;
    private int port;
    private String user;
    private String password;

    /**
     * Returns new builder.
     */
    @Nonnull
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {

        private String host;
        /**
         * An unset port stays 0, which build() rejects.
         */
        private int port;
        private String user;
        private String password;
        private String databaseName;

        private Builder() {
            // do nothing.
        }

        /**
         * Sets database name.
         */
        @Nonnull
        public Builder setDatabaseName(String databaseName) {
            this.databaseName = databaseName;
            return this;
        }

        /**
         * Sets host to connect to.
         */
        @Nonnull
        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * Sets port to connect to.
         */
        @Nonnull
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        /**
         * Sets user name to connect with.
         */
        @Nonnull
        public Builder setUser(String user) {
            this.user = user;
            return this;
        }

        /**
         * Sets password to connect with.
         */
        @Nonnull
        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * Returns filled and validated PostgresSettings.
         */
        @Nonnull
        public PostgresSettings build() {
            // Checks run in this order, so only the first missing value is reported.
            if (databaseName == null || databaseName.isBlank()) {
                throw new IllegalArgumentException("databaseName is not set.");
            }
            if (host == null || host.isBlank()) {
                throw new IllegalArgumentException("host is not set.");
            }
            // Example: 0 and 70000 are rejected, while 5432 is accepted.
            if (port <= 0 || port > 65535) {
                throw new IllegalArgumentException("port must be between 1 and 65535.");
            }
            if (user == null || user.isBlank()) {
                throw new IllegalArgumentException("user is not set.");
            }
            if (password == null || password.isBlank()) {
                throw new IllegalArgumentException("password is not set.");
            }
            return new PostgresSettings(this);
        }
    }

    private PostgresSettings(Builder builder) {
        super(DatabaseType.POSTGRES, builder.databaseName);
        this.host = builder.host;
        this.port = builder.port;
        this.user = builder.user;
        this.password = builder.password;
    }

    @Nonnull
    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    @Nonnull
    public String getUser() {
        return user;
    }

    @Nonnull
    public String getPassword() {
        return password;
    }

    @Nonnull
    @Override
    public String connectionString() {
        StringBuilder sb = new StringBuilder();
        sb.append("jdbc:postgresql://");
        sb.append(host);
        sb.append(':');
        sb.append(port);
        sb.append('/');
        sb.append(super.getDatabaseName());
        // User and password are URL-encoded, so '&', '=', '?' or '#' in them stay part of the value.
        sb.append("?user=");
        // URLEncoder uses form encoding, so a space becomes '+' rather than %20.
        sb.append(URLEncoder.encode(user, StandardCharsets.UTF_8));
        sb.append("&password=");
        sb.append(URLEncoder.encode(password, StandardCharsets.UTF_8));
        return sb.toString();
    }

    @Nonnull
    @Override
    public ApplicationDatabaseSettings withDatabaseName(@Nonnull String databaseName) {
        // Rebuilding through the builder re-validates everything, so a blank new name throws
        // IllegalArgumentException.
        return new Builder()
                .setDatabaseName(databaseName)
                .setHost(host)
                .setPassword(password)
                .setUser(user)
                .setPort(port)
                .build();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PostgresSettings)) {
            return false;
        }
        PostgresSettings that = (PostgresSettings) o;
        // Port is compared first as a cheap primitive check; the string fields are non-null
        // because build() rejected null ones.
        return getPort() == that.getPort()
                && getHost().equals(that.getHost())
                && getUser().equals(that.getUser())
                && getPassword().equals(that.getPassword())
                && super.getDatabaseName().equals(that.getDatabaseName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getHost(), getPort(), getUser(), getPassword(), super.getDatabaseName());
    }
}
