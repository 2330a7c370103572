/*
 * Lists the supported database kinds, each with a lower-case id used for lookup and a name for
 * display. findById matches ids ignoring case, so "SQLite" resolves to SQLITE; a null or unknown
 * id matches no constant and ends in IllegalArgumentException.
 */
package com.e1c.g5rt.app.manager.domain.database;

import com.e1c.annotations.Nonnull;

import java.util.Collection;
import java.util.List;

public enum DatabaseType {
	FILE("file", "File"),

	SQLITE("sqlite", "SQLite"),

	SQL_SERVER("sqlserver", "MS SQL Server"),

	POSTGRES("postgres", "PostgreSQL");


	public static DatabaseType findById(String id) {
		for (var t : values()) {
			if (t.getId().equalsIgnoreCase(id))
				return t;
		}

		throw new IllegalArgumentException("Database type \"" + id + "\" does not supported.");
	}

	/**
	 * The list is immutable and written out by hand apart from the constants, so a new constant
	 * has no entry here until its id is added.
	 */
	public static Collection<String> ids() {
		return IDS;
	}

	//<editor-fold desc="impl">

	private static final List<String> IDS = List.of("file", "sqlite", "sqlserver", "postgres");

	private final String id;
	private final String displayName;


	DatabaseType(String id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	@Nonnull
	public String getId() {
		return id;
	}

	//</editor-fold>

	@Nonnull
	public String getDisplayName() {
		return displayName;
	}

}
