/*
 * Wraps a list of user-list ids as a value object, rejecting a null list at construction and
 * comparing instances by their lists.
 */
package com.e1c.g5rt.app.manager.domain.userlist;

import com.e1c.annotations.Nonnull;

import java.util.List;
import java.util.Objects;
import java.util.UUID;

import java8.util.Lists;

public final class UserListIds {
  private final List<UUID> userListIds;

  public UserListIds(final List<UUID> userListIds) {
    if (userListIds == null) {
      throw new IllegalArgumentException("userListIds must not be null");
    }
    this.userListIds = Lists.copyOf(userListIds);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    UserListIds that = (UserListIds) o;
    // List equality is element by element in order, so the same ids in another order make unequal
    // objects.
    return Objects.equals(userListIds, that.userListIds);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userListIds);
  }

  @Nonnull
  public List<UUID> getUserListIds() {
    return userListIds;
  }
}
