/*
 * Kinds of events delivered to subscribers, as returned by IEvent.getEventType.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

public enum EventType {
    APP_STATE_CHANGE,
    APP_STOP,
    APP_DELETE,
    APP_MANAGER_STATE_CHANGE
}
