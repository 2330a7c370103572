/*
 * Checks the subscription domain: notification addresses and their checks, subscriptions
 * identified by id, and notifications that carry application and manager events to one
 * subscription. The address helper returns a valid builder, and each check changes one part of it.
 * Built objects do not change when their builder is used again.
 */
package com.e1c.g5rt.app.manager.domain.application.subscriptions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.application.ApplicationDataState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationStateType;

import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class SubscriptionsTest {

    @Test
    void notificationCarriesEventsToASubscription() {
        NotificationAddress address = address().build();
        // The text form of an address leaves out the client secret.
        assertFalse(address.toString().contains("s3cret"));
        SubscriptionInfo subscription = SubscriptionInfo.builder("sub1").setAddress(address).build();
        SubscriptionInfo moved = SubscriptionInfo.builder("sub1").setAddress(address().setPort(9000).build()).build();
        // The same id with different addresses counts once in a HashSet, and a different id makes
        // them unequal, so equality goes by the id, not the address.
        assertEquals(1, new HashSet<>(List.of(subscription, moved)).size());
        assertNotEquals(subscription, SubscriptionInfo.builder("sub2").setAddress(address).build());

        // An application event carries the application id, event type, application state and data
        // state.
        ApplicationStateChangedEvent stopped = ApplicationStateChangedEvent.builder().setApplicationId("app1")
                .setEventType(EventType.APP_STOP).setApplicationState(ApplicationStateType.STOPPED)
                .setDataState(ApplicationDataState.UP_TO_DATE).build();
        Notification.Builder builder = Notification.builder().setSubscriptionId(subscription.getSubscriptionId())
                .addEvent(stopped);
        // Events added to the builder after build do not reach the notification already built,
        // while a later build has all events in the order they were added.
        Notification notification = builder.build();
        builder.addAllEvents(List.of(new AppManagerEvent(AppManagerEvent.AppManagerStateChangeType.STOPPING)));
        assertEquals(List.of(stopped), notification.getEvents());
        // AppManagerEvent reports APP_MANAGER_STATE_CHANGE as its event type.
        assertEquals(List.of(EventType.APP_STOP, EventType.APP_MANAGER_STATE_CHANGE),
                builder.build().getEvents().stream().map(IEvent::getEventType).collect(Collectors.toList()));
    }

    @Test
    void addressChecksItsPartsAndPortRange() {
        // Ports 0 to 65535 are accepted, and one past either end is refused when building.
        assertEquals(0, address().setPort(0).build().getPort());
        assertEquals(65535, address().setPort(65535).build().getPort());
        assertThrows(IllegalArgumentException.class, () -> address().setPort(65536).build());
        assertThrows(IllegalArgumentException.class, () -> address().setPort(-1).build());
        // An empty secret and a null path are refused, as are an empty subscription id at builder
        // creation, a subscription without an address and an empty notification.
        assertThrows(IllegalArgumentException.class, () -> address().setClientSecret("").build());
        assertThrows(IllegalArgumentException.class, () -> address().setPath(null).build());
        assertThrows(IllegalArgumentException.class, () -> SubscriptionInfo.builder(""));
        assertThrows(IllegalArgumentException.class, () -> SubscriptionInfo.builder("sub1").build());
        assertThrows(IllegalArgumentException.class, () -> Notification.builder().build());
        // An application event without an event type is refused, and an AppManagerEvent needs a
        // change type.
        assertThrows(IllegalArgumentException.class, () -> ApplicationStateChangedEvent.builder()
                .setApplicationId("app1").build());
        assertThrows(IllegalArgumentException.class, () -> new AppManagerEvent(null));
        // State and data state may be left out, as for APP_DELETE here, and two events with the
        // same fields are equal.
        assertTrue(ApplicationStateChangedEvent.builder().setApplicationId("app1").setEventType(EventType.APP_DELETE)
                .build().equals(ApplicationStateChangedEvent.builder().setApplicationId("app1")
                        .setEventType(EventType.APP_DELETE).build()));
    }

    /**
     * A complete valid address builder for the tests to change one part at a time.
     */
    private static NotificationAddress.Builder address() {
        return NotificationAddress.builder().setProtocol("https").setAddress("notify.local").setPort(8443)
                .setPath("/events").setClientId("client1").setClientSecret("s3cret");
    }
}
