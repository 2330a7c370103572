/*
 * Immutable value that records an authentication service type, an optional service id and whether
 * a second factor is required. equals and hashCode compare all three fields, but serialize writes
 * only the type and the flag.
 */
package com.e1c.g5rt.app.manager.domain.allowedauth;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.google.common.base.Preconditions;

import java.util.Objects;

/**
 * Unit containing information about authentication parameters to be allowed.
 */
public final class AllowedAuth {

	private final ServiceType serviceType;
	private final String serviceId;
	private final boolean secondFactorRequired;

	public AllowedAuth(ServiceType serviceType, @Nullable String serviceId, boolean secondFactorRequired) {
		// checkState fails with IllegalStateException, not IllegalArgumentException, when the type
		// is null.
		Preconditions.checkState(serviceType != null);
		this.serviceType = serviceType;
		// A null id is stored as an empty string, so serviceId() never returns null, and an
		// instance built with null equals one built with an empty id.
		this.serviceId = Objects.requireNonNullElse(serviceId, "");
		this.secondFactorRequired = secondFactorRequired;
	}

	@Nonnull
	public ServiceType serviceType() { return serviceType; }

	public String serviceId() { return serviceId; }

	public boolean isSecondFactorRequired() { return secondFactorRequired; }

	/**
	 * Returns string that contains the service type and the second factor flag of this object.
	 *
	 * @return string representing this object
	 */
	@Nonnull
	public String serialize() {
		// The service id is left out, so instances that differ only in id serialize alike; for
		// example, CAS with the flag set gives "CAS,true".
		return String.format("%s,%s", serviceType.name(), secondFactorRequired);
	}

	@Override
	public int hashCode() {
		return Objects.hash(serviceType, serviceId, secondFactorRequired);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		final AllowedAuth that = (AllowedAuth) o;
		return secondFactorRequired == that.secondFactorRequired &&
			   serviceType == that.serviceType &&
			   Objects.equals(serviceId, that.serviceId);
	}

	@Override
	public String toString() {
		return "AllowedAuth{" + "type=" + serviceType + ", serviceId='" + serviceId + '\'' +
			   ", secondFactorRequired=" + secondFactorRequired + '}';
	}
}
