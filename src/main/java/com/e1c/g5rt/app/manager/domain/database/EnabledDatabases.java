/*
 * Holds an immutable set of enabled database types and a default type, assembled by Builder from
 * string ids. Each id goes through DatabaseType.findById, so an unknown id throws at once. build()
 * settles the default: an explicit default must be among the enabled types. Without one, a single
 * enabled type becomes the default, or FILE when several are enabled and FILE is one of them.
 */
package com.e1c.g5rt.app.manager.domain.database;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.LinkedHashSet;
import java.util.Set;

public final class EnabledDatabases {
	@Nonnull
	public DatabaseType getDefaultType() {
		return defaultType;
	}

	@Nonnull
	public Set<DatabaseType> getEnabledTypes() {
		return enabledTypes;
	}

	public boolean isSupported(DatabaseType type) {
		return enabledTypes.contains(type);
	}


	//<editor-fold desc="Builder">

	@Nonnull
	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		@Nonnull
		public Builder addSupportedType(String id) {
			// Adding the same id twice has no effect because enabledTypes is a set.
			enabledTypes.add(DatabaseType.findById(id));
			return this;
		}

		@Nonnull
		public Builder setDefaultType(@Nullable String id) {
			// Passing null clears an earlier default and leaves the choice to build().
			this.defaultType = id == null ? null : DatabaseType.findById(id);
			return this;
		}

		@Nonnull
		public EnabledDatabases build() {
			if (enabledTypes.isEmpty())
				throw new IllegalArgumentException("None of supported database types was enabled.");

			DatabaseType actualDefaultType;
			if (defaultType == null) {
				// For example, enabling only "postgres" makes POSTGRES the default, while enabling
				// "sqlite" and "postgres" without "file" throws.
				if (enabledTypes.size() == 1) {
					actualDefaultType = enabledTypes.iterator().next();
				} else {
					if (!enabledTypes.contains(DatabaseType.FILE))
						throw new IllegalArgumentException(
								"Default database type must be set in configuration or file " +
										"database type must be enabled");

					actualDefaultType = DatabaseType.FILE;
				}
			} else {
				actualDefaultType = defaultType;
				if (!enabledTypes.contains(defaultType))
					throw new IllegalArgumentException("Default database type \"" + defaultType + "\" is not enabled");
			}

			return new EnabledDatabases(this.enabledTypes, actualDefaultType);
		}

		//<editor-fold desc="impl">

		private Set<DatabaseType> enabledTypes = new LinkedHashSet<>();
		@Nullable
		private DatabaseType defaultType;

		//</editor-fold>
	}

	//</editor-fold>


	//<editor-fold desc="impl">

	private final Set<DatabaseType> enabledTypes;
	private final DatabaseType defaultType;

	private EnabledDatabases(Set<DatabaseType> enabledTypes, DatabaseType defaultType) {
		// Set.copyOf makes an unmodifiable copy, so later Builder calls don't change this
		// instance. The copy's iteration order is unspecified, even though the builder kept
		// insertion order.
		this.enabledTypes = Set.copyOf(enabledTypes);
		this.defaultType = defaultType; // never null
	}

	//</editor-fold>

}
