/*
 * Describes an application archive held outside the data directory: an application id plus a
 * transient type. Exactly two static build overloads create instances. A token gives the
 * temp-storage subclass tagged TEMPSTORAGE, and a Spring Resource gives the jar subclass tagged
 * IN_JAR. Callers read getSourceType and then cast to reach the token or the resource.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;

import org.springframework.core.io.Resource;

public class ApplicationSourceTransient {
	private final G5ApplicationId applicationId;
	private final ApplicationSourceTransientType sourceType;

	/**
	 * The overload is chosen by the static type of the second argument, so a String token always
	 * yields the temp-storage variant.
	 */
	public static ApplicationSourceTransient build(G5ApplicationId applicationId, String token){
		return new ApplicationTempStorageSourceTransient(applicationId, token,
				ApplicationSourceTransientType.TEMPSTORAGE);
	}

	public static ApplicationSourceTransient build(G5ApplicationId applicationId, Resource resource){
		return new ApplicationJarSourceTransient(applicationId, resource, ApplicationSourceTransientType.IN_JAR);
	}

	/**
	 * The constructor is private, so only the nested subclasses can extend this class and the
	 * build methods are the only way in.
	 */
	private ApplicationSourceTransient(G5ApplicationId applicationId, ApplicationSourceTransientType sourceType) {
		this.applicationId = applicationId;
		this.sourceType = sourceType;
	}

	@Nonnull
	public G5ApplicationId getApplicationId() {
		return applicationId;
	}

	@Nonnull
	public ApplicationSourceTransientType getSourceType() {
		return sourceType;
	}

	public static final class ApplicationTempStorageSourceTransient extends ApplicationSourceTransient{
		private final String token;
		private ApplicationTempStorageSourceTransient(G5ApplicationId applicationId, String token, ApplicationSourceTransientType sourceType) {
			super(applicationId, sourceType);
			this.token = token;
		}

		public String getToken() {
			return token;
		}
	}

	public static final class ApplicationJarSourceTransient extends ApplicationSourceTransient{

		private final Resource resource;

		private ApplicationJarSourceTransient(G5ApplicationId applicationId, Resource resource, ApplicationSourceTransientType sourceType) {
			super(applicationId, sourceType);
			this.resource = resource;
		}

		@Nonnull
		public Resource getResource() {
			return resource;
		}
	}
}
