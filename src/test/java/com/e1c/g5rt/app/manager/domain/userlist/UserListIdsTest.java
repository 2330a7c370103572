/*
 * Checks that lists of user-list ids and of users copy their input, compare in order and refuse
 * null, and that an app-to-user-list link stays equal when its default and connect-on-login flags
 * change.
 */
package com.e1c.g5rt.app.manager.domain.userlist;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.user.UsersInfo;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class UserListIdsTest {

    @Test
    void userListsAndUsersAreCopiedAndComparedInOrder() {
        UUID a = UUID.randomUUID();
        UUID b = UUID.randomUUID();
        List<UUID> ids = new ArrayList<>(List.of(a, b));
        UserListIds listIds = new UserListIds(ids);
        // Clearing the source list after construction leaves the ids intact, so the constructor
        // keeps its own copy.
        ids.clear();
        assertEquals(new UserListIds(List.of(a, b)), listIds);
        // The same ids in the other order are unequal, so equality depends on order.
        assertNotEquals(new UserListIds(List.of(b, a)), listIds);
        assertThrows(IllegalArgumentException.class, () -> new UserListIds(null));

        AppUserList link = AppUserList.newBuilder().withAppId(APP).withUserListId(a).createAppUserList();
        // The copying builder starts from link's values; link itself stays non-default below, and
        // the two still compare equal despite the changed flags.
        AppUserList relinked = AppUserList.newBuilder(link).withDefault(true).withConnectOnLogin(true).createAppUserList();
        assertEquals(link, relinked);
        assertFalse(link.isDefault());
        assertTrue(relinked.isDefault() && relinked.connectOnLogin());

        UserInfo first = new UserInfo("user1");
        UserInfo second = new UserInfo("user2");
        // A UserInfo made separately with the same id counts as equal, since records compare by
        // their components.
        assertEquals(new UsersInfo(List.of(first, second)), new UsersInfo(List.of(new UserInfo("user1"), second)));
        // Swapping the two users makes the lists unequal, as order counts here too.
        assertNotEquals(new UsersInfo(List.of(second, first)), new UsersInfo(List.of(first, second)));
        assertThrows(IllegalArgumentException.class, () -> new UsersInfo(null));
    }
}
