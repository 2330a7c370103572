/*
 * Models the initialization of an application that is not ready yet as an immutable value that
 * carries either a creation context, for a new application, or a registration context, never both.
 * Both contexts keep settings as flat string maps. CreateContext.Builder flattens typed
 * ApplicationSettings and user lists into plain and index-prefixed entries, and
 * populateNewExternalSettings later parses those entries back into a typed settings builder, so
 * the writer and the reader must agree on every key in ApplicationInitializationProcessKeys.
 * RegisterContext holds only a few optional flags, which populateRegisterExternalSettings applies
 * onto an existing settings builder. The with* methods never mutate; each rebuilds a fresh process
 * through Builder, which rechecks all invariants.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess.ApplicationInitializationProcessKeys.ApplicationSetting.*;
import static com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess.ApplicationInitializationProcessKeys.UserList.*;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.allowedauth.ServiceType;
import com.e1c.g5rt.app.manager.domain.application.AnsApplicationSettings.AnsApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.application.ApplicationInitializationProcess.ApplicationInitializationProcessKeys.UserList;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings.ApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings.DefaultApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.application.EmbeddedApplicationSettings.EmbeddedApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList;
import com.e1c.g5rt.app.manager.domain.userlist.AppUserList.AppUserListBuilder;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.crypto.G5AesSivKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;

import org.threeten.bp.ZoneId;

/**
 * Holds information about a process of initializing a still not ready application.
 */
public final class ApplicationInitializationProcess {

	/**
	 * Set once from the builder; build() guarantees that the id, the action type and the state
	 * type are non-null.
	 */
	private final G5ApplicationId applicationId;
	private final ApplicationInitializationActionType initializationActionType;
	private final ApplicationStateType applicationStateType;
	/**
	 * May be null; only the builder, reached directly or through withErrorMessage, sets it.
	 */
	private final ApplicationErrorMessage errorMessage;
	/**
	 * Exactly one of createContext and registerContext is non-null, as enforced by
	 * Builder.build(); isNew and isRegister rely on this to be mutually exclusive.
	 */
	@Nullable private final CreateContext createContext;
	@Nullable private final RegisterContext registerContext;

	@Nonnull
	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Performs no checks of its own: it is reached only through build(), which first rejects
	 * missing ids and types and bad context combinations.
	 */
	private ApplicationInitializationProcess(final Builder builder) {
		this.applicationId = builder.applicationId;
		this.initializationActionType = builder.initializationActionType;
		this.applicationStateType = builder.applicationStateType;
		this.errorMessage = builder.errorMessage;
		this.createContext = builder.createContext;
		this.registerContext = builder.registerContext;
	}

	@Nonnull
	public G5ApplicationId getApplicationId() {
		return this.applicationId;
	}

	@Nonnull
	public ApplicationInitializationActionType getInitializationActionType() {
		return this.initializationActionType;
	}

	@Nonnull
	public ApplicationStateType getApplicationStateType() {
		return this.applicationStateType;
	}

	@Nullable
	public ApplicationErrorMessage getErrorMessage() {
		return this.errorMessage;
	}

	/**
	 * Tests whether corresponding application is new (has never been created).
	 *
	 * @return <code>true</code> in case of a new application; <code>false</code> otherwise
	 */
	public boolean isNew() {
		// Because build() forbids setting both contexts, true here implies isRegister() is false,
		// and vice versa.
		return this.createContext != null;
	}

	/**
	 * Returns the creation data of a new application.
	 *
	 * @throws IllegalStateException if the process is not associated with a new application.
	 */
	@Nonnull
	public CreateContext getCreateContext() {
		// Callers are expected to check isNew() first; this guard turns a null context into an
		// explicit failure instead of a later NullPointerException.
		if (this.createContext == null) {
			throw new IllegalStateException("Initialization process created for an existing application.");
		}
		return this.createContext;
	}

	/**
	 * Tests whether corresponding application is being registered (created but not yet initialized).
	 *
	 * @return <code>true</code> in case of an application being registered; <code>false</code> otherwise
	 */
	public boolean isRegister() {
		return this.registerContext != null;
	}

	/**
	 * Returns the registration data of an application being registered.
	 *
	 * @throws IllegalStateException if the process is associated with a new application.
	 */
	@Nonnull
	public RegisterContext getRegisterContext() {
		if (this.registerContext == null) {
			throw new IllegalStateException("Initialization process created for a new application.");
		}
		return this.registerContext;
	}

	@Override
	public String toString() {
		// The capacity only presizes the buffer; longer output, such as a large settings map
		// printed through CreateContext.toString, grows it automatically.
		StringBuilder builder = new StringBuilder(254);
		builder.append("ApplicationInitializationProcess{");
		builder.append("applicationId=").append(applicationId);
		builder.append(", initializationActionType=").append(initializationActionType);
		builder.append(", applicationStateType=").append(applicationStateType);
		builder.append(", message=").append(errorMessage);
		builder.append(", createContext=").append(createContext);
		builder.append(", registerContext=").append(registerContext);
		builder.append("}");
		return builder.toString();
	}

	/**
	 * Updates settings in the creation context of the initialization process.
	 *
	 * @throws IllegalArgumentException if this initialization process does not represent a new application.
	 */
	@Nonnull
	public ApplicationInitializationProcess withSettings(ApplicationSettings settings) {
		// Guards the dereference of createContext below, which is null for a registration process.
		if (!isNew()) {
			throw new IllegalArgumentException(
				"Method can be called for a new application initialization process only.");
		}

		// Builds a new creation context that keeps the user lists and the source from the current
		// one but replaces the settings and takes the permissions from the new settings. The user
		// lists are already flattened, so the Map overload of setAppUserLists is chosen and they
		// pass through unchanged, while the new typed settings are flattened again by
		// settingsToMap.
		return builder()
				.setCreateContext(
						CreateContext.builder()
						.setApplicationId(this.applicationId)
						.setSettings(settings)
						.setAppUserLists(this.createContext.appUserLists)
						.setApplicationSourcePersistent(this.createContext.applicationSourcePersistent)
						.setPermissions(settings.permissions())
						.build())
						.setApplicationId(this.applicationId)
						.setApplicationStateType(this.applicationStateType)
						.setInitializationActionType(this.initializationActionType)
						.build();
	}
	
	@Nonnull
	public ApplicationInitializationProcess withApplicationStateType(ApplicationStateType applicationStateType) {
		// Copies both contexts as they are; exactly one of them is non-null, so build() accepts
		// the result.
		return builder()
				.setCreateContext(this.createContext)
				.setRegisterContext(this.registerContext)
				.setApplicationId(this.applicationId)
				.setApplicationStateType(applicationStateType)
				.setInitializationActionType(this.initializationActionType)
				.build();
	}
	
	@Nonnull
	public ApplicationInitializationProcess withErrorMessage(
			@Nullable ApplicationErrorMessage applicationErrorMessage) {
		// Passing null clears the message, because setErrorMessage stores its argument as given.
		return builder()
				.setCreateContext(this.createContext)
				.setRegisterContext(this.registerContext)
				.setApplicationId(this.applicationId)
				.setApplicationStateType(this.applicationStateType)
				.setErrorMessage(applicationErrorMessage)
				.setInitializationActionType(this.initializationActionType)
				.build();
	}

	/**
	 * Builds an initialization process. Exactly one of creation or registration context must be set.
	 */
	public static final class Builder {

		/**
		 * All builder fields start as null; build() decides which of them are mandatory.
		 */
		@Nullable
		private G5ApplicationId applicationId;

		@Nullable
		private ApplicationInitializationActionType initializationActionType;

		@Nullable
		private ApplicationStateType applicationStateType;

		@Nullable
		private ApplicationErrorMessage errorMessage;

		@Nullable
		private CreateContext createContext;

		@Nullable
		private RegisterContext registerContext;

		private Builder() {
		}

		/**
		 * Rejects null at once, unlike setApplicationStateType, which accepts null and leaves the
		 * rejection to build().
		 */
		public Builder setApplicationId(final G5ApplicationId applicationId) {
			if (applicationId == null) {
				throw new IllegalArgumentException("applicationId must not be null");
			}
			this.applicationId = applicationId;
			return this;
		}

		public Builder setInitializationActionType(final ApplicationInitializationActionType initializationActionType) {
			if (initializationActionType == null) {
				throw new IllegalArgumentException("initializationActionType must not be null");
			}
			this.initializationActionType = initializationActionType;
			return this;
		}

		public Builder setApplicationStateType(final ApplicationStateType applicationStateType) {
			this.applicationStateType = applicationStateType;
			return this;
		}

		public Builder setErrorMessage(final ApplicationErrorMessage message) {
			this.errorMessage = message;
			return this;
		}

		/**
		 * Accepts null, which lets the with* methods pass an absent context straight through.
		 */
		public Builder setCreateContext(final CreateContext creationDetails) {
			this.createContext = creationDetails;
			return this;
		}

		public Builder setRegisterContext(final RegisterContext registrationDetails) {
			this.registerContext = registrationDetails;
			return this;
		}

		@Nonnull
		public ApplicationInitializationProcess build() {
			// The checks run in this order, and the first failure is the one reported. The last
			// two branches require exactly one context: a builder holding only createContext
			// passes, while a builder with both contexts or with neither fails.
			if (this.applicationId == null) {
				throw new IllegalArgumentException("applicationId is not set.");
			} else if (this.applicationStateType == null) {
				throw new IllegalArgumentException("applicationStateType can't be null.");
			} else if (this.initializationActionType == null) {
				throw new IllegalArgumentException("initializationActionType is not set.");
			} else if (this.createContext == null && this.registerContext == null) {
				throw new IllegalArgumentException("Either creationContext or registerContext must be defined.");
			} else if (this.createContext != null && this.registerContext != null) {
				throw new IllegalArgumentException("Either creationContext or registerContext must be defined.");
			}
			return new ApplicationInitializationProcess(this);
		}

	}

	/**
	 * Context information required to create a new application.
	 */
	public static final class CreateContext {

		/**
		 * Not stored in the settings map; getAppUserLists attaches it to each rebuilt user list.
		 */
		private final G5ApplicationId applicationId;
		private final ApplicationSourcePersistent applicationSourcePersistent;
		/**
		 * Flattened settings keyed by the ApplicationSetting constants, plus index-prefixed
		 * storage and allowed-auth entries such as storage.0.storage_id.
		 */
		private final Map<String, String> settings;
		/**
		 * Maps each user list id, as a UUID string, to that list's flags, keyed by the UserList
		 * constants.
		 */
		private final Map<String, Map<String, String>> appUserLists;
		private final Permissions permissions;

		@Nonnull
		public static Builder builder() {
			return new Builder();
		}

		private CreateContext(final G5ApplicationId applicationId,
				final ApplicationSourcePersistent applicationSourcePersistent, final Map<String, String> settings,
				final Map<String, Map<String, String>> appUserLists, final Permissions permissions) {
			this.applicationId = applicationId;
			this.applicationSourcePersistent = applicationSourcePersistent;
			// Wraps the given map as a read-only view, so callers of getRawSettings cannot modify
			// it; any changes the owner of the original map makes still show through.
			this.settings = Collections.unmodifiableMap(settings);
			// Builds a new unmodifiable outer map and wraps each inner map read-only, so neither
			// level can be changed through getRawAppUserLists; toUnmodifiableMap throws
			// NullPointerException on null keys or values.
			this.appUserLists = appUserLists.entrySet().stream().collect(Collectors.toUnmodifiableMap(
					e -> e.getKey(), e -> Collections.unmodifiableMap(e.getValue())));
			this.permissions = permissions;
		}

		@Nonnull
		public ApplicationSourcePersistent getApplicationSourcePersistent() {
			return this.applicationSourcePersistent;
		}

		@Nonnull
		public Map<String, String> getRawSettings() {
			return this.settings;
		}
		
		@Nonnull
		public Permissions getPermissions() {
			return permissions;
		}

		@Nonnull
		public Map<String, Map<String, String>> getRawAppUserLists() {
			return this.appUserLists;
		}

		/**
		 * Parses the flat settings map back into a typed builder, choosing the branch by the
		 * builder's runtime class. This mirrors settingsToMap, so a key added there must also be
		 * read here. Missing mandatory entries make the number, UUID and zone parsers throw, while
		 * missing boolean entries read as false.
		 */
		public void populateNewExternalSettings(ApplicationSettingsBuilder<?> settingsBuilder) {
			if (settingsBuilder == null) {
				throw new IllegalArgumentException("settingsBuilder can't be null.");
			}
			// The default type reads the most keys: it is the only one with dev mode, the
			// autostart flags, debug, the upload settings, the time zone and allowed auths.
			if (settingsBuilder instanceof DefaultApplicationSettingsBuilder) { // DEFAULT
				settingsBuilder.setExternalVersion(settings.get(EXT_SET_VERSION));
				settingsBuilder.setDescription(settings.get(EXT_SET_DESCRIPTION));
				settingsBuilder.setDisplayName(settings.get(EXT_SET_DISPLAY_NAME));
				settingsBuilder.setDefaultLocale(settings.get(EXT_SET_DEFAULT_LOCALE));
				// The key is stored in the string form produced by serializeToString and restored
				// with the matching deserializer.
				settingsBuilder.setAnonymousUserBinaryDataKey(G5AesSivKey.deserializeFromString(
						settings.get(EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY)));
				settingsBuilder.setDevMode(Boolean.parseBoolean(settings.get(EXT_SET_DEV_MODE)));
				// The per-feature key wins when it is present; otherwise the combined
				// autostarting_processes_enabled key is used, so a map holding only that key set
				// to true turns on both scheduled jobs and ESB. If neither key exists,
				// Boolean.valueOf(null) gives false.
				settingsBuilder.setAutostartingScheduledJobsEnabled(
						Boolean.valueOf(
								Optional.ofNullable(settings.get(EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED))
										.orElseGet(() -> settings.get(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED))));
				settingsBuilder.setAutostartingEsbEnabled(
						Boolean.valueOf(
								Optional.ofNullable(settings.get(EXT_SET_AUTOSTARTING_ESB_ENABLED))
										.orElseGet(() -> settings.get(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED))));
				((DefaultApplicationSettingsBuilder) settingsBuilder).setDebugEnabled(
						Boolean.parseBoolean(settings.get(EXT_SET_DEBUG_ENABLED)));
				// There is no default here: a missing entry makes Long.parseLong throw
				// NumberFormatException.
				settingsBuilder.setMaxDataUploadSizeKb(
						Long.parseLong(settings.get(EXT_SET_MAX_DATA_UPLOAD_SIZE_KB)));
				settingsBuilder.setAnonymousUserDataUploadEnabled(
						Boolean.parseBoolean(settings.get(EXT_SET_ANONYMOUS_USER_DATA_UPLOAD_ENABLED)));
				// The value must be a zone id accepted by ZoneId.of, such as the one settingsToMap
				// writes from timeZone().getId().
				settingsBuilder.setTimeZone(
						ZoneId.of(settings.get(EXT_SET_TIME_ZONE)));
				populateNewExternalSettingsStorages(settingsBuilder);
				populateNewExternalSettingsAllowedAuths((DefaultApplicationSettingsBuilder) settingsBuilder);
			} else if (settingsBuilder instanceof AnsApplicationSettingsBuilder) { // ANS
				// ANS applications share the common header fields and the storages, and add only
				// the V8 URL.
				settingsBuilder.setExternalVersion(settings.get(EXT_SET_VERSION));
				settingsBuilder.setDescription(settings.get(EXT_SET_DESCRIPTION));
				settingsBuilder.setDisplayName(settings.get(EXT_SET_DISPLAY_NAME));
				settingsBuilder.setDefaultLocale(settings.get(EXT_SET_DEFAULT_LOCALE));
				settingsBuilder.setAnonymousUserBinaryDataKey(G5AesSivKey.deserializeFromString(
						settings.get(EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY)));
				((AnsApplicationSettingsBuilder) settingsBuilder).setV8Url(settings.get(EXT_SET_V_8_URL));
				populateNewExternalSettingsStorages(settingsBuilder);
			} else if (settingsBuilder instanceof EmbeddedApplicationSettingsBuilder) { // EMBEDDED
				// Embedded applications carry only the common header fields and the storages.
				settingsBuilder.setExternalVersion(settings.get(EXT_SET_VERSION));
				settingsBuilder.setDescription(settings.get(EXT_SET_DESCRIPTION));
				settingsBuilder.setDisplayName(settings.get(EXT_SET_DISPLAY_NAME));
				settingsBuilder.setDefaultLocale(settings.get(EXT_SET_DEFAULT_LOCALE));
				settingsBuilder.setAnonymousUserBinaryDataKey(G5AesSivKey.deserializeFromString(
						settings.get(EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY)));
				populateNewExternalSettingsStorages(settingsBuilder);
			} else {
				// Any other builder subclass is rejected rather than partly filled.
				throw new IllegalArgumentException("Unsupported type of application: "
						+ settingsBuilder.getClass().getSimpleName());
			}
		}

		/**
		 * Storages are read by index from 0 to storage_count - 1. With storage_count=2 the ids
		 * come from storage.0.storage_id and storage.1.storage_id, and each ApplicationStorage
		 * receives its prefix and the whole map. A count of 0 adds no storage, but the default
		 * storage id is still required.
		 */
		private void populateNewExternalSettingsStorages(final ApplicationSettingsBuilder<?> settingsBuilder) {
			settingsBuilder.setDefaultStorageId(UUID.fromString(settings.get(EXT_DEFAULT_STORAGE_ID)));

			// storage_count is mandatory for every application type; Integer.parseInt throws on a
			// missing or non-numeric value.
			int storageCount = Integer.parseInt(settings.get(EXT_STORAGE_COUNT));
			for (int i = 0; i < storageCount; i++) {
				final String prefix = storagePrefix(i);
				UUID storageId = UUID.fromString(settings.get(prefix + EXT_STORAGE_ID));
				settingsBuilder.putStorage(new ApplicationStorage(storageId, prefix, settings));
			}
		}

		/**
		 * Reads allowed auths in the same indexed layout as storages, for example
		 * allowedAuth.0.allowed_auth_service_id.
		 */
		private void populateNewExternalSettingsAllowedAuths(DefaultApplicationSettingsBuilder settingsBuilder) {
			String allowedAuthCountRaw = settings.get(EXT_ALLOWED_AUTH_COUNT);
			if (allowedAuthCountRaw == null) {
				// allowed auths are optional; leave the builder untouched when absent
				return;
			}

			// The count also presizes the list, so a negative count makes the ArrayList
			// constructor throw IllegalArgumentException.
			int allowedAuthsCount = Integer.parseInt(allowedAuthCountRaw);
			List<AllowedAuth> allowedAuths = new ArrayList<>(allowedAuthsCount);

			for (int i = 0; i < allowedAuthsCount; i++) {
				String prefix = allowedAuthPrefix(i);

				// Service types are written with name() and read back through valueOfIgnoreCase. A
				// missing service id entry yields null, and a missing second-factor flag reads as
				// false.
				ServiceType serviceType = ServiceType
						.valueOfIgnoreCase(settings.get(prefix + EXT_ALLOWED_AUTH_SERVICE_TYPE));
				String serviceId = settings.get(prefix + EXT_ALLOWED_AUTH_SERVICE_ID);
				boolean secondFactorRequired = Boolean
						.parseBoolean(settings.get(prefix + EXT_ALLOWED_AUTH_SECOND_FACTOR_REQUIRED));

				allowedAuths.add(new AllowedAuth(serviceType, serviceId, secondFactorRequired));
			}

			// Reached only when the count key exists. An absent key leaves the builder's current
			// value in place, whereas a count of 0 sets an empty list.
			settingsBuilder.setAllowedAuths(allowedAuths);
		}

		/**
		 * Rebuilds user list objects from the flattened map on every call. The order follows the
		 * map's iteration order, not the order of any list originally given to the builder.
		 */
		@Nonnull
		public List<AppUserList> getAppUserLists() {
			List<AppUserList> result = new ArrayList<>(appUserLists.size());
			for (Map.Entry<String, Map<String, String>> idToList: appUserLists.entrySet()) {
				// The map key must be a UUID string, as written by usersListToMap; anything else
				// makes UUID.fromString throw IllegalArgumentException.
				AppUserListBuilder builder = AppUserList.newBuilder()
						.withUserListId(UUID.fromString(idToList.getKey()));
				// A flag absent from the inner map parses as false.
				builder.withConnectOnLogin(Boolean.parseBoolean(
						idToList.getValue().get(UserList.EXT_UL_CONNECT_ON_LOGIN)));
				builder.withDefault(Boolean.parseBoolean(
						idToList.getValue().get(UserList.EXT_UL_IS_DEFAULT)));
				builder.withAppId(applicationId);
				result.add(builder.createAppUserList());
			}
			return result;
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("CreateContext{")
					.append("applicationSourcePersistent=").append(applicationSourcePersistent)
					.append(", settings=").append(settings)
					.append(", appUserLists=").append(appUserLists)
					.append(", permissions=").append(permissions)
					.append("}").toString();
		}

		/**
		 * Accepts settings and user lists in either typed or already flattened form. build()
		 * requires exactly one form of each and converts typed input to maps.
		 */
		public static final class Builder {

			@Nullable private G5ApplicationId applicationId;
			@Nullable private ApplicationSourcePersistent applicationSourcePersistent;
			@Nullable private Map<String, String> settingsMap;
			@Nullable private ApplicationSettings settings;
			@Nullable private List<AppUserList> appUserLists;
			@Nullable private Map<String, Map<String, String>> appUserListsMap;
			@Nullable private Permissions permissions;

			public Builder setApplicationId(
					final G5ApplicationId applicationId) {
				this.applicationId = applicationId;
				return this;
			}

			public Builder setApplicationSourcePersistent(
					final ApplicationSourcePersistent applicationSourcePersistent) {
				this.applicationSourcePersistent = applicationSourcePersistent;
				return this;
			}

			/**
			 * The two setSettings overloads fill different fields, and build() rejects a builder
			 * on which both were called with non-null values.
			 */
			public Builder setSettings(final ApplicationSettings settings) {
				this.settings = settings;
				return this;
			}

			public Builder setSettings(final Map<String, String> settings) {
				this.settingsMap = settings;
				return this;
			}

			/**
			 * As with setSettings, the List and Map overloads fill separate fields, and build()
			 * requires exactly one of them.
			 */
			public Builder setAppUserLists(final List<AppUserList> appUserLists) {
				this.appUserLists = appUserLists;
				return this;
			}

			public Builder setAppUserLists(final Map<String, Map<String, String>> appUserLists) {
				this.appUserListsMap = appUserLists;
				return this;
			}
			
			public Builder setPermissions(final Permissions permissions) {
				this.permissions = permissions;
				return this;
			}

			@Nonnull
			public CreateContext build() {
				// The validation order decides which error is reported: a missing id or source
				// gives IllegalStateException, and every later check gives
				// IllegalArgumentException.
				if (this.applicationId == null) {
					throw new IllegalStateException("applicationId must be defined.");
				} else if (this.applicationSourcePersistent == null) {
					throw new IllegalStateException("applicationSourcePersistent must be defined.");
				} else if (this.settings == null && this.settingsMap == null) {
					throw new IllegalArgumentException("Either settings or settingsMap must be defined.");
				} else if (this.settings != null && this.settingsMap != null) {
					throw new IllegalArgumentException("Either settings or settingsMap must be defined.");
				} else if (this.appUserLists == null && this.appUserListsMap == null) {
					throw new IllegalArgumentException("Either appUserLists or appUserListsMap must be defined.");
				} else if (this.appUserLists != null && this.appUserListsMap != null) {
					throw new IllegalArgumentException("Either appUserLists or appUserListsMap must be defined.");
				} else if (this.permissions == null) {
					throw new IllegalArgumentException("Permissions must not be null.");
				}

				// Typed settings are flattened here, so CreateContext only ever holds maps; a
				// flattened map passed in is used as it is, without checking its keys.
				final Map<String, String> newSettingsMap = (settings != null) ? settingsToMap() : settingsMap;
				final Map<String, Map<String, String>> newUsersListsMap = (appUserLists != null)
						? usersListToMap()
						: appUserListsMap;
				return new CreateContext(this.applicationId, this.applicationSourcePersistent,
					newSettingsMap, newUsersListsMap, permissions);
			}

			@Nonnull
			private Map<String, Map<String, String>> usersListToMap() {
				// Each list becomes one entry keyed by its id string, so two lists with the same
				// id collapse into one, and the later list wins.
				Map<String, Map<String, String>> usersListsMap = new HashMap<>();
				for (AppUserList appUserList: appUserLists) {
					HashMap<String, String> map = new HashMap<>();
					map.put(EXT_UL_CONNECT_ON_LOGIN, Boolean.toString(appUserList.connectOnLogin()));
					map.put(EXT_UL_IS_DEFAULT, Boolean.toString(appUserList.isDefault()));
					usersListsMap.put(appUserList.userListId().toString(), map);
				}
				return usersListsMap;
			}

			@Nonnull
			private HashMap<String, String> settingsToMap() {
				// Writes exactly the keys that populateNewExternalSettings reads for the same
				// application type, and the runtime class of the settings chooses the layout.
				HashMap<String, String> result = new HashMap<>();
				if (settings instanceof DefaultApplicationSettings) {
					result.put(EXT_SET_VERSION, settings.compoundVersion().externalVersion().toString());
					result.put(EXT_SET_DESCRIPTION, settings.description());
					result.put(EXT_SET_DISPLAY_NAME, settings.displayName());
					result.put(EXT_SET_DEFAULT_LOCALE, settings.defaultLocale());
					result.put(EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY, settings.anonymousUserBinaryDataKey()
							.serializeToString());
					result.put(EXT_SET_DEV_MODE, Boolean.toString(settings.isDevelopmentMode()));
					// The combined flag is written as scheduled jobs AND ESB: true and false give
					// false, so the combined key is true only when both features are on.
					result.put(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED, Boolean
							.toString(settings.autostartingScheduledJobsEnabled()
									&& settings.autostartingEsbEnabled()));
					result.put(EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED, Boolean
							.toString(settings.autostartingScheduledJobsEnabled()));
					result.put(EXT_SET_AUTOSTARTING_ESB_ENABLED, Boolean
							.toString(settings.autostartingEsbEnabled()));
					result.put(EXT_SET_DEBUG_ENABLED,
							Boolean.toString(((DefaultApplicationSettings) settings).isDebugEnabled()));
					// Allowed auths are written only for the default type, matching the reader,
					// which parses them only in that branch.
					allowedAuthsToMap(result);
					result.put(EXT_SET_MAX_DATA_UPLOAD_SIZE_KB, Long.toString(settings.maxDataUploadSizeKb()));
					result.put(EXT_SET_ANONYMOUS_USER_DATA_UPLOAD_ENABLED, Boolean
							.toString(settings.anonymousUserDataUploadEnabled()));
					result.put(EXT_SET_TIME_ZONE, settings.timeZone().getId());
					storageSettingsToMap(result);
				} else if (settings instanceof AnsApplicationSettings) {  // ANS
					result.put(EXT_SET_VERSION, settings.compoundVersion().externalVersion().toString());
					result.put(EXT_SET_DESCRIPTION, settings.description());
					result.put(EXT_SET_DISPLAY_NAME, settings.displayName());
					result.put(EXT_SET_DEFAULT_LOCALE, settings.defaultLocale());
					result.put(EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY, settings.anonymousUserBinaryDataKey()
							.serializeToString());
					result.put(EXT_SET_V_8_URL, ((AnsApplicationSettings) settings).v8Url());
					storageSettingsToMap(result);
				} else if (settings instanceof EmbeddedApplicationSettings) {
					result.put(EXT_SET_VERSION, settings.compoundVersion().externalVersion().toString());
					result.put(EXT_SET_DESCRIPTION, settings.description());
					result.put(EXT_SET_DISPLAY_NAME, settings.displayName());
					result.put(EXT_SET_DEFAULT_LOCALE, settings.defaultLocale());
					result.put(EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY, settings.anonymousUserBinaryDataKey()
							.serializeToString());
					storageSettingsToMap(result);
				} else {
					throw new IllegalArgumentException("Unsupported type of application: "
							+ settings.getClass().getSimpleName());
				}
				return result;
			}

			/**
			 * Writes the default storage id, the count and then each storage under its index
			 * prefix. Two storages yield storage_count=2 and ids under storage.0. and storage.1.,
			 * and each storage adds its own entries through populateValues.
			 */
			private void storageSettingsToMap(final HashMap<String, String> result) {
				result.put(EXT_DEFAULT_STORAGE_ID, settings.getDefaultStorageId().toString());
				result.put(EXT_STORAGE_COUNT, String.valueOf(settings.getStorages().size()));
				List<ApplicationStorage> storages = settings.getStorages();
				for (int i = 0; i < storages.size(); i++) {
					String prefix = storagePrefix(i);
					ApplicationStorage storage = storages.get(i);

					result.put(prefix + EXT_STORAGE_ID, storage.getStorageId().toString());
					storage.populateValues(prefix, result);
				}
			}

			/**
			 * The cast holds because this method is called only from the
			 * DefaultApplicationSettings branch. allowed_auth_count is written even for an empty
			 * list, so the reader sets an empty list instead of skipping the key.
			 */
			private void allowedAuthsToMap(HashMap<String, String> result) {
				DefaultApplicationSettings typed = (DefaultApplicationSettings) settings;
				List<AllowedAuth> allowedAuths = typed.allowedAuths();

				result.put(EXT_ALLOWED_AUTH_COUNT, String.valueOf(allowedAuths.size()));
				for (int i = 0; i < allowedAuths.size(); i++) {
					String prefix = allowedAuthPrefix(i);
					AllowedAuth allowedAuth = allowedAuths.get(i);

					result.put(prefix + EXT_ALLOWED_AUTH_SERVICE_TYPE, allowedAuth.serviceType().name());
					result.put(prefix + EXT_ALLOWED_AUTH_SERVICE_ID, allowedAuth.serviceId());
					result.put(prefix + EXT_ALLOWED_AUTH_SECOND_FACTOR_REQUIRED,
							String.valueOf(allowedAuth.isSecondFactorRequired()));
				}
			}

		}

	}

	/**
	 * Context information required to register an existing application.
	 */
	public static final class RegisterContext {

		/**
		 * Holds only the flags set on the builder; a flag that was never set has no key at all,
		 * which populateRegisterExternalSettings treats as leaving the value unchanged.
		 */
		private final Map<String, String> settings;
		private final Permissions permissions;

		public static Builder builder() {
			return new Builder();
		}

		private RegisterContext(final Map<String, String> settings, Permissions permissions) {
			this.settings = Collections.unmodifiableMap(settings);
			this.permissions = permissions;
		}

		@Nonnull
		public Map<String, String> getRawSettings() {
			return this.settings;
		}

		/**
		 * Applies only the flags whose keys are present and leaves all other builder values
		 * untouched. The combined key is applied first and the per-feature keys after it, so a
		 * specific flag overrides the combined one: combined=true with esb=false ends with
		 * scheduled jobs on and ESB off. The raw settings come from the argument's register
		 * context, not from this instance.
		 */
		public void populateRegisterExternalSettings(ApplicationSettingsBuilder<?> settingsBuilder,
				ApplicationInitializationProcess initializationProcess) {
			// Checked before the null-builder check, so a creation process is reported even when
			// the builder is also null.
			if (!initializationProcess.isRegister()) {
				throw new IllegalArgumentException(
						"initializationProcess must have been created for a moving in application.");
			}
			if (settingsBuilder == null) {
				throw new IllegalArgumentException("settingsBuilder can't be null.");
			}

			Map<String, String> rawSettings = initializationProcess.getRegisterContext().getRawSettings();
			if (rawSettings.containsKey(EXT_SET_DEV_MODE)) {
				settingsBuilder.setDevMode(Boolean.parseBoolean(rawSettings.get(EXT_SET_DEV_MODE)));
			}
			if (rawSettings.containsKey(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED)) {
				Boolean autoProcessesEnabled = Boolean.valueOf(rawSettings
						.get(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED));
				settingsBuilder.setAutostartingScheduledJobsEnabled(autoProcessesEnabled);
				settingsBuilder.setAutostartingEsbEnabled(autoProcessesEnabled);
			}
			if (rawSettings.containsKey(EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED)) {
				settingsBuilder.setAutostartingScheduledJobsEnabled(
						Boolean.valueOf(rawSettings.get(EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED)));
			}
			if (rawSettings.containsKey(EXT_SET_AUTOSTARTING_ESB_ENABLED)) {
				settingsBuilder.setAutostartingEsbEnabled(
						Boolean.valueOf(rawSettings.get(EXT_SET_AUTOSTARTING_ESB_ENABLED)));
			}
		}

		@Nonnull
		public Permissions getPermissions() {
			return permissions;
		}

		@Override
		public String toString() {
			return new StringBuilder()
					.append("RegisterContext{")
					.append("settings=").append(settings)
					.append(", permissions=").append(permissions)
					.append("}").toString();
		}

		/**
		 * The boxed flags stay null until they are set, which lets build() tell an unset flag from
		 * false.
		 */
		public static class Builder {

			@Nullable private Boolean devMode;
			@Nullable private Boolean autostartingScheduledJobsEnabled;
			@Nullable private Boolean autostartingEsbEnabled;
			private Permissions permissions;

			public Builder setDevMode(final boolean devMode) {
				this.devMode = devMode;
				return this;
			}

			public Builder setAutostartingScheduledJobsEnabled(final boolean autostartingScheduledJobsEnabled) {
				this.autostartingScheduledJobsEnabled = autostartingScheduledJobsEnabled;
				return this;
			}

			public Builder setAutostartingEsbEnabled(final boolean autostartingEsbEnabled) {
				this.autostartingEsbEnabled = autostartingEsbEnabled;
				return this;
			}

			public Builder setPermissions(final Permissions permissions) {
				this.permissions = permissions;
				return this;
			}
			
			@Nonnull
			public RegisterContext build() {
				// Writes a key only for each flag that was set. The combined key is added only
				// when both autostart flags are set, and it holds their AND: true and false give
				// false.
				HashMap<String, String> map = new HashMap<>();
				if (devMode != null) {
					map.put(EXT_SET_DEV_MODE, devMode.toString());
				}
				if (autostartingScheduledJobsEnabled != null) {
					map.put(EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED, autostartingScheduledJobsEnabled.toString());
				}
				if (autostartingEsbEnabled != null) {
					map.put(EXT_SET_AUTOSTARTING_ESB_ENABLED, autostartingEsbEnabled.toString());
				}
				if (autostartingScheduledJobsEnabled != null && autostartingEsbEnabled != null) {
					map.put(EXT_SET_AUTOSTARTING_PROCESSES_ENABLED, String.valueOf(autostartingScheduledJobsEnabled
							&& autostartingEsbEnabled));
				}
				// Checked after the map is built; permissions is the only value the builder
				// requires.
				if (permissions == null) {
					throw new IllegalArgumentException("Permissions must not be null.");
				}
				return new RegisterContext(map, permissions);
			}

		}

	}

	/**
	 * Key names shared by the writers and the readers above; renaming a value breaks the match
	 * between maps built under the old name and the code that reads them.
	 */
	public static final class ApplicationInitializationProcessKeys {

		/**
		 * Application settings keys.
		 */
		public static final class ApplicationSetting {

			public static final String EXT_SET_DESCRIPTION = "description";
			public static final String EXT_SET_DISPLAY_NAME = "display_name";
			public static final String EXT_SET_DEFAULT_LOCALE = "default_locale";
			public static final String EXT_SET_ANONYMOUS_USER_BINARY_DATA_KEY = "anonymous_user_binary_data_key";
			public static final String EXT_SET_DEV_MODE = "dev_mode";
			public static final String EXT_SET_AUTOSTARTING_PROCESSES_ENABLED = "autostarting_processes_enabled";
			public static final String EXT_SET_AUTOSTARTING_SCHEDULED_JOBS_ENABLED = "autostarting_scheduled_jobs_enabled";
			public static final String EXT_SET_AUTOSTARTING_ESB_ENABLED = "autostarting_esb_enabled";
			public static final String EXT_SET_DEBUG_ENABLED = "debug_enabled";
			/**
			 * The count key is stored without a prefix; the per-entry allowed-auth keys below
			 * always get allowedAuthPrefix(i) in front.
			 */
			public static final String EXT_ALLOWED_AUTH_COUNT = "allowed_auth_count";
			public static final String EXT_ALLOWED_AUTH_SERVICE_TYPE = "allowed_auth_service_type";
			public static final String EXT_ALLOWED_AUTH_SERVICE_ID = "allowed_auth_service_id";
			public static final String EXT_ALLOWED_AUTH_SECOND_FACTOR_REQUIRED = "allowed_auth_second_factor_required";
			public static final String EXT_SET_MAX_DATA_UPLOAD_SIZE_KB = "max_data_upload_size_kb";
			public static final String EXT_SET_ANONYMOUS_USER_DATA_UPLOAD_ENABLED = "anonymous_user_data_upload_enabled";
			public static final String EXT_SET_TIME_ZONE = "time_zone";
			public static final String EXT_SET_V_8_URL = "v8_url";
			public static final String EXT_SET_VERSION = "version";
			public static final String EXT_DEFAULT_STORAGE_ID = "default_storage_id";
			public static final String EXT_STORAGE_COUNT = "storage_count";
			/**
			 * Used only after a storage prefix, never on its own.
			 */
			public static final String EXT_STORAGE_ID = "storage_id";

			/**
			 * For index 3 this returns storage.3., which is put in front of per-storage keys such
			 * as storage_id.
			 */
			public static String storagePrefix(final int storageIndex) {
				return "storage" + "." + storageIndex + ".";
			}

			/**
			 * For index 0 this returns allowedAuth.0., which is put in front of each allowed-auth
			 * entry key.
			 */
			public static String allowedAuthPrefix(final int allowedAuthIndex) {
				return "allowedAuth" + "." + allowedAuthIndex + ".";
			}

			/**
			 * Holds constants and static helpers only, so it is not instantiable.
			 */
			private ApplicationSetting() {
			}

		}

		public static final class UserList {

			/**
			 * These keys belong in each user list's own flag map, not in the settings map.
			 */
			public static final String EXT_UL_CONNECT_ON_LOGIN = "connect_on_login";
			public static final String EXT_UL_IS_DEFAULT = "is_default";

			private UserList() {
			}

		}

		private ApplicationInitializationProcessKeys() {
		}

	}

}
