/*
 * Carries a read-only snapshot of an application's state, settings, data state, project state,
 * optional error and optional user lists, assembled through the nested builder. Each setter except
 * the error-message one rejects a null argument at once with IllegalArgumentException. Every
 * setter returns the builder for chaining, and a later call to the same setter replaces the
 * earlier value. build then checks, with IllegalStateException, that the settings, state, data
 * state and project state were all set. It then hands the builder to the private constructor,
 * which copies the fields one for one.
 */
package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.application.AnsApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.ApplicationDataState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationErrorMessage;
import com.e1c.g5rt.app.manager.domain.application.ApplicationProjectState;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.ApplicationState;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings;
import com.e1c.g5rt.app.manager.domain.application.EmbeddedApplicationSettings;
import com.google.common.base.Preconditions;

import java.util.List;
import java.util.UUID;

/**
 * Detailed application information.
 *
 * @see com.e1c.g5rt.app.manager.domain.application.Application
 */
public final class ApplicationInfo {
    private final ApplicationState applicationState;
    private final ApplicationSettings applicationSettings;
    private final ApplicationDataState applicationDataState;
    private final ApplicationProjectState applicationProjectState;
    /**
     * Null when no error was given to the builder.
     */
    private final ApplicationErrorMessage applicationErrorMessage;
    /**
     * Both this and the default list stay null when setUserLists was never called; otherwise this
     * holds the same list object the caller passed in.
     */
    private final List<UUID> userLists;
    private final UUID defaultUserList;

    private ApplicationInfo(Builder builder) {
        this.applicationState = builder.applicationState;
        this.applicationSettings = builder.applicationSettings;
        this.applicationDataState = builder.applicationDataState;
        // The builder keeps the project state under the name applicationConfigurationState, and it
        // is mapped to the project-state field here.
        this.applicationProjectState = builder.applicationConfigurationState;
        this.applicationErrorMessage = builder.applicationErrorMessage;
        this.userLists = builder.userLists;
        this.defaultUserList = builder.defaultUserList;
    }

    /** Returns current state for {@link com.e1c.g5rt.app.manager.domain.application.Application}. */
    @Nonnull
    public ApplicationState getApplicationState() {
        return applicationState;
    }

    /** Returns configured {@link ApplicationSettings}. */
    @Nonnull
    public ApplicationSettings getApplicationSettings() {
        return applicationSettings;
    }

    /** Returns state of the data of the application. */
    @Nonnull
    public ApplicationDataState getApplicationDataState() {
        return applicationDataState;
    }

    /** Returns state of the project files of the application. */
    @Nonnull
    public ApplicationProjectState getApplicationProjectState() {
        return applicationProjectState;
    }

    /** Returns application error message. */
    @Nullable
    public ApplicationErrorMessage getApplicationErrorMessage() {
        return applicationErrorMessage;
    }

    /** Returns user lists used in application when {@link com.e1c.g5rt.security.AuthorizationSettings.UserListSettings} is used. */
    @Nullable
    public List<UUID> getUserLists() {
        return userLists;
    }

    /** Returns default user list used in application when {@link com.e1c.g5rt.security.AuthorizationSettings.UserListSettings} is used. */
    @Nullable
    public UUID getDefaultUserList() {
        return defaultUserList;
    }

    /**
     * Detailed application information builder.
     *
     * @see ApplicationInfo
     * @see com.e1c.g5rt.app.manager.domain.application.Application
     */
    public static final class Builder {
        /**
         * These four start null, and build fails if any of them is still unset.
         */
        private ApplicationState applicationState;
        private ApplicationSettings applicationSettings;
        private ApplicationDataState applicationDataState;
        private ApplicationProjectState applicationConfigurationState;
        private @Nullable List<UUID> userLists;
        private @Nullable UUID defaultUserList;
        private @Nullable ApplicationErrorMessage applicationErrorMessage;

        public Builder setApplicationState(ApplicationState applicationState) {
            Preconditions.checkArgument(applicationState != null, "applicationState must not be null");
            this.applicationState = applicationState;
            return this;
        }

        /**
         * The three overloads accept only the three shown settings types but store each in one
         * ApplicationSettings field, so whichever overload is called last wins.
         */
        public Builder setApplicationSettings(DefaultApplicationSettings defaultApplicationSettings) {
            Preconditions.checkArgument(defaultApplicationSettings != null, "defaultApplicationSettings must not be null");
            this.applicationSettings = defaultApplicationSettings;
            return this;
        }

        public Builder setApplicationSettings(AnsApplicationSettings applicationSettings) {
            Preconditions.checkArgument(applicationSettings != null, "applicationSettings must not be null");
            this.applicationSettings = applicationSettings;
            return this;
        }

        public Builder setApplicationSettings(EmbeddedApplicationSettings applicationSettings) {
            Preconditions.checkArgument(applicationSettings != null, "applicationSettings must not be null");
            this.applicationSettings = applicationSettings;
            return this;
        }

        public Builder setApplicationDataState(ApplicationDataState applicationDataState) {
            Preconditions.checkArgument(applicationDataState != null, "applicationDataState must not be null");
            this.applicationDataState = applicationDataState;
            return this;
        }

        public Builder setApplicationConfigurationState(ApplicationProjectState applicationConfigurationState) {
            Preconditions.checkArgument(applicationConfigurationState != null,
                    "applicationConfigurationState must not be null");
            this.applicationConfigurationState = applicationConfigurationState;
            return this;
        }

        /**
         * The only setter that accepts null, which clears any error set earlier.
         */
        public Builder setApplicationErrorMessage(@Nullable ApplicationErrorMessage applicationErrorMessage) {
            this.applicationErrorMessage = applicationErrorMessage;
            return this;
        }

        /**
         * An empty list skips both checks, so any default, null included, is kept with it. A
         * non-empty list needs a default that it contains: for the list [A, B], a default of B
         * passes, C fails the membership test and null fails the first check.
         */
        public Builder setUserLists(List<UUID> userLists, @Nullable UUID defaultUserList) {
            Preconditions.checkArgument(userLists != null, "userLists must not be null");
            if (!userLists.isEmpty() && defaultUserList == null) {
                throw new IllegalArgumentException("defaultUserList must be not null");
            } else if (!userLists.isEmpty() && !userLists.contains(defaultUserList)) {
                throw new IllegalArgumentException("defaultUserList must be in userLists");
            }
            // Both values are stored only after the checks pass, so a rejected call leaves the
            // earlier lists in place.
            this.userLists = userLists;
            this.defaultUserList = defaultUserList;
            return this;
        }

        public @Nonnull ApplicationInfo build() {
            // Missing required fields raise IllegalStateException here, while bad setter arguments
            // raise IllegalArgumentException. The settings are checked first, so a builder with
            // nothing set reports the settings.
            Preconditions.checkState(this.applicationSettings != null, "applicationSettings must be set");
            Preconditions.checkState(this.applicationState != null, "applicationState must be set");
            Preconditions.checkState(this.applicationDataState != null, "applicationDataState must be set");
            Preconditions.checkState(this.applicationConfigurationState != null,
                    "applicationConfigurationState must be set");

            // The error message and the user lists are not checked, so a built info may hold null
            // for them.
            return new ApplicationInfo(this);
        }
    }
}
