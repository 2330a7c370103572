/*
 * Binds a subscription id to the address its notifications go to. The id is checked when the
 * builder is created and the address when build runs, so a built instance always has both. equals
 * and hashCode use the id alone and ignore the address.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nonnull;

import java.util.Objects;

public final class SubscriptionInfo {

    private final String subscriptionId;
    private final NotificationAddress address;


    public static @Nonnull Builder builder(String subscriptionId) {
        return new Builder(subscriptionId);
    }

    private SubscriptionInfo(String subscriptionId, NotificationAddress address) {
        this.subscriptionId = subscriptionId;
        this.address = address;
    }

    /**
     * Получение id.
     * @return id
     */
    public @Nonnull String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Получение address.
     * @return address
     */
    public @Nonnull NotificationAddress getAddress() {
        return address;
    }

    /**
     * Only the id is hashed, matching equals; two infos with the same id but different addresses
     * are equal, so a set keeps just one of them.
     */
    @Override
    public int hashCode() {
        return Objects.hash(subscriptionId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SubscriptionInfo that = (SubscriptionInfo) o;
        // subscriptionId cannot be null here, because the builder constructor rejects null and
        // empty ids.
        return subscriptionId.equals(that.subscriptionId);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("SubscriptionInfo [");
        sb.append("subscriptionId=[").append(subscriptionId).append(']');
        // Prints the address through its own toString, which hides the client secret.
        sb.append(", address=[").append(address).append(']');
        sb.append(']');
        return sb.toString();
    }

    public static final class Builder {
        /**
         * Final and set in the constructor, so the id cannot change between creating the builder
         * and calling build.
         */
        private final String subscriptionId;
        private NotificationAddress address;

        public Builder(String subscriptionId) {
            if (subscriptionId == null || subscriptionId.isEmpty()) {
                throw new IllegalArgumentException("subscriptionId must not be null");
            }
            this.subscriptionId = subscriptionId;
        }

        public Builder setAddress(NotificationAddress address) {
            this.address = address;
            return this;
        }

        public SubscriptionInfo build() {
            // The only check left at build time, since the id was already checked when the builder
            // was created.
            if (address == null) {
                throw new IllegalArgumentException("address must not be null");
            }
            return new SubscriptionInfo(subscriptionId, address);
        }
    }
}
