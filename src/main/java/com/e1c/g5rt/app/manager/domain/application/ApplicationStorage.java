/*
 * Describes one storage an application can use: an id, object storage settings, a status, a
 * priority and rules. It can be built directly, copied with a new priority, or read from a flat
 * string map whose keys share a caller-given prefix. populateValues writes the same keys back, so
 * the map constructor can read them again. Equality and hashing leave the settings out.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.storage.FileObjectStorageSettings;
import com.e1c.g5rt.app.manager.domain.storage.IObjectStorageSettings;
import com.e1c.g5rt.app.manager.domain.storage.S3ObjectStorageSettings;
import com.e1c.g5rt.app.manager.domain.storage.UnknownStorageSettings;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

@SuppressWarnings("squid:S2160") // нет equals метода у родительского класса
public final class ApplicationStorage {

	/**
	 * Each key is appended to the caller's prefix, so the prefix "s1." gives "s1.status".
	 */
	private static final String KEY_STATUS = "status";
	private static final String KEY_PRIORITY = "priority";
	private static final String KEY_TYPE = "type";
	private static final String TYPE_FILE = "File";
	private static final String TYPE_S3 = "S3";

	/**
	 * Applies only through the main constructor when priority is null. The map constructor always
	 * parses an explicit value.
	 */
	private static final int DEFAULT_PRIORITY = 1;

	private final UUID storageId;
	private final IObjectStorageSettings settings;

	private final ApplicationStorageStatus status;
	private final int priority;
	private final ApplicationStorageRules rules;

	public ApplicationStorage(UUID storageId, IObjectStorageSettings settings,
			ApplicationStorageStatus status, @Nullable Integer priority, ApplicationStorageRules rules) {
		this.storageId = storageId;
		this.settings = settings;
		this.status = status;
		this.priority = priority == null ? DEFAULT_PRIORITY : priority;
		this.rules = rules;
	}

	public ApplicationStorage(UUID storageId, IObjectStorageSettings settings) {
		// The result is enabled, has priority 1 and has rules from an empty builder.
		this(storageId, settings, ApplicationStorageStatus.ENABLED, null, ApplicationStorageRules.builder().build());
	}

	/**
	 * Everything but the priority is taken from source, so the same settings and rules objects are
	 * shared.
	 */
	public ApplicationStorage(ApplicationStorage source, int newPriority) {
		this.storageId = source.storageId;
		this.settings = source.settings;
		this.status = source.status;
		this.priority = newPriority;
		this.rules = source.rules;
	}

	public ApplicationStorage(UUID storageId, String keyPrefix, Map<String, String> values) {
		this.storageId = storageId;

		// A missing status key makes valueOf throw NullPointerException, and an unknown name makes
		// it throw IllegalArgumentException. A missing priority makes parseInt throw
		// NumberFormatException.
		status = ApplicationStorageStatus.valueOf(values.get(keyPrefix + KEY_STATUS));
		priority = Integer.parseInt(values.get(keyPrefix + KEY_PRIORITY));

		// A switch on a null string throws NullPointerException, so the type key must be present.
		switch (values.get(keyPrefix + KEY_TYPE)) {
			case TYPE_FILE:
				settings = new FileObjectStorageSettings(keyPrefix, values);
				break;
			case TYPE_S3:
				settings = new S3ObjectStorageSettings(keyPrefix, values);
				break;
			// Any other type tag is not an error: it maps to the single UnknownStorageSettings
			// instance.
			default:
				settings = UnknownStorageSettings.INSTANCE;
				break;
		}

		// The rules are read from the same prefixed map that the other fields came from.
		rules = ApplicationStorageRules.builder()
				.setValues(keyPrefix, values)
				.build();
	}

	@Nonnull
	public UUID getStorageId() {
		return storageId;
	}

	@Nonnull
	public IObjectStorageSettings getSettings() {
		return settings;
	}

	public ApplicationStorageStatus getStatus() {
		return status;
	}

	public int getPriority() {
		return priority;
	}

	@Nonnull
	public ApplicationStorageRules getRules() {
		return rules;
	}

	/**
	 * The status is written as its enum name and the priority in decimal. The type tag is written
	 * only for File and S3 settings. Then the settings and the rules add their own keys under the
	 * same prefix.
	 */
	public void populateValues(String keyPrefix, Map<String, String> values) {
		values.put(keyPrefix + KEY_STATUS, status.name());
		values.put(keyPrefix + KEY_PRIORITY, String.valueOf(priority));

		if (settings instanceof FileObjectStorageSettings) {
			values.put(keyPrefix + KEY_TYPE, TYPE_FILE);
		} else if (settings instanceof S3ObjectStorageSettings) {
			values.put(keyPrefix + KEY_TYPE, TYPE_S3);
		}

		settings.populateValues(keyPrefix, values);
		rules.populateValues(keyPrefix, values);
	}

	/**
	 * settings are excluded here and in equals, so two storages that differ only in settings are
	 * equal and hash alike.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(storageId, status, priority, rules);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		ApplicationStorage other = (ApplicationStorage) obj;
		return Objects.equals(storageId, other.storageId) && status == other.status
				&& priority == other.priority && Objects.equals(rules, other.rules);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("ApplicationStorage [");
		sb.append("storageId=[").append(storageId).append(']');
		sb.append(", status=[").append(status).append(']');
		sb.append(", priority=[").append(priority).append(']');
		sb.append(", rules=[").append(rules).append(']');
		sb.append(']');
		return sb.toString();
	}

}
