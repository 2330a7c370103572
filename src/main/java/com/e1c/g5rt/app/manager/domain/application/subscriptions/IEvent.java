/*
 * Common contract for events: each one reports a non-null EventType naming its kind.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import com.e1c.annotations.Nonnull;

public interface IEvent {
    @Nonnull
    EventType getEventType();
}
