/*
 * Immutable application settings that add a nullable debug flag and a list of allowed
 * authentications to the common ApplicationSettings values. Instances are created only by the
 * nested builder. The builder collects mutable values. Its build() method fills in missing
 * instance and external versions and default permissions, checks readiness, and then hands itself
 * to the private constructor. toBuilder and createCopy turn a built object or a builder back into
 * a fresh builder, so a changed copy can be produced without touching the original.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.base.GearsPreconditions;
import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;

import java.util.List;
import java.util.Objects;

import org.threeten.bp.ZoneId;

public final class DefaultApplicationSettings extends ApplicationSettings {
    /**
     * Boxed so it can be null. A null value is accepted only when external availability is off, as
     * enforced by isReadyToBeBuilt.
     */
    private final Boolean debugEnabled;
    private final List<AllowedAuth> allowedAuths;

    @Nonnull
    public static DefaultApplicationSettingsBuilder builder() {
        return new DefaultApplicationSettingsBuilder();
    }

    @Nonnull
    public static DefaultApplicationSettingsBuilder builder(DefaultApplicationSettings source) {
        return new DefaultApplicationSettingsBuilder(source);
    }

    /**
     * Reads every common value from the builder. A builder with no time zone falls back to the
     * system default zone. The two versions are merged into one CompoundVersion, and the storage
     * map values are flattened into an unmodifiable list.
     */
    private DefaultApplicationSettings(DefaultApplicationSettingsBuilder builder) {
        super(
                builder.getPublicationUri(),
                builder.getApplicationId(),
                builder.getDatabase(),
                builder.getAuth(),
                builder.getDisplayName(),
                builder.getDescription(),
                builder.isDevMode(),
                builder.isAutostartingScheduledJobsEnabled(),
                builder.isAutostartingEsbEnabled(),
                builder.getAnonymousUserBinaryDataKey(),
                builder.getTimeZone() == null ? ZoneId.systemDefault() : builder.getTimeZone(),
                builder.getMaxDataUploadSizeKb(),
                builder.isAnonymousUserDataUploadEnabled(),
                builder.getDefaultLocale(),
                CompoundVersion.create(builder.getInstanceVersion(), builder.getExternalVersion()),
                builder.getDefaultStorageId(),
                List.copyOf(builder.getStorages().values()),
                builder.getPermissions(),
                builder.isExternalAvailable()
        );
        this.debugEnabled = builder.debugEnabled;
        // List.copyOf gives an unmodifiable list and throws NullPointerException if any element is
        // null.
        this.allowedAuths = List.copyOf(builder.allowedAuths);
    }

    /**
     * May return null when the builder was given a null debug flag and external availability was
     * off.
     */
    public Boolean isDebugEnabled() {
        return debugEnabled;
    }

    public List<AllowedAuth> allowedAuths() {
        return this.allowedAuths;
    }

    @Nonnull
    @Override
    public ApplicationSettings.ApplicationSettingsBuilder<?> toBuilder() {
        // Starts from an empty builder and lets the inherited fillFrom copy this object's values
        // into it.
        DefaultApplicationSettingsBuilder ret = new DefaultApplicationSettingsBuilder();
        ret.fillFrom(this);
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        DefaultApplicationSettings that = (DefaultApplicationSettings) o;
        // Objects.equals is used because debugEnabled may be null.
        return Objects.equals(debugEnabled, that.debugEnabled) && Objects.equals(allowedAuths, that.allowedAuths);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), debugEnabled, allowedAuths);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("DefaultApplicationSettings [");
        sb.append(", debugEnabled=[").append(debugEnabled).append("], ");
        sb.append(", allowedAuths=[");
        for (AllowedAuth auth : allowedAuths) {
            sb.append(", ").append(auth.toString());
        }
        sb.append(']');
        sb.append(super.toString());
        sb.append(']');
        return sb.toString();
    }

    public static class DefaultApplicationSettingsBuilder
            extends ApplicationSettings.ApplicationSettingsBuilder<DefaultApplicationSettingsBuilder> {

        private static final Boolean DEBUG_ENABLED_DEFAULT_VALUE = Boolean.FALSE;
        private static final List<AllowedAuth> ALLOWED_AUTHS_DEFAULT_VALUE = List.of();
        /**
         * Defaults to FALSE, so a fresh builder never fails the debug check in isReadyToBeBuilt.
         */
        private Boolean debugEnabled = DEBUG_ENABLED_DEFAULT_VALUE;
        private List<AllowedAuth> allowedAuths = ALLOWED_AUTHS_DEFAULT_VALUE;

        public DefaultApplicationSettingsBuilder() {
            // do nothing
        }

        @Nonnull
        @Override
        public DefaultApplicationSettingsBuilder createCopy() {
            DefaultApplicationSettingsBuilder ret = new DefaultApplicationSettingsBuilder();
            // The inherited helper copies the common fields; only the two fields of this class are
            // copied by hand below.
            ret.internalCopyCommonFields(this);
            ret.debugEnabled = this.debugEnabled;
            ret.allowedAuths = List.copyOf(this.allowedAuths);
            return ret;
        }

        public DefaultApplicationSettingsBuilder(DefaultApplicationSettings source) {
            super(source);
            debugEnabled = source.debugEnabled;
            allowedAuths = List.copyOf(source.allowedAuths);
        }

        /**
         * Sets whether debugging is enabled.
         * @param debugEnabled debug.
         * @return this builder.
         */
        @Nonnull
        public DefaultApplicationSettingsBuilder setDebugEnabled(@Nullable Boolean debugEnabled) {
            // Null is allowed here, but build() will then fail its readiness check if external
            // availability is on.
            this.debugEnabled = debugEnabled;
            return this;
        }

        /**
         * Sets the list of allowed authentications.
         * @param allowedAuth list.
         * @return this builder.
         */
        @Nonnull
        public DefaultApplicationSettingsBuilder setAllowedAuths(List<AllowedAuth> allowedAuth) {
            // Copies the list, so later changes to the caller's list are not seen. A null list or
            // a null element throws NullPointerException.
            this.allowedAuths = List.copyOf(allowedAuth);
            return this;
        }

        /**
         * Returns whether debugging is enabled.
         * @return true, if debugging is enabled.
         */
        @Nullable
        public Boolean isDebugEnabled() {
            return debugEnabled;
        }

        /**
         * Returns allowed auths for building.
         * @return list.
         */
        public List<AllowedAuth> getAllowedAuths() {
            return allowedAuths;
        }

        @Override
        public boolean isReadyToBeBuilt() {
            // Example: with external availability true and debugEnabled null, this returns false;
            // with external availability false, the debug flag is not checked at all.
            return super.isReadyToBeBuilt()
                    && (!isExternalAvailable() || isDebugEnabled() != null);
        }

        @Override
        public DefaultApplicationSettings build() {
            // Both versions default to a Version built from the ApplicationSettings simple name
            // and the application id, so they need not be set by callers.
            if (this.getInstanceVersion() == null) {
                this.setInstanceVersion(new Version(ApplicationSettings.class.getSimpleName(), this.getApplicationId()));
            }
            if (this.getExternalVersion() == null) {
                this.setExternalVersion(new Version(ApplicationSettings.class.getSimpleName(), this.getApplicationId()));
            }
            // Substitutes default permissions only when none were set; explicitly set permissions
            // pass through unchanged.
            this.setPermissions(this.getPermissions() == null ? Permissions.createDefault() : this.getPermissions());
            // Runs after the defaults above, so the filled-in versions and permissions count
            // toward readiness.
            GearsPreconditions.checkState(this.isReadyToBeBuilt(), "settings must be ready to be built.");
            return new DefaultApplicationSettings(this);
        }

        @Override
        protected void internalFillFrom(ApplicationSettings source) {
            // The cast throws ClassCastException if the source is another ApplicationSettings
            // subtype.
            final DefaultApplicationSettings typed = (DefaultApplicationSettings) source;
            this.debugEnabled = typed.isDebugEnabled();
            this.allowedAuths = List.copyOf(typed.allowedAuths);
        }

        @Override
        protected void internalFillFrom(DefaultApplicationSettingsBuilder source) {
            this.debugEnabled = source.debugEnabled;
            this.allowedAuths = List.copyOf(source.allowedAuths);
        }

        protected final void validate() {
            // Same readiness rule as build(), but without a message.
            GearsPreconditions.checkState(this.isReadyToBeBuilt());
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof DefaultApplicationSettingsBuilder)) return false;
            if (!super.equals(o)) return false;
            DefaultApplicationSettingsBuilder that = (DefaultApplicationSettingsBuilder) o;
            return debugEnabled == that.debugEnabled
                    && Objects.equals(allowedAuths, that.allowedAuths);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), debugEnabled, allowedAuths);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("DefaultApplicationSettingsBuilder [");
            sb.append("debugEnabled=[").append(debugEnabled).append("], ");
            sb.append("allowedAuths=[");
            for (var auth : allowedAuths) {
                sb.append(auth.toString()).append(", ");
            }
            sb.append("], ");
            sb.append(super.toString());
            sb.append(']');
            return sb.toString();
        }
    }
}
