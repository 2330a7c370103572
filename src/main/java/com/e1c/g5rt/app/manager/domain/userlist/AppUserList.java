/*
 * Links one application to one user list by their ids, and holds two flags for that link: whether
 * the list is the application's default and whether it connects on login. Instances are immutable
 * and are made only through the nested builder. The builder can start empty or be seeded from an
 * existing link, so one flag can be changed and a new object created. Equality and hashing use
 * only the two ids, so links that differ only in their flags count as the same pair.
 */
package com.e1c.g5rt.app.manager.domain.userlist;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.util.Objects;
import java.util.UUID;

/**
 * Represents a many-to-many relationship between applications and user lists.
 * <p>
 * As applications and user list are separate aggregates, they share only by ids of their objects.
 */
public final class AppUserList {

  private final G5ApplicationId appId;
  private final UUID userListId;
  private final boolean isDefault;
  private final boolean connectOnLogin;

  /**
   * Private so callers must go through the builder; no argument is checked here, so null ids pass
   * through exactly as given.
   */
  private AppUserList(
      final G5ApplicationId appId,
      final UUID userListId,
      final boolean isDefault,
      final boolean connectOnLogin
  ) {
    this.appId = appId;
    this.userListId = userListId;
    this.isDefault = isDefault;
    this.connectOnLogin = connectOnLogin;
  }

  public G5ApplicationId appId() {
    return appId;
  }

  public @Nonnull UUID userListId() {
    return userListId;
  }

  /**
   * @return whether this user list is the default one for the application
   */
  public boolean isDefault() {
    return isDefault;
  }

  public boolean connectOnLogin() {
    return connectOnLogin;
  }

  @Nonnull
  public static AppUserListBuilder newBuilder() {
    return new AppUserListBuilder();
  }

  @Nonnull
  public static AppUserListBuilder newBuilder(AppUserList appUserList) {
    return new AppUserListBuilder()
        .withAppId(appUserList.appId())
        .withUserListId(appUserList.userListId())
        .withDefault(appUserList.isDefault())
        .withConnectOnLogin(appUserList.connectOnLogin())
        ;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    // The flags are not compared, so a hash set of these holds at most one entry per application
    // and user-list pair.
    AppUserList that = (AppUserList) o;
    return Objects.equals(appId, that.appId) &&
        Objects.equals(userListId, that.userListId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(appId, userListId);
  }

  @Override
  public String toString() {
    return "AppUserList[" +
        "appId=[" + appId +
        "], userListId=[" + userListId +
        "], isDefault=[" + isDefault +
        "], connectOnLogin=[" + connectOnLogin +
        "]]";
  }

  public final static class AppUserListBuilder {

    /**
     * Fields start as null and false, so anything not set reaches the built object with those
     * values.
     */
    private G5ApplicationId appId;
    private UUID userListId;
    private boolean isDefault;
    private boolean connectOnLogin;

    private AppUserListBuilder() {
    }

    @Nonnull
    public AppUserListBuilder withAppId(final G5ApplicationId appId) {
      this.appId = appId;
      return this;
    }

    @Nonnull
    public AppUserListBuilder withUserListId(final UUID userListId) {
      this.userListId = userListId;
      return this;
    }

    @Nonnull
    public AppUserListBuilder withDefault(final boolean isDefault) {
      this.isDefault = isDefault;
      return this;
    }

    @Nonnull
    public AppUserListBuilder withConnectOnLogin(final boolean connectOnLogin) {
      this.connectOnLogin = connectOnLogin;
      return this;
    }

    @Nonnull
    public AppUserList createAppUserList() {
      return new AppUserList(
          appId,
          userListId,
          isDefault,
          connectOnLogin);
    }
  }

}
