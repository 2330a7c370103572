/*
 * Builds ApplicationSourcePersistent values whose names and directories come from the shared
 * ApplicationsInstance. A backup source takes its name and directory from the application id, and
 * a new application source resolves a freshly generated name under the instance data directory. A
 * caller-given full name must have the form "nameType/name", with either slash. It is checked
 * piece by piece, and any rejection raises InvalidApplicationSourceException. Only then is it
 * resolved under the data directory.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import java.nio.file.InvalidPathException;
import java.nio.file.Paths;

public class ApplicationSourceFactory {

	private final ApplicationsInstance instance;

	public ApplicationSourceFactory(ApplicationsInstance instance) {
		this.instance = instance;
	}

	@Nonnull
	public ApplicationSourcePersistent createBackupSource(ApplicationSourcePersistentType type,
			G5ApplicationId applicationId) {
		return new ApplicationSourcePersistent(
				instance.getBackupSourceName(applicationId), instance.getApplicationBackupsDir(applicationId), type);
	}

	@Nonnull
	public ApplicationSourcePersistent createAppSource(ApplicationSourcePersistentType type) {
		String fullName = instance.generateNewApplicationSourceName();
		return new ApplicationSourcePersistent(fullName, instance.getInstanceDataDir().resolve(fullName), type);
	}

	@Nonnull
	public ApplicationSourcePersistent createAppSource(ApplicationSourcePersistentType type, String fullName) {
		if (fullName == null) {
			throw new IllegalArgumentException("fullName must not be null");
		}
		// Backslashes become slashes, so "x\y" and "x/y" give the same parts, and the normalized
		// form is what gets stored as the name.
		String localFullName = fullName.replace('\\', '/');
		// split drops trailing empty strings, so "a/" yields one part and "a/b/c" three, and both
		// fail the length check. "/b" yields "" and "b", which then fails the name type check.
		String[] parts = localFullName.split("/");
		if (parts.length != 2) {
			throw new InvalidApplicationSourceException(() -> IMessageList.Messages.invalidFormat(fullName));
		}
		// A blank name, "." or ".." is rejected, so the path stays inside its directory, and only
		// the two fixed name types are accepted.
		if (parts[1].isBlank() || ".".equals(parts[1]) || "..".equals(parts[1])) {
			throw new InvalidApplicationSourceException(() -> IMessageList.Messages.invalidFormat(fullName));
		}
		if (!isValidNameType(parts[0])) {
			throw new InvalidApplicationSourceException(() -> IMessageList.Messages.unknownNameType(fullName, parts[0]));
		}
		// Paths.get throws InvalidPathException for characters the platform file system cannot use
		// in a path, and that exception is kept as the cause.
		checkPathSegment(fullName, parts[1]);
		return new ApplicationSourcePersistent(localFullName, instance.getInstanceDataDir().resolve(localFullName),
				type);
	}

	private static void checkPathSegment(String fullName, String name) {
		try {
			Paths.get(name);
		} catch (InvalidPathException e) {
			throw new InvalidApplicationSourceException(() -> IMessageList.Messages.unknownNameType(fullName, name), e);
		}
	}

	/**
	 * The name type must equal one of the two directory constants of ApplicationsInstance exactly,
	 * case included.
	 */
	private static boolean isValidNameType(String nameType) {
		return ApplicationsInstance.APPLICATION_SOURCE_DIR.equals(nameType)
				|| ApplicationsInstance.BACKUPS_DIR.equals(nameType);
	}
}
