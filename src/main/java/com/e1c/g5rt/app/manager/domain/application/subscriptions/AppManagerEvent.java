/*
 * Event signalling that the app manager has started or is stopping. Its event type is always
 * APP_MANAGER_STATE_CHANGE, and each instance carries a non-null change kind.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nonnull;

public class AppManagerEvent implements IEvent {

    private final AppManagerStateChangeType changeType;

    public AppManagerEvent(AppManagerStateChangeType changeType) {
        // Checked in the constructor, so no instance can exist without a change kind.
        if (changeType == null) {
            throw new IllegalArgumentException("changeType must not be null");
        }
        this.changeType = changeType;
    }

    @Override
    public @Nonnull EventType getEventType() {
        return EventType.APP_MANAGER_STATE_CHANGE;
    }

    public @Nonnull AppManagerStateChangeType getChangeType() {
        return changeType;
    }

    @Override
    public String toString() {
        return "AppManagerEvent[changeType=" + changeType + "]";
    }

    public enum AppManagerStateChangeType {
        STARTED,
        STOPPING
    }

}
