/*
 * Describes where and how notifications are delivered: protocol, address, port, path and client
 * credentials. The builder collects the six values, and build checks every one of them before
 * creating the immutable address. Because the constructor checks nothing, going through the
 * builder is what guarantees valid values. toString masks the client secret, so printing an
 * address never reveals it.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nonnull;

public final class NotificationAddress {

    /** Протокол */
    private final String protocol;
    /** Адрес */
    private final String address;
    /** Порт */
    private final int port;
    /** Путь */
    private final String path;
    /** Идентификатор клиента */
    private final String clientId;
    /** Секрет клиента */
    private final String clientSecret;

    /**
     * Private and unchecked; all validation lives in Builder.build.
     */
    private NotificationAddress(
            String protocol,
            String address,
            int port,
            String path,
            String clientId,
            String clientSecret) {
        this.protocol = protocol;
        this.address = address;
        this.port = port;
        this.path = path;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    /**
     * Получение понятного продукту notification-сервиса значения протокола.
     * @return Протокол
     */
    public @Nonnull String getProtocol() {
        return protocol;
    }

    /**
     * Получение адреса Notification-провайдера.
     * @return Адрес
     */
    public @Nonnull String getAddress() {
        return address;
    }

    /**
     * Получение порта Notification-провайдера.
     * @return Порт
     */
    public int getPort() {
        return port;
    }

    /**
     * Получение пути к Notification-сервису
     * @return Путь
     */
    public @Nonnull String getPath() {
        return path;
    }

    /**
     * Получение clientId.
     * @return clientId
     */
    public @Nonnull String getClientId() {
        return clientId;
    }

    /**
     * Получение clientSecret.
     * @return clientSecret
     */
    public @Nonnull String getClientSecret() {
        return clientSecret;
    }

    public static @Nonnull Builder builder() {
        return new Builder();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("NotificationAddress [");
        sb.append("protocol=[").append(protocol).append(']');
        sb.append(", address=[").append(address).append(']');
        sb.append(", port=[").append(port).append(']');
        sb.append(", path=[").append(path).append(']');
        sb.append(", clientId=[").append(clientId).append(']');
        // секрет не выводится
        sb.append(", clientSecret=[").append("***").append(']');
        sb.append(']');
        return sb.toString();
    }

    public static final class Builder {
        private String protocol;
        private String address;
        /**
         * An int defaults to 0, so if setPort is never called, the port check still passes and the
         * address is built with port 0.
         */
        private int port;
        private String path;
        private String clientId;
        private String clientSecret;

        public Builder setProtocol(String protocol) {
            this.protocol = protocol;
            return this;
        }

        public Builder setAddress(String address) {
            this.address = address;
            return this;
        }

        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        public Builder setPath(String path) {
            this.path = path;
            return this;
        }

        public Builder setClientId(String clientId) {
            this.clientId = clientId;
            return this;
        }

        public Builder setClientSecret(String clientSecret) {
            this.clientSecret = clientSecret;
            return this;
        }

        public @Nonnull NotificationAddress build() {
            // Checks run in field order, so when several values are missing, the exception names
            // the first one that fails, for example protocol before address.
            if (protocol == null || protocol.isEmpty()) {
                throw new IllegalArgumentException("protocol must not be null or empty");
            }
            if (address == null || address.isEmpty()) {
                throw new IllegalArgumentException("address must not be null or empty");
            }
            // Valid ports are 0 through 65535 (0xFFFF); for example, 8080 passes while -1 or 70000
            // throws.
            if (port < 0 || port > 0xFFFF) {
                throw new IllegalArgumentException("port is not a 2-byte unsigned int");
            }
            if (path == null || path.isEmpty()) {
                throw new IllegalArgumentException("path must not be null or empty");
            }
            if (clientId == null || clientId.isEmpty()) {
                throw new IllegalArgumentException("clientId must not be null or empty");
            }
            if (clientSecret == null || clientSecret.isEmpty()) {
                throw new IllegalArgumentException("clientSecret must not be null or empty");
            }
            return new NotificationAddress(protocol, address, port, path, clientId, clientSecret);
        }
    }
}
