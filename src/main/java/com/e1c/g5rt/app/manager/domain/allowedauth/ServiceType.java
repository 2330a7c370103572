package com.e1c.g5rt.app.manager.domain.allowedauth;

import com.e1c.annotations.Nonnull;

import java.util.Locale;

/**
 * Allowed authentication service types.
 */
public enum ServiceType {
	LOCAL, CAS, ACTIVE_DIRECTORY, ESIA;

	@Nonnull
	public static ServiceType valueOfIgnoreCase(String value) {
		if (value == null) {
			throw new IllegalArgumentException("value must not be null");
		}
		// Case is folded with the root locale, whatever the default one; an unknown name makes
		// valueOf throw IllegalArgumentException.
		return ServiceType.valueOf(value.toUpperCase(Locale.ROOT));
	}
}
