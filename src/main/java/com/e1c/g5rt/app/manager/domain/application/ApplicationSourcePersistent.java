/*
 * Holds an application archive stored on disk as a name, an absolute path and a persistent type (a
 * file or an unpacked directory). The constructor checks all three, all fields are final, and
 * equality and hashing use all three fields.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Objects;

/***
 * Приложение в момент когда его архив сохранен в каталоге.
 */
public final class ApplicationSourcePersistent {

	private final String name;
	private final Path path;
	private final ApplicationSourcePersistentType type;

	public ApplicationSourcePersistent(String name, Path path, ApplicationSourcePersistentType type) {
		// Guava's checkArgument throws IllegalArgumentException, so a null argument never reaches
		// the fields.
		Preconditions.checkArgument(name != null, "name must not be null");
		Preconditions.checkArgument(path != null, "path must not be null");
		Preconditions.checkArgument(type != null, "type must not be null");
		this.name = name;
		// Relative paths are resolved against the working directory, so a relative and an absolute
		// path to the same place give equal objects.
		this.path = path.toAbsolutePath();
		this.type = type;
	}

	/*** путь в каталоге локальной файловой системы. */
	@Nonnull
	public Path getPath() {
		return path;
	}

	/*** имя источника на файловой системе. */
	@Nonnull
	public String getName() {
		return name;
	}

	@Nonnull
	public ApplicationSourcePersistentType getType() {
		return type;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ApplicationSourcePersistent [");
		sb.append("name=[").append(name).append(']');
		sb.append(", path=[").append(path).append(']');
		sb.append(", type=[").append(type).append(']');
		sb.append(']');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		ApplicationSourcePersistent that = (ApplicationSourcePersistent) o;
		// type is an enum, so comparing it with == is exact.
		return type == that.type && name.equals(that.name) && path.equals(that.path);
	}

	@Override
	public int hashCode() {
		// Hashes the same three fields equals compares, which keeps the two consistent.
		return Objects.hash(name, path, type);
	}
}
