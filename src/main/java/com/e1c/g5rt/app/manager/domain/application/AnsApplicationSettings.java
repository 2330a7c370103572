/*
 * Builds immutable ans application settings on top of ApplicationSettings and adds a nullable
 * v8Url. The builder collects the common fields plus v8Url. build fills missing versions, replaces
 * the permissions and checks readiness, then the private constructor passes fixed values for the
 * fields an ans application cannot choose. toBuilder, createCopy and the copying constructor carry
 * v8Url across, and equals, hashCode and toString add it to the parent's result.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.base.GearsPreconditions;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;

import java.util.List;
import java.util.Objects;

import org.threeten.bp.ZoneId;

/**
 * An application setting class for ans backend.
 * <p>Differs from general {@link ApplicationSettings} by only 1 additional text field {@code v8Url}.<br>
 * It contains information about 1c:Enterprise 8 thin client URL.
 * </p>
 */
public final class AnsApplicationSettings extends ApplicationSettings {

	@Nullable
	private final String v8Url;

	@Nonnull
	public static AnsApplicationSettingsBuilder builder() {
		return new AnsApplicationSettingsBuilder();
	}

	@Nonnull
	public static AnsApplicationSettingsBuilder builder(AnsApplicationSettings source) {
		// The builder is prefilled through the parent's copying constructor, and then v8Url is
		// copied as well.
		return new AnsApplicationSettingsBuilder(source);
	}

	private AnsApplicationSettings(AnsApplicationSettingsBuilder builder) {
		// Every ans application has development mode off, scheduled jobs and ESB autostart on, the
		// system time zone, an upload limit of 0 and anonymous upload off. The builder cannot
		// change these.
		// List.copyOf also rejects null storages.
		super(
				builder.getPublicationUri(),
				builder.getApplicationId(),
				builder.getDatabase(),
				builder.getAuth(),
				builder.getDisplayName(),
				builder.getDescription(),
				Boolean.FALSE, // isDevMode
				Boolean.TRUE, // autostartingScheduledJobsEnabled
				Boolean.TRUE, // autostartingEsbEnabled
				builder.getAnonymousUserBinaryDataKey(),
				ZoneId.systemDefault(), // timeZone
				0L, // maxDataUploadSizeKb
				Boolean.FALSE, // anonymousUserDataUploadEnabled
				builder.getDefaultLocale(),
				CompoundVersion.create(builder.getInstanceVersion(), builder.getExternalVersion()),
				builder.getDefaultStorageId(),
				List.copyOf(builder.getStorages().values()),
				builder.getPermissions(),
				builder.isExternalAvailable()
		);
		// v8Url is the only field this class adds to the parent, and it may be null.
		this.v8Url = builder.v8Url;
	}

	@Nullable
	public String v8Url() {
		return v8Url;
	}

	@Override
	@Nonnull
	public ApplicationSettings.ApplicationSettingsBuilder<?> toBuilder() {
		// The builder starts empty, and v8Url reaches it through
		// internalFillFrom(ApplicationSettings) below, which casts its source to this class.
		final AnsApplicationSettingsBuilder ret = new AnsApplicationSettingsBuilder();
		ret.fillFrom(this);
		return ret;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		// The getClass check above means a plain ApplicationSettings never equals an instance of
		// this class, even when every shared field matches.
		if (!super.equals(o)) return false;

		final AnsApplicationSettings that = (AnsApplicationSettings) o;
		return Objects.equals(v8Url, that.v8Url);
	}

	@Override
	public int hashCode() {
		return Objects.hash(super.hashCode(), v8Url);
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("AnsApplicationSettings [");
		sb.append("v8Url=[").append(v8Url).append("], ");
		sb.append(super.toString());
		sb.append(']');
		return sb.toString();
	}

	//region AnsApplicationSettingsBuilder

	/**
	 * A builder for {@link AnsApplicationSettings} class.
	 */
	// Wildcard generics for inner builder - no way to pass parent class without wildcard here ApplicationSettingsBuilder<?>
	@SuppressWarnings("java:S1452")
	public static final class AnsApplicationSettingsBuilder
			extends ApplicationSettings.ApplicationSettingsBuilder<AnsApplicationSettingsBuilder> {

		@Nullable
		private String v8Url;

		private AnsApplicationSettingsBuilder() {

		}

		@Override
		public AnsApplicationSettingsBuilder createCopy() {
			// Common fields are copied by the parent's helper, and v8Url is set directly because
			// the parent does not know it.
			final AnsApplicationSettingsBuilder ret = new AnsApplicationSettingsBuilder();
			ret.internalCopyCommonFields(this);
			ret.v8Url = v8Url;
			return ret;
		}

		private AnsApplicationSettingsBuilder(AnsApplicationSettings source) {
			super(source);
			v8Url = source.v8Url;
		}

		public AnsApplicationSettingsBuilder setV8Url(@Nullable String v8Url) {
			this.v8Url = v8Url;
			return self();
		}

		@Nullable
		public String getV8Url() {
			return v8Url;
		}

		@Override
		public AnsApplicationSettings build() {
			// A missing instance or external version gets a Version built from the literal
			// "ApplicationSettings" and the application id, so neither blocks the readiness check
			// that follows.
			if (getInstanceVersion() == null) {
				setInstanceVersion(new Version("ApplicationSettings", getApplicationId()));
			}
			if (getExternalVersion() == null) {
				setExternalVersion(new Version("ApplicationSettings", getApplicationId()));
			}
			// The permissions are rebuilt on every build with deployment-info access passed as
			// false, whatever the builder held before.
			setPermissions(Permissions.copyWithDeploymentInfoAccess(getPermissions(), false));
			// The check runs after the defaults are filled in; a builder that is still not ready
			// throws here instead of producing settings.
			GearsPreconditions.checkState(isReadyToBeBuilt(), "settings must be ready to be built.");
			return new AnsApplicationSettings(this);
		}

		@Override
		protected void internalFillFrom(ApplicationSettings source) {
			// Any source that is not an AnsApplicationSettings throws ClassCastException here.
			final AnsApplicationSettings typed = (AnsApplicationSettings) source;
			this.v8Url = typed.v8Url;
		}

		@Override
		protected void internalFillFrom(AnsApplicationSettingsBuilder source) {
			this.v8Url = source.v8Url;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// instanceof is used here where the settings class uses getClass; since the builder
			// class is final, both tests accept the same objects.
			if (!(o instanceof AnsApplicationSettingsBuilder)) return false;
			if (!super.equals(o)) return false;

			final AnsApplicationSettingsBuilder that = (AnsApplicationSettingsBuilder) o;
			return Objects.equals(v8Url, that.v8Url);
		}

		@Override
		public int hashCode() {
			// The parent hash is combined with v8Url, matching the fields equals compares.
			return Objects.hash(super.hashCode(), v8Url);
		}

		@Override
		public String toString() {
			final StringBuilder sb = new StringBuilder("AnsApplicationSettingsBuilder [");
			sb.append("v8Url=[").append(v8Url).append("], ");
			sb.append(super.toString());
			sb.append(']');
			return sb.toString();
		}
	}

	//endregion
}
