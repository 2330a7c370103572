/*
 * Immutable event describing a change to one application: its id, an optional publication URI, and
 * its application, project and data states. Instances come only from the builder, whose build
 * requires a non-empty id and a set event type; the URI and all three states may stay null. Unlike
 * AppManagerEvent, the event type is chosen per instance, so this class can carry any EventType
 * value. Equality and hashing cover all six fields.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.ApplicationDataState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationProjectState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationStateType;

import java.util.Objects;

public final class ApplicationStateChangedEvent implements IEvent {

    private final String applicationId;
    private final String publicationUri;
    /**
     * Comes from the builder rather than being fixed, so getEventType returns whatever value the
     * caller set.
     */
    private final EventType eventType;
    private final ApplicationStateType applicationState;
    private final ApplicationProjectState projectState;
    private final ApplicationDataState dataState;

    public static @Nonnull Builder builder() {
        return new Builder();
    }

    private ApplicationStateChangedEvent(
            String applicationId,
            String publicationUri,
            EventType eventType,
            ApplicationStateType applicationState,
            ApplicationProjectState projectState,
            ApplicationDataState dataState) {
        this.applicationId = applicationId;
        this.publicationUri = publicationUri;
        this.eventType = eventType;
        this.applicationState = applicationState;
        this.projectState = projectState;
        this.dataState = dataState;
    }

    @Override
    public @Nonnull EventType getEventType() {
        return eventType;
    }

    public @Nonnull String getApplicationId() {
        return applicationId;
    }

    public @Nullable String getPublicationUri() {
        return publicationUri;
    }

    public @Nullable ApplicationStateType getApplicationState() {
        return applicationState;
    }

    public @Nonnull ApplicationProjectState getProjectState() {
        return projectState;
    }

    public @Nonnull ApplicationDataState getDataState() {
        return dataState;
    }

    @Override
    public String toString() {
        // Prints every field in brackets; unset values appear as null.
        StringBuilder sb = new StringBuilder("ApplicationStateChangedEvent [");
        sb.append("applicationId=[").append(applicationId).append(']');
        sb.append(", publicationUri=[").append(publicationUri).append(']');
        sb.append(", eventType=[").append(eventType).append(']');
        sb.append(", applicationState=[").append(applicationState).append(']');
        sb.append(", projectState=[").append(projectState).append(']');
        sb.append(", dataState=[").append(dataState).append(']');
        sb.append(']');
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ApplicationStateChangedEvent that = (ApplicationStateChangedEvent) o;
        // applicationId is dereferenced directly because build rejects null ids. The enum fields
        // compare by identity, which also treats two nulls as equal. Only publicationUri goes
        // through Objects.equals.
        return applicationId.equals(that.applicationId) && eventType == that.eventType && applicationState == that.applicationState && projectState == that.projectState && dataState == that.dataState && Objects.equals(
                publicationUri,
                that.publicationUri);
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares.
        return Objects.hash(applicationId, publicationUri, eventType, applicationState, projectState, dataState);
    }

    /**
     * Setters return the builder for chaining, and each build call copies the current values into
     * a new event, so one builder can produce several events.
     */
    public static final class Builder {
        private String applicationId;
        private String publicationUri;
        private EventType eventType;
        private ApplicationStateType applicationState;
        private ApplicationProjectState projectState;
        private ApplicationDataState dataState;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setPublicationUri(@Nullable String publicationUri) {
            this.publicationUri = publicationUri;
            return this;
        }

        public Builder setEventType(EventType eventType) {
            this.eventType = eventType;
            return this;
        }

        public Builder setApplicationState(@Nullable ApplicationStateType applicationState) {
            this.applicationState = applicationState;
            return this;
        }

        public Builder setProjectState(@Nullable ApplicationProjectState projectState) {
            this.projectState = projectState;
            return this;
        }

        public Builder setDataState(@Nullable ApplicationDataState dataState) {
            this.dataState = dataState;
            return this;
        }

        public ApplicationStateChangedEvent build() {
            // An empty id is rejected just like a missing one; for example, "" fails while "app1"
            // passes.
            if (applicationId == null || applicationId.isEmpty()) {
                throw new IllegalArgumentException("applicationId must not be null or empty");
            }
            // The only other required value; an event with all three states unset still builds.
            if (eventType == null) {
                throw new IllegalArgumentException("eventType must not be null");
            }
            return new ApplicationStateChangedEvent(
                    applicationId,
                    publicationUri,
                    eventType,
                    applicationState,
                    projectState,
                    dataState);
        }
    }
}
