/*
 * A batch of events addressed to one subscription. The builder collects a subscription id and
 * events in the order they are added. build checks the id and passes both to the private
 * constructor, which checks them again and copies the list.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nonnull;

import java.util.ArrayList;
import java.util.List;

public final class Notification {

    private final String subscriptionId;
    private final List<IEvent> events;

    public static @Nonnull Builder builder() {
        return new Builder();
    }

    private Notification(String subscriptionId, List<IEvent> events) {
        // Repeats the builder's check so the constructor enforces the rule itself; empty ids are
        // rejected as well.
        if (subscriptionId == null || subscriptionId.isEmpty()) {
            throw new IllegalArgumentException("subscriptionId must not be null");
        }
        if (events == null) {
            throw new IllegalArgumentException("events must not be null");
        }
        this.subscriptionId = subscriptionId;
        // Copying separates the notification from the builder's list, so events added to the
        // builder after build do not show up in an already built notification.
        this.events = new ArrayList<>(events);
    }

    /**
     * Получение subscriptionId
     * @return subscriptionId
     */
    public @Nonnull String getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Получение events
     * @return events
     */
    public @Nonnull List<IEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Notification [");
        sb.append("subscriptionId=[").append(subscriptionId).append(']');
        // Prints only the number of events, not the events themselves.
        sb.append(", events.size=[").append(events.size()).append(']');
        sb.append(']');
        return sb.toString();
    }

    public static final class Builder {
        private String subscriptionId;
        /**
         * Starts empty, so a notification with no events is allowed.
         */
        private final List<IEvent> events = new ArrayList<>();

        public Builder setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
            return this;
        }

        public Builder addEvent(IEvent event) {
            this.events.add(event);
            return this;
        }

        /**
         * Appends the given events in their list order, after any events already added.
         */
        public Builder addAllEvents(List<IEvent> eventToAdd) {
            this.events.addAll(eventToAdd);
            return this;
        }

        public Notification build() {
            if (subscriptionId == null || subscriptionId.isEmpty()) {
                throw new IllegalArgumentException("subscriptionId must not be null or empty");
            }
            return new Notification(subscriptionId, events);
        }
    }
}
