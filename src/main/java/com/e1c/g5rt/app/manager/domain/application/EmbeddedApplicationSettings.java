/*
 * Immutable settings for an embedded application, adding an optional embedded project version to
 * ApplicationSettings. Unlike the default variant, the constructor fixes most behavioural values
 * instead of reading them from the builder. The builder is reachable only through the static
 * builder methods because its constructors are private. Its build() method fills missing versions,
 * rewrites the permissions with deployment info access enabled, checks readiness and then
 * constructs.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.base.GearsPreconditions;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;

import java.util.List;
import java.util.Objects;

import org.threeten.bp.ZoneId;

public final class EmbeddedApplicationSettings extends ApplicationSettings {
    @Nullable
    private final String embeddedProjectVersion;

    @Nonnull
    public static EmbeddedApplicationSettingsBuilder builder() {
        return new EmbeddedApplicationSettingsBuilder();
    }

    @Nonnull
    public static EmbeddedApplicationSettingsBuilder builder(EmbeddedApplicationSettings source) {
        return new EmbeddedApplicationSettingsBuilder(source);
    }

    private EmbeddedApplicationSettings(EmbeddedApplicationSettingsBuilder builder) {
        // Fixed values regardless of the builder: dev mode off, scheduled-job and ESB autostart
        // on, system default time zone, maximum upload size 0, anonymous upload off, and external
        // availability true.
        super(
                builder.getPublicationUri(),
                builder.getApplicationId(),
                builder.getDatabase(),
                builder.getAuth(),
                builder.getDisplayName(),
                builder.getDescription(),
                Boolean.FALSE,
                Boolean.TRUE,
                Boolean.TRUE,
                builder.getAnonymousUserBinaryDataKey(),
                ZoneId.systemDefault(),
                0L,
                Boolean.FALSE,
                builder.getDefaultLocale(),
                CompoundVersion.create(builder.getInstanceVersion(), builder.getExternalVersion()),
                builder.getDefaultStorageId(),
                List.copyOf(builder.getStorages().values()),
                builder.getPermissions(),
                true
        );
        // The version may stay null; nothing in build() requires it.
        this.embeddedProjectVersion = builder.embeddedProjectVersion;
    }

    @Nullable
    public String embeddedProjectVersion() {
        return embeddedProjectVersion;
    }

    @Nonnull
    @Override
    public ApplicationSettings.ApplicationSettingsBuilder<?> toBuilder() {
        // Uses the private no-argument constructor, then the inherited fillFrom copies this
        // object's values.
        EmbeddedApplicationSettingsBuilder ret = new EmbeddedApplicationSettingsBuilder();
        ret.fillFrom(this);
        return ret;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        EmbeddedApplicationSettings that = (EmbeddedApplicationSettings) o;
        return Objects.equals(embeddedProjectVersion, that.embeddedProjectVersion);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), embeddedProjectVersion);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("EmbeddedApplicationSettings [");
        sb.append(", embeddedProjectVersion=[").append(embeddedProjectVersion).append("], ");
        sb.append(super.toString());
        sb.append(']');
        return sb.toString();
    }

    public static final class EmbeddedApplicationSettingsBuilder
            extends ApplicationSettings.ApplicationSettingsBuilder<EmbeddedApplicationSettingsBuilder> {
        @Nullable
        private String embeddedProjectVersion;

        private EmbeddedApplicationSettingsBuilder() {
            // do nothing
        }

        @Override
        public EmbeddedApplicationSettingsBuilder createCopy() {
            EmbeddedApplicationSettingsBuilder ret = new EmbeddedApplicationSettingsBuilder();
            // Common fields are copied by the inherited helper; only the embedded project version
            // is copied here.
            ret.internalCopyCommonFields(this);
            ret.embeddedProjectVersion = this.embeddedProjectVersion;
            return ret;
        }

        @Override
        protected void internalFillFrom(ApplicationSettings source) {
            // The cast throws ClassCastException if the source is not an
            // EmbeddedApplicationSettings.
            this.embeddedProjectVersion = ((EmbeddedApplicationSettings) source).embeddedProjectVersion();
        }

        @Override
        protected void internalFillFrom(EmbeddedApplicationSettingsBuilder source) {
            this.embeddedProjectVersion = source.embeddedProjectVersion;
        }

        private EmbeddedApplicationSettingsBuilder(EmbeddedApplicationSettings source) {
            // The superclass constructor takes the common values from the source; only the
            // embedded project version is added here.
            super(source);
            embeddedProjectVersion = source.embeddedProjectVersion;
        }

        public EmbeddedApplicationSettingsBuilder setEmbeddedProjectVersion(@Nullable String embeddedProjectVersion) {
            this.embeddedProjectVersion = embeddedProjectVersion;
            // Returns self() rather than this, keeping the builder's generic self type for chained
            // calls.
            return self();
        }

        @Nullable
        public String getEmbeddedProjectVersion() {
            return embeddedProjectVersion;
        }

        @Override
        public EmbeddedApplicationSettings build() {
            // Missing versions default to a Version built from the ApplicationSettings simple name
            // and the application id, as in the default settings builder.
            if (this.getInstanceVersion() == null) {
                this.setInstanceVersion(new Version(ApplicationSettings.class.getSimpleName(), this.getApplicationId()));
            }
            if (this.getExternalVersion() == null) {
                this.setExternalVersion(new Version(ApplicationSettings.class.getSimpleName(), this.getApplicationId()));
            }
            // Unlike the default builder, this always replaces the permissions with
            // copyWithDeploymentInfoAccess(..., true). The builder's own field is overwritten, so
            // a second build() call starts from the already adjusted value.
            this.setPermissions(Permissions.copyWithDeploymentInfoAccess(this.getPermissions(), true));
            // Runs after the defaults above, so the filled-in versions and permissions count
            // toward readiness.
            GearsPreconditions.checkState(this.isReadyToBeBuilt(), "settings must be ready to be built.");
            return new EmbeddedApplicationSettings(this);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof EmbeddedApplicationSettingsBuilder)) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            EmbeddedApplicationSettingsBuilder that = (EmbeddedApplicationSettingsBuilder) o;
            // Objects.equals is used because the embedded project version may be null on either
            // side.
            return Objects.equals(embeddedProjectVersion, that.embeddedProjectVersion);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), embeddedProjectVersion);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("EmbeddedApplicationSettingsBuilder [");
            sb.append("embeddedConfigurationVersion=[").append(embeddedProjectVersion).append("], ");
            sb.append(super.toString());
            sb.append(']');
            return sb.toString();
        }
    }
}
