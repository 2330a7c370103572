/*
 * Immutable pair of a client id and its secret. The constructor rejects a null or empty value for
 * either one, so both accessors always return non-empty strings. Equality and hashing use both
 * fields, so two instances with the same id but different secrets are not equal.
 */
package com.e1c.g5rt.app.manager.domain.client;

import com.e1c.annotations.Nonnull;

import java.util.Objects;

public final class RegisteredClientApplication {
	private final String clientId;
	private final String clientsecret;

	/**
	 * Validation happens only here, and this constructor is the only way to create an instance.
	 */
	public RegisteredClientApplication(String clientId, String clientsecret) {
		if (clientId == null || clientId.isEmpty())
			throw new IllegalArgumentException("clientId must not be null or empty");
		if (clientsecret == null || clientsecret.isEmpty())
			throw new IllegalArgumentException("clientsecret must not be null or empty");
		this.clientId = clientId;
		this.clientsecret = clientsecret;
	}

	@Nonnull
	public String clientId() {
		return clientId;
	}

	@Nonnull
	public String clientSecret() {
		return clientsecret;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		RegisteredClientApplication that = (RegisteredClientApplication) o;
		return clientId.equals(that.clientId) && clientsecret.equals(that.clientsecret);
	}

	@Override
	public int hashCode() {
		return Objects.hash(clientId, clientsecret);
	}
}
