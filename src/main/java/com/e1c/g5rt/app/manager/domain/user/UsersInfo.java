/*
 * Wraps a list of user records as an immutable value whose equality and hash code depend only on
 * the list contents, in order.
 */
package com.e1c.g5rt.app.manager.domain.user;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appengine.core.variant.shared.identity.UserInfo;

import java.util.List;
import java.util.Objects;

/**
 * Describe an user information list which is managed by manager
 */
public final class UsersInfo
{
   private final List<UserInfo> usersInfo;

   public UsersInfo(List<UserInfo> usersInfo) {
      if(usersInfo == null) {
         throw new IllegalArgumentException("usersInfo must not be null");
      }
      // List.copyOf takes an unmodifiable copy, so later changes to the caller's list are not seen
      // here, and null elements throw NullPointerException.
      this.usersInfo = List.copyOf(usersInfo);
   }

   public @Nonnull List<UserInfo> getUsersInfo()
   {
      return usersInfo;
   }

   @Override
   public boolean equals(Object o)
   {
      if(this == o)return true;
      if(o == null || getClass() != o.getClass())return false;
      UsersInfo other = (UsersInfo)o;
      return Objects.equals(usersInfo, other.usersInfo);
   }

   @Override
   public int hashCode()
   {
      return Objects.hash(usersInfo);
   }
}
