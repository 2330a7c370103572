package com.e1c.g5rt.app.manager.domain.permissions;

import com.e1c.annotations.Nonnull;

import java.nio.file.Path;
import java.util.Objects;

/**
 * File system permission.
 *
 * NOTE: The path returned by {@link #getPath()} method is a raw path, which may be relative.
 * If you need to check a path against permission, use {@link #getAbsoluteNormalizedPath()}
 * That method returns a normalized absolute version of the path from this permission.
 */
public final class FsPermission {
	@Nonnull
	public static FsPermission ofRead(Path path) {
		return new FsPermission(path, FsPermissionType.READ);
	}

	@Nonnull
	public static FsPermission ofWrite(Path path) {
		return new FsPermission(path, FsPermissionType.WRITE);
	}

	/**
	 * The path is kept exactly as given. Resolution happens only in getAbsoluteNormalizedPath().
	 */
	public FsPermission(Path path, FsPermissionType type) {
		if (path == null)
			throw new IllegalArgumentException("path must not be null");
		if (type == null)
			throw new IllegalArgumentException("type must not be null");

		this.path = path; // raw
		this.type = type;
	}

	/**
	 * @return A raw path (may be relative one).
	 */
	@Nonnull
	public Path getPath() {
		return path;
	}

	/**
	 * @return An absolute normalized version of {@link #getPath()} that can be used to check path against permission
	 */
	@Nonnull
	public Path getAbsoluteNormalizedPath() {
		// Resolved once under the monitor, then cached. A relative path resolves against the
		// working directory current at the first call, and later changes to it have no effect.
		synchronized (absPathMonitor) {
			if (this.absPath == null)
				this.absPath = path.toAbsolutePath().normalize();

			return this.absPath;
		}
	}

	@Nonnull
	public FsPermissionType getPermissionType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Hash and equality use the raw path, so "a/../b" and "b" count as different permissions.
		return Objects.hash(path, type);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof FsPermission))
			return false;
		FsPermission that = (FsPermission) o;
		return path.equals(that.path) && type == that.type;
	}

	@Override
	public String toString() {
		return "FsPermission[" + type.toString() + ":" + path.toString() + ']';
	}


	//<editor-fold desc="impl">

	public enum FsPermissionType {READ, WRITE}

	private final Path path;
	private final FsPermissionType type;

	private final Object absPathMonitor = new Object();
	private Path absPath = null;

	//</editor-fold>

}
