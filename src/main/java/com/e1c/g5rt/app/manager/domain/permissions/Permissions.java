/*
 * Immutable set of runtime permissions: flags for reading environment variables, reading
 * deployment info and full access to processes, plus optional filesystem, SSH, HTTP and SQL
 * permission groups. Instances come from Builder, createDefault or copyWithDeploymentInfoAccess,
 * and all three start from the same defaults: environment variables and processes allowed,
 * deployment info denied, and every group null. A null group means nothing was set. The filesystem
 * list is stored as an unmodifiable copy, while the network and SQL objects are shared by
 * reference.
 */
package com.e1c.g5rt.app.manager.domain.permissions;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public final class Permissions {
	/**
	 * Allows to add deployment info permission to permission instance.
	 *
	 * @param p If not null, then it is used as a template to create new {@link Permissions} instance
	 *          to replace prev deployment access permission.
	 *          If null, then a template object is created with all permissions set.
	 * @param deploymentInfoReadAllowed Whether reading deployment info is allowed.
	 * @return A new {@link Permissions} instance with new value of deployment info handlers permission.
	 */
	@Nonnull
	public static Permissions copyWithDeploymentInfoAccess(@Nullable Permissions p, boolean deploymentInfoReadAllowed) {
		// With no template the result matches createDefault, except that the deployment flag comes
		// from the argument.
		if (p == null)
			return new Permissions(true, deploymentInfoReadAllowed, true, null, null, null,
					null);
		else
			return new Permissions(p.envVarRead, deploymentInfoReadAllowed, p.processesAllPermissions,
					p.fsPermissions, p.sshPermissions, p.httpPermissions, p.sqlPermissions);
	}

	public static final class Builder {
		//<editor-fold desc="public api">

		@Nonnull
		public Builder setEnvVarRead(boolean envVarRead) {
			this.envVarRead = envVarRead;
			return this;
		}

		@Nonnull
		public Builder setDeploymentInfoRead(boolean deploymentInfoRead) {
			this.deploymentInfoRead = deploymentInfoRead;
			return this;
		}

		@Nonnull
		public Builder setProcessesAllPermissions(boolean processesAllPermissions) {
			this.processesAllPermissions = processesAllPermissions;
			return this;
		}

		@Nonnull
		public Builder setFsPermissions(@Nullable List<FsPermission> fsPermissions) {
			// Copies the caller's list, so later changes to it don't reach the builder. Null
			// resets the group to not set, and a following add call starts a new empty list.
			this.fsPermissions = fsPermissions == null ? null : new ArrayList<>(fsPermissions);
			return this;
		}

		@Nonnull
		public Builder addFsReadPermission(Path path) {
			// FsPermission.ofRead throws IllegalArgumentException for a null path, so a bad add
			// leaves the list unchanged.
			getFsPermissions().add(FsPermission.ofRead(path));
			return this;
		}

		@Nonnull
		public Builder addFsWritePermission(Path path) {
			getFsPermissions().add(FsPermission.ofWrite(path));
			return this;
		}

		@Nonnull
		public Builder addFsPermission(Path path, FsPermission.FsPermissionType accessType) {
			// FsPermission's constructor rejects a null path or type with
			// IllegalArgumentException.
			getFsPermissions().add(new FsPermission(path, accessType));
			return this;
		}

		@Nonnull
		public Builder setSshPermissions(@Nullable NetworkPermissions sshPermissions) {
			this.sshPermissions = sshPermissions;
			return this;
		}

		@Nonnull
		public Builder setHttpPermissions(@Nullable NetworkPermissions httpPermissions) {
			this.httpPermissions = httpPermissions;
			return this;
		}

		@Nonnull
		public Builder setSqlPermissions(@Nullable SqlPermissions sqlPermissions) {
			this.sqlPermissions = sqlPermissions;
			return this;
		}

		@Nonnull
		public Permissions build() {
			// The constructor copies the filesystem list, so adds made after build() don't change
			// the built instance. A null element from a list passed to setFsPermissions makes
			// List.copyOf throw NullPointerException here.
			return new Permissions(this);
		}

		//</editor-fold>

		//<editor-fold desc="impl">

		private boolean envVarRead = true;
		/**
		 * Uses the same constant as createDefault, so building an untouched builder and calling
		 * createDefault give equal objects.
		 */
		private boolean deploymentInfoRead = DEFAULT_DEPLOYMENT_INFO_READ;
		private boolean processesAllPermissions = true;
		private List<FsPermission> fsPermissions = null;
		private NetworkPermissions sshPermissions = null;
		private NetworkPermissions httpPermissions = null;
		private SqlPermissions sqlPermissions = null;

		@Nonnull
		private List<FsPermission> getFsPermissions() {
			// Creates the list on first use, so add calls work both before any set call and after
			// setFsPermissions(null).
			if (fsPermissions == null)
				fsPermissions = new ArrayList<>();

			return fsPermissions;
		}

		//</editor-fold>
	}

	@Nonnull
	public static Builder builder() {
		return new Builder();
	}

	@Nonnull
	public static Permissions createDefault() {
		return new Permissions(true, DEFAULT_DEPLOYMENT_INFO_READ, true, null, null, null,
				null);
	}

	public boolean isEnvVarReadAllowed() {
		return envVarRead;
	}

	public boolean isDeploymentInfoReadAllowed() {
		return deploymentInfoRead;
	}

	public boolean isAllAccessToProcessesAllowed() {
		return processesAllPermissions;
	}

	/**
	 * Null when no filesystem permission was set or added, and an empty unmodifiable list after
	 * setFsPermissions with an empty list. The two states are not equal.
	 */
	@Nullable
	public List<FsPermission> getFsPermissions() {
		return fsPermissions;
	}

	@Nullable
	public NetworkPermissions getSshPermissions() {
		return sshPermissions;
	}

	@Nullable
	public NetworkPermissions getHttpPermissions() {
		return httpPermissions;
	}

	@Nullable
	public SqlPermissions getSqlPermissions() {
		return sqlPermissions;
	}

	@Override
	public int hashCode() {
		return Objects.hash(envVarRead, deploymentInfoRead, processesAllPermissions, fsPermissions, sshPermissions,
				httpPermissions, sqlPermissions);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		Permissions that = (Permissions) o;
		// The network groups are compared through NetworkPermissions.equals, which looks only at
		// the raw host strings and not at the parsed results.
		return envVarRead == that.envVarRead && deploymentInfoRead == that.deploymentInfoRead &&
				processesAllPermissions == that.processesAllPermissions &&
				Objects.equals(fsPermissions, that.fsPermissions) &&
				Objects.equals(sshPermissions, that.sshPermissions) &&
				Objects.equals(httpPermissions, that.httpPermissions) &&
				Objects.equals(sqlPermissions, that.sqlPermissions);
	}

	@Override
	public String toString() {
		return "Permissions [envVarRead=[" + envVarRead + "], deploymentInfoRead=[" + deploymentInfoRead +
				"], processesAllPermissions=[" + processesAllPermissions + "], fsPermissions=[" + fsPermissions +
				"], sshPermissions=[" + sshPermissions + "], httpPermissions=[" + httpPermissions + "]]";
	}

	//<editor-fold desc="impl">

	private static final boolean DEFAULT_DEPLOYMENT_INFO_READ = false;

	private final boolean envVarRead;
	private final boolean deploymentInfoRead;
	private final boolean processesAllPermissions;
	private final List<FsPermission> fsPermissions;
	private final NetworkPermissions sshPermissions;
	private final NetworkPermissions httpPermissions;
	private final SqlPermissions sqlPermissions;

	/**
	 * Null stays null so "not set" survives. Otherwise the list becomes an unmodifiable copy,
	 * independent of the builder.
	 */
	private Permissions(Builder builder) {
		this.envVarRead = builder.envVarRead;
		this.deploymentInfoRead = builder.deploymentInfoRead;
		this.processesAllPermissions = builder.processesAllPermissions;
		this.fsPermissions = builder.fsPermissions == null ? null : List.copyOf(builder.fsPermissions);
		this.sshPermissions = builder.sshPermissions;
		this.httpPermissions = builder.httpPermissions;
		this.sqlPermissions = builder.sqlPermissions;
	}

	// The constructor is only for internal usages.
	private Permissions(boolean envVarRead, boolean deploymentInfoRead, boolean processesAllPermissions,
						List<FsPermission> fsPermissions, NetworkPermissions sshPermissions,
						NetworkPermissions httpPermissions, SqlPermissions sqlPermissions) {
		this.envVarRead = envVarRead;
		this.deploymentInfoRead = deploymentInfoRead;
		this.processesAllPermissions = processesAllPermissions;
		// Same copying rule as the builder constructor, which keeps the template's filesystem list
		// unmodifiable in the copy.
		this.fsPermissions = fsPermissions == null ? null : List.copyOf(fsPermissions);
		this.sshPermissions = sshPermissions;
		this.httpPermissions = httpPermissions;
		this.sqlPermissions = sqlPermissions;
	}

	//</editor-fold>

}
