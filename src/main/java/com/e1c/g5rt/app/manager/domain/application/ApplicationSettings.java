/*
 * Holds an application's settings as an abstract value object whose fields are fixed at
 * construction, and pairs it with a self-typed abstract builder through which every change passes.
 * Concrete subclasses supply toBuilder and build. copyWithModification goes from settings to
 * builder, applies the caller's edits, stamps a fresh external version, then builds a new object.
 * The builder copies the common fields from either a settings object or another builder, then
 * calls the subclass hook internalFillFrom for the type-specific ones. isReadyToBeBuilt checks the
 * mandatory fields and can switch the builder's externalAvailable flag on, so it changes state as
 * well as answering.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.base.GearsPreconditions;
import com.e1c.chassis.gears.base.GearsStrings;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.crypto.G5AesSivKey;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.threeten.bp.ZoneId;

/**
 * Настройки приложения.
 */
public abstract class ApplicationSettings {
    /**
     * Корневая папка публикации.
     */
    protected final String publicationUri;
    /**
     * Пользовательский идентификатор.
     */
    protected final G5ApplicationId applicationId;
    /**
     * Настройки БД приложения.
     */
    protected final ApplicationDatabaseSettings database;
    /**
     * Настройки авторизации приложения.
     */
    protected final ApplicationAuthSettings auth;
    /**
     * Отображаемое имя приложения.
     */
    protected final String displayName;
    /**
     * Описание приложения.
     */
    protected final String description;
    /**
     * Признак того, что приложение находится в режиме разработки.
     */
    protected final Boolean isDevMode;
    /**
     * Признак того, что автозапуск заданий разрешен
     */
    protected final Boolean autostartingScheduledJobsEnabled;
    /**
     * Признак того, что автозапуск ESB разрешен
     */
    protected final Boolean autostartingEsbEnabled;
    /**
     * Binary data encryption key for anonymous users
     */
    protected final G5AesSivKey anonymousUserBinaryDataKey;
    /**
     * Временная зона приложения.
     */
    protected final ZoneId timeZone;
    /**
     * Максимально допустимый размер загружаемых данных в КБ
     */
    protected final Long maxDataUploadSizeKb;
    /**
     * Признак того, что анонимным пользователям разрешено загружать данные на сервер
     */
    protected final Boolean anonymousUserDataUploadEnabled;
    /**
     * AppManagerApplication default locale.
     */
    protected final String defaultLocale;
    /**
     * Версии состояния данных приложения.
     */
    protected final CompoundVersion version;
    /**
     * Хранилище по умолчанию, которое используется, в тех случаях,
     * когда хранилище для новых блобов не было явно задано.
     */
    protected final UUID defaultStorageId;
    /**
     * Хранилища приложения, задействованные для хранения
     * и назначаемое приложению при его добавлении.
     */
    protected final List<ApplicationStorage> storages;
    /**
     * Разрешения доступа к настройкам приложения.
     */
    protected final Permissions permissions;

    /**
     * Признак того, что хотя бы один из существующих серверов на который
     * установлено это приложение настроен для внешних запросов.
     */
    protected final boolean externalAvailable;

    /**
     * Assigns every argument as given, with no null or range checks, and keeps the storages list
     * reference itself rather than a copy. Any rule on these values is enforced only where the
     * builder enforces it, chiefly in setMaxDataUploadSizeKb and isReadyToBeBuilt.
     */
    protected ApplicationSettings(String publicationUri,
                               G5ApplicationId applicationId,
                               ApplicationDatabaseSettings database,
                               ApplicationAuthSettings auth,
                               @Nullable String displayName,
                               @Nullable String description,
                               Boolean isDevMode,
                               Boolean autostartingScheduledJobsEnabled,
                               Boolean autostartingEsbEnabled,
                               G5AesSivKey anonymousUserBinaryDataKey,
                               ZoneId timeZone,
                               Long maxDataUploadSizeKb,
                               Boolean anonymousUserDataUploadEnabled,
                               @Nullable String defaultLocale,
                               CompoundVersion version,
                               UUID defaultStorageId,
                               List<ApplicationStorage> storages,
                               Permissions permissions,
                               boolean externalAvailable) {
        this.publicationUri = publicationUri;
        this.applicationId = applicationId;
        this.database = database;
        this.auth = auth;
        this.displayName = displayName;
        this.description = description;
        this.isDevMode = isDevMode;
        this.autostartingScheduledJobsEnabled = autostartingScheduledJobsEnabled;
        this.autostartingEsbEnabled = autostartingEsbEnabled;
        this.anonymousUserBinaryDataKey = anonymousUserBinaryDataKey;
        this.timeZone = timeZone;
        this.maxDataUploadSizeKb = maxDataUploadSizeKb;
        this.anonymousUserDataUploadEnabled = anonymousUserDataUploadEnabled;
        this.defaultLocale = defaultLocale;
        this.version = version;
        this.defaultStorageId = defaultStorageId;
        this.storages = storages;
        this.permissions = permissions;
        this.externalAvailable = externalAvailable;
    }

    @Nonnull
    public String publicationUri() {
        return publicationUri;
    }

    @Nonnull
    public G5ApplicationId applicationId() {
        return applicationId;
    }

    @Nonnull
    public ApplicationDatabaseSettings database() {
        return database;
    }

    @Nonnull
    public ApplicationAuthSettings auth() {
        return auth;
    }

    @Nullable
    public String displayName() {
        return displayName;
    }

    @Nullable
    public String description() {
        return description;
    }

    /**
     * Returns the boxed flag, which can be null when it was copied from a source holding null;
     * needsBackupOnUpdate unboxes this same field.
     */
    @Nullable
    public Boolean isDevelopmentMode() {
        return isDevMode;
    }

    @Nullable
    public Boolean autostartingScheduledJobsEnabled() {
        return autostartingScheduledJobsEnabled;
    }

    @Nullable
    public Boolean autostartingEsbEnabled() {
        return autostartingEsbEnabled;
    }

    @Nullable
    public G5AesSivKey anonymousUserBinaryDataKey() {
        return anonymousUserBinaryDataKey;
    }

    @Nullable
    public ZoneId timeZone() {
        return timeZone;
    }

    @Nullable
    public Long maxDataUploadSizeKb() {
        return maxDataUploadSizeKb;
    }

    @Nullable
    public Boolean anonymousUserDataUploadEnabled(){
        return anonymousUserDataUploadEnabled;
    }
    @Nullable
    public String defaultLocale() {
        return  defaultLocale;
    }

    @Nullable
    public UUID getDefaultStorageId() {
        return defaultStorageId;
    }

    /**
     * Returns the list held since construction, not a copy, so changes made through it are seen by
     * equals, hashCode and toString afterwards.
     */
    @Nullable
    public List<ApplicationStorage> getStorages() {
        return storages;
    }

    /**
     * Primitive, so unlike the boxed flags above it is never null.
     */
    public boolean isExternalAvailable() {
        return externalAvailable;
    }

    /**
     * The version is printed by toString but is left out of both equals and hashCode, so two
     * settings that differ only in version compare equal and hash alike.
     */
    public CompoundVersion compoundVersion() {
        return version;
    }

    @Nullable
    public Permissions permissions() {
        return permissions;
    }

    /**
     * Each concrete subclass returns a builder filled from its own values; copyWithModification
     * relies on this to start from the current settings.
     */
    @Nonnull
    public abstract ApplicationSettingsBuilder<?> toBuilder();

    /**
     * Produces a changed copy and never alters this object. Example: a consumer calling
     * setDisplayName("x") yields a new settings object with that name, every other common field
     * copied, and a new external version built from the label "ApplicationSettings" and the
     * application id.
     */
    @Nonnull
    public ApplicationSettings copyWithModification(Consumer<ApplicationSettingsBuilder<? extends ApplicationSettingsBuilder<?>>> modification) {
        ApplicationSettingsBuilder<? extends ApplicationSettingsBuilder<?>> b = toBuilder();
        // The consumer runs before the version is stamped. An application id it changes is
        // therefore the one put into the new version, and any external version it sets itself is
        // overwritten.
        modification.accept(b);
        // External version is updated
        return b
                .setExternalVersion(new Version("ApplicationSettings", b.getApplicationId()))
                .build();
    }

    /**
     * Uses getClass, so settings of different concrete subclasses are never equal, even with
     * identical common fields. Keys are compared through their serialized form. Storages are
     * compared without regard to order, by equal size plus containment both ways, so [A, B] equals
     * [B, A].
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ApplicationSettings that = (ApplicationSettings) o;
        // The && chain stops at the first mismatch, so the key serialization and the storage scans
        // further down run only when every earlier field matches.
        return Objects.equals(isDevMode, that.isDevMode) &&
                Objects.equals(autostartingScheduledJobsEnabled, that.autostartingScheduledJobsEnabled) &&
                Objects.equals(autostartingEsbEnabled, that.autostartingEsbEnabled) &&
                Objects.equals(maxDataUploadSizeKb, that.maxDataUploadSizeKb) &&
                Objects.equals(anonymousUserDataUploadEnabled, that.anonymousUserDataUploadEnabled) &&
                Objects.equals(publicationUri, that.publicationUri) &&
                Objects.equals(applicationId, that.applicationId) &&
                Objects.equals(database, that.database) &&
                Objects.equals(auth, that.auth) &&
                Objects.equals(displayName, that.displayName) &&
                Objects.equals(description, that.description) &&
                areG5AesSivKeysEqual(anonymousUserBinaryDataKey, that.anonymousUserBinaryDataKey) &&
                Objects.equals(timeZone, that.timeZone) &&
                Objects.equals(defaultLocale, that.defaultLocale) &&
                Objects.equals(defaultStorageId, that.defaultStorageId) &&
                Objects.equals(storages.size(), that.storages.size()) &&
                storages.containsAll(that.storages) &&
                that.storages.containsAll(storages) &&
                Objects.equals(permissions, that.permissions) &&
                Objects.equals(externalAvailable, that.externalAvailable);
    }

    /**
     * Hashes the same fields that equals compares. The key becomes its serialized string and the
     * storage list a HashSet, so reordering storages leaves the hash unchanged, matching the
     * order-free comparison in equals; version is omitted here too.
     */
    @Override
    public int hashCode() {
        return Objects.hash(publicationUri,
                applicationId,
                database,
                auth,
                displayName,
                description,
                isDevMode,
                autostartingScheduledJobsEnabled,
                autostartingEsbEnabled,
                anonymousUserBinaryDataKey == null ? null : anonymousUserBinaryDataKey.serializeToString(),
                timeZone,
                maxDataUploadSizeKb,
                anonymousUserDataUploadEnabled,
                defaultLocale,
                defaultStorageId,
                new HashSet<>(storages),
                permissions,
                externalAvailable);
    }

    /**
     * Lists every field, including version, which equals ignores; the key is appended through its
     * own toString.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("ApplicationSettings [");
        sb.append("publicationUri=[").append(publicationUri).append(']');
        sb.append(", applicationId=[").append(applicationId).append(']');
        sb.append(", database=[").append(database).append(']');
        sb.append(", auth=[").append(auth).append(']');
        sb.append(", displayName=[").append(displayName).append(']');
        sb.append(", description=[").append(description).append(']');
        sb.append(", isDevMode=[").append(isDevMode).append(']');
        sb.append(", autostartingScheduledJobsEnabled=[").append(autostartingScheduledJobsEnabled).append(']');
        sb.append(", autostartingEsbEnabled=[").append(autostartingEsbEnabled).append(']');
        sb.append(", anonymousUserBinaryDataKey=[").append(anonymousUserBinaryDataKey).append(']');
        sb.append(", timeZone=[").append(timeZone).append(']');
        sb.append(", maxDataUploadSizeKb=[").append(maxDataUploadSizeKb).append(']');
        sb.append(", anonymousUserDataUploadEnabled=[").append(anonymousUserDataUploadEnabled).append(']');
        sb.append(", defaultLocale=[").append(defaultLocale).append(']');
        sb.append(", version=[").append(version).append(']');
        sb.append(", defaultStorageId=[").append(defaultStorageId).append(']');
        sb.append(", storages=[").append(storages).append(']');
        sb.append(", permissions=[").append(permissions).append(']');
        sb.append(", externalAvailable=[").append(externalAvailable).append(']');
        sb.append(']');
        return sb.toString();
    }
    /**
     * Нужно ли создавать резервную копию приложения при его обновлении.
     *
     * @return {@code true}, если приложение нужно обязательно забэкапить,
     * {@code false} в случае, если приложение может быть обновлено без бэкапа.
     */
    public boolean needsBackupOnUpdate() {
        // Development mode allows updating without a backup; any other mode requires one. Example:
        // isDevMode FALSE gives true, TRUE gives false. The Boolean is unboxed here, so the field
        // must be non-null; a null value throws NullPointerException.
        return !isDevMode;
    }

    /**
     * Two null keys are equal, and exactly one null key is unequal. Two non-null keys are equal
     * when serializeToString yields the same string; the key type's own equals is not consulted.
     */
    private static boolean areG5AesSivKeysEqual(G5AesSivKey a, G5AesSivKey b) {
        if (a == null || b == null) {
            return a == b;
        }
        return Objects.equals(a.serializeToString(), b.serializeToString());
    }

    /**
     * Self-typed builder: B is the concrete subclass, and each setter returns self() cast to B, so
     * chained calls keep the subclass type. Common fields live here; subclasses add their own
     * through internalFillFrom and create the result in build.
     */
    public static abstract class ApplicationSettingsBuilder<B extends ApplicationSettingsBuilder<B>> {
        private G5ApplicationId applicationId;
        private ApplicationDatabaseSettings database;
        private String publicationUri;
        private ApplicationAuthSettings auth;
        /**
         * Instance and external versions are held separately here, while the settings object keeps
         * them together in one compound version.
         */
        private Version instanceVersion;
        private String displayName;
        private String description;
        /**
         * These defaults keep the boxed flags non-null on a fresh builder: dev mode off, both
         * autostarts on, an upload limit of 0 and anonymous upload off.
         */
        private Boolean isDevMode = Boolean.FALSE;
        private Boolean autostartingScheduledJobsEnabled = Boolean.TRUE;
        private Boolean autostartingEsbEnabled = Boolean.TRUE;
        private G5AesSivKey anonymousUserBinaryDataKey;
        private ZoneId timeZone;
        private Long maxDataUploadSizeKb = 0L;
        private Boolean anonymousUserDataUploadEnabled = false;
        private String defaultLocale;
        private Version externalVersion;
        private UUID defaultStorageId;
        /**
         * Keyed by storage id, so adding a storage whose id is already present replaces the
         * earlier one. The field is final, so the copy methods merge into this map instead of
         * replacing it.
         */
        private final HashMap<UUID, ApplicationStorage> storages = new HashMap<>();
        private Permissions permissions;

        /**
         * Starts false; isReadyToBeBuilt switches it on once every external setting is present.
         */
        private boolean externalAvailable = false;

        /**
         * Leaves every field at its declared default, with an empty storages map.
         */
        protected ApplicationSettingsBuilder() {

        }

        /**
         * Copies only the common fields. Unlike fillFrom, it does not call internalFillFrom, so
         * subclass-specific fields are left to the subclass constructor.
         */
        protected ApplicationSettingsBuilder(ApplicationSettings source) {
            internalCopyCommonFields(source);
        }

        /**
         * Copies the common fields first, then runs the subclass hook, so the hook sees the copied
         * values and can override them. Storages from the source are added to those already held,
         * not substituted for them.
         */
        public void fillFrom(ApplicationSettings source) {
            internalCopyCommonFields(source);
            internalFillFrom(source);
        }

        /**
         * The cast to B is unchecked and erased, so the source must be the same concrete builder
         * type as this one. A builder of another subtype fails with ClassCastException when it
         * reaches the subclass's typed internalFillFrom.
         */
        @SuppressWarnings("unchecked")
        public void fillFrom(ApplicationSettingsBuilder<?> source) {
            // Copy common fields
            internalCopyCommonFields(source);

            // Call the override
            internalFillFrom((B)source);
        }

        @Nonnull
        public abstract ApplicationSettingsBuilder<B> createCopy();
        /**
         * Hook for subclass-specific fields when filling from a finished settings object; fillFrom
         * calls it after the common fields are in place.
         */
        protected abstract void internalFillFrom(ApplicationSettings source);
        /**
         * Same hook for a builder source; fillFrom casts the source to B before passing it in.
         */
        protected abstract void internalFillFrom(B source);

        public G5ApplicationId getApplicationId() {
            return applicationId;
        }

        public String getPublicationUri() {
            return publicationUri;
        }

        public ApplicationAuthSettings getAuth() {
            return auth;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescription() {
            return description;
        }

        /**
         * Can be null after copying from a source whose flag was null, even though setDevMode
         * cannot store null. isReadyToBeBuilt requires it to be non-null only for external
         * availability.
         */
        public Boolean isDevMode() {
            return isDevMode;
        }

        @Nullable
        public Boolean isAutostartingScheduledJobsEnabled() {
            return autostartingScheduledJobsEnabled;
        }

        @Nullable
        public Boolean isAutostartingEsbEnabled() {
            return autostartingEsbEnabled;
        }

        public G5AesSivKey getAnonymousUserBinaryDataKey() {
            return anonymousUserBinaryDataKey;
        }

        public ZoneId getTimeZone() {
            return timeZone;
        }

        public Long getMaxDataUploadSizeKb() {
            return maxDataUploadSizeKb;
        }

        public Boolean isAnonymousUserDataUploadEnabled() {
            return anonymousUserDataUploadEnabled;
        }
        public String getDefaultLocale() {
            return defaultLocale;
        }

        public Version getInstanceVersion() {
            return instanceVersion;
        }

        public Version getExternalVersion() {
            return externalVersion;
        }

        public UUID getDefaultStorageId() {
            return defaultStorageId;
        }

        /**
         * Returns the live map, so a caller that changes it changes this builder's storages
         * directly.
         */
        public HashMap<UUID, ApplicationStorage> getStorages() {
            return storages;
        }

        public boolean isExternalAvailable() {
            return externalAvailable;
        }

        @SuppressWarnings("unchecked")
        public B setApplicationId(G5ApplicationId applicationId) {
            this.applicationId = applicationId;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setPublicationUri(String publicationUri) {
            this.publicationUri = publicationUri;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setAuth(ApplicationAuthSettings auth) {
            this.auth = auth;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setDisplayName(@Nullable String displayName) {
            this.displayName = displayName;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setDescription(@Nullable String description) {
            this.description = description;
            return self();
        }

        /**
         * Takes a primitive, so this setter can never put null into the boxed field.
         */
        @SuppressWarnings("unchecked")
        public B setDevMode(boolean isDevMode) {
            this.isDevMode = isDevMode;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setAutostartingScheduledJobsEnabled(@Nullable Boolean autostartingScheduledJobsEnabled) {
            this.autostartingScheduledJobsEnabled = autostartingScheduledJobsEnabled;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setAutostartingEsbEnabled(@Nullable Boolean autostartingEsbEnabled) {
            this.autostartingEsbEnabled = autostartingEsbEnabled;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setAnonymousUserBinaryDataKey(G5AesSivKey anonymousUserBinaryDataKey) {
            this.anonymousUserBinaryDataKey = anonymousUserBinaryDataKey;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setTimeZone(ZoneId timeZone) {
            this.timeZone = timeZone;
            return self();
        }

        /**
         * Rejects negative values through checkArgument: 0 and 1024 pass, while -1 fails. The Long
         * is unboxed for the comparison, so a null argument throws NullPointerException before the
         * check can report.
         */
        @SuppressWarnings("unchecked")
        public B setMaxDataUploadSizeKb(Long maxDataUploadSizeKb) {
            GearsPreconditions.checkArgument(maxDataUploadSizeKb >= 0, "maxDataUploadSizeKb must be >= 0");
            this.maxDataUploadSizeKb = maxDataUploadSizeKb;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setAnonymousUserDataUploadEnabled(Boolean anonymousUserDataUploadEnabled) {
            this.anonymousUserDataUploadEnabled = anonymousUserDataUploadEnabled;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setDefaultLocale(String locale) {
            this.defaultLocale = locale;
            return self();
        }

        /**
         * Wraps the string in a new Version; the Version overload below stores the given object as
         * it is.
         */
        @SuppressWarnings("unchecked")
        public B setInstanceVersion(String version){
            this.instanceVersion = new Version(version);
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setInstanceVersion(Version version){
            this.instanceVersion = version;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setExternalVersion(String version){
            this.externalVersion = new Version(version);
            return self();
        }

        /**
         * copyWithModification calls this after the caller's edits, so an external version set
         * inside that consumer does not survive.
         */
        @SuppressWarnings("unchecked")
        public B setExternalVersion(Version version){
            this.externalVersion = version;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setDefaultStorageId(UUID storageId) {
            this.defaultStorageId = storageId; 
            return self();
        }

        /**
         * The storage's id becomes its key. isReadyToBeBuilt looks for an entry whose key equals
         * the default storage id.
         */
        @SuppressWarnings("unchecked")
        public B putStorage(ApplicationStorage storage) {
            this.storages.put(storage.getStorageId(), storage);
            return self();
        }

        /**
         * Puts each storage in the collection's iteration order, so when ids repeat the last
         * storage with that id wins.
         */
        public B putStorages(Collection<ApplicationStorage> storages) {
            storages.forEach(this::putStorage);
            return self();
        }

        /**
         * Removing an id that is not present leaves the map unchanged. Removing the default
         * storage's entry makes isReadyToBeBuilt treat the external settings as unavailable.
         */
        @SuppressWarnings("unchecked")
        public B removeStorage(UUID storageId) {
            this.storages.remove(storageId);
            return self();
        }

        public B removeStorages(Collection<UUID> storages) {
            storages.forEach(this::removeStorage);
            return self();
        }

        public ApplicationDatabaseSettings getDatabase() {
            return database;
        }

        @SuppressWarnings("unchecked")
        public B setDatabase(ApplicationDatabaseSettings database) {
            this.database = database;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setPermissions(@Nullable Permissions permissions) {
            this.permissions = permissions;
            return self();
        }

        @SuppressWarnings("unchecked")
        public B setExternalAvailable(boolean externalAvailable) {
            this.externalAvailable = externalAvailable;
            return self();
        }

        @Nullable
        public Permissions getPermissions() {
            return permissions;
        }

        /**
         * Answers whether building may proceed and, as a side effect, may set externalAvailable to
         * true, so the call changes the builder. The application id, database and auth must be
         * non-null and the publication URI non-empty. Otherwise it returns false at once, leaving
         * the flag untouched.
         */
        public boolean isReadyToBeBuilt() {
            if(getApplicationId() == null ||
                    GearsStrings.isNullOrEmpty(getPublicationUri()) ||
                    getDatabase() == null ||
                    getAuth() == null) {
                return false;
            }
            // По умолчанию настройки, которые не сохраняются в БД скорее всего
            // недоступны. Тем не менее некоторые из них не должны принимать null
            // в целостом законченном объекте ApplicationSettings.
            final boolean externalSettingsAreReallyAvailable =
                      isDevMode() != null
                    && isAutostartingScheduledJobsEnabled() != null
                    && isAutostartingEsbEnabled() != null
                    && getAnonymousUserBinaryDataKey() != null
                    && getMaxDataUploadSizeKb() != null
                    && isAnonymousUserDataUploadEnabled() != null
                    && getDefaultStorageId() != null
                    && getStorages().containsKey(getDefaultStorageId());

            // A builder already marked as externally available must have every external setting.
            // Example: externalAvailable true with no key returns false.
            if(externalAvailable && !externalSettingsAreReallyAvailable) { 
                return false;
            }
            // The flag is raised once every external setting is present, even if it started false.
            // Example: id, URI, database, auth, a key, default storage S and a storage keyed S
            // give true with the flag left true; without the key the result is true and the flag
            // stays false.
            if(externalSettingsAreReallyAvailable) {
                setExternalAvailable(true);
            }
            return true;
        }

        /**
         * Implemented by subclasses; isReadyToBeBuilt reports whether the common fields are
         * complete enough for this.
         */
        @Nonnull
        public abstract ApplicationSettings build();

        /**
         * Unchecked cast of this to B, correct only when each subclass names itself as B.
         */
        @SuppressWarnings("unchecked")
        protected final B self() { return (B) this; }

        /**
         * Uses instanceof rather than getClass, so builders of different concrete subclasses with
         * equal common fields compare equal. Unlike the settings equals, it also compares the
         * instance and external versions, and it compares storages as maps keyed by id.
         */
        @SuppressWarnings("unchecked")
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof ApplicationSettingsBuilder)) {
                return false;
            }
            ApplicationSettingsBuilder<?> that = (ApplicationSettingsBuilder<?>) o; 
            return Objects.equals(isDevMode, that.isDevMode) &&
                    Objects.equals(autostartingScheduledJobsEnabled, that.autostartingScheduledJobsEnabled) &&
                    Objects.equals(autostartingEsbEnabled, that.autostartingEsbEnabled) &&
                    Objects.equals(maxDataUploadSizeKb, that.maxDataUploadSizeKb) && 
                    Objects.equals(anonymousUserDataUploadEnabled, that.anonymousUserDataUploadEnabled) &&
                    Objects.equals(database, that.database) &&
                    Objects.equals(applicationId, that.applicationId) &&
                    Objects.equals(publicationUri, that.publicationUri) &&
                    Objects.equals(auth, that.auth) &&
                    Objects.equals(displayName, that.displayName) &&
                    Objects.equals(description, that.description) &&
                    areG5AesSivKeysEqual(anonymousUserBinaryDataKey, that.anonymousUserBinaryDataKey) &&
                    Objects.equals(timeZone, that.timeZone) &&
                    Objects.equals(defaultLocale, that.defaultLocale) &&
                    Objects.equals(instanceVersion, that.instanceVersion) &&
                    Objects.equals(externalVersion, that.externalVersion) &&
                    Objects.equals(defaultStorageId, that.defaultStorageId) &&
                    Objects.equals(storages, that.storages) &&
                    Objects.equals(permissions, that.permissions) && 
                    Objects.equals(externalAvailable, that.externalAvailable);
        }

        /**
         * Hashes the same fields as equals, including both versions, with the key reduced to its
         * serialized string.
         */
        @Override
        public int hashCode() {
            return Objects.hash(database,
                    applicationId,
                    publicationUri,
                    auth,
                    displayName,
                    description,
                    isDevMode,
                    autostartingScheduledJobsEnabled,
                    autostartingEsbEnabled,
                    anonymousUserBinaryDataKey == null ? null : anonymousUserBinaryDataKey.serializeToString(),
                    timeZone,
                    maxDataUploadSizeKb,
                    anonymousUserDataUploadEnabled,
                    defaultLocale,
                    instanceVersion,
                    externalVersion,
                    defaultStorageId,
                    storages,
                    permissions,
                    externalAvailable);
        }

        /**
         * Reads the settings fields directly and splits the compound version into its instance and
         * external parts. Each storage is keyed by its id, so storages in the source list that
         * share an id collapse to the last one.
         */
        private void internalCopyCommonFields(ApplicationSettings source) {
            this.applicationId = source.applicationId;
            this.publicationUri = source.publicationUri;
            this.database = source.database;
            this.auth = source.auth;
            this.displayName = source.displayName;
            this.description = source.description;
            this.isDevMode = source.isDevMode;
            this.autostartingScheduledJobsEnabled = source.autostartingScheduledJobsEnabled;
            this.autostartingEsbEnabled = source.autostartingEsbEnabled;
            this.anonymousUserBinaryDataKey = source.anonymousUserBinaryDataKey;
            this.timeZone = source.timeZone;
            this.maxDataUploadSizeKb = source.maxDataUploadSizeKb;
            this.defaultLocale = source.defaultLocale;
            this.anonymousUserDataUploadEnabled = source.anonymousUserDataUploadEnabled;
            this.instanceVersion = source.compoundVersion().instanceVersion();
            this.externalVersion = source.compoundVersion().externalVersion();
            this.defaultStorageId = source.defaultStorageId;
            source.storages.forEach(s -> this.storages.put(s.getStorageId(), s));
            this.permissions = source.permissions;
            this.externalAvailable = source.externalAvailable;
        }

        /**
         * Copies from another builder field by field. Storages are merged with putAll, so entries
         * already here under other ids stay.
         */
        protected void internalCopyCommonFields(ApplicationSettingsBuilder<?> source) {
            this.applicationId = source.applicationId;
            this.publicationUri = source.publicationUri;
            this.database = source.database;
            this.auth = source.auth;
            this.displayName = source.displayName;
            this.description = source.description;
            this.isDevMode = source.isDevMode;
            this.autostartingScheduledJobsEnabled = source.autostartingScheduledJobsEnabled;
            this.autostartingEsbEnabled = source.autostartingEsbEnabled;
            this.anonymousUserBinaryDataKey = source.anonymousUserBinaryDataKey;
            this.timeZone = source.timeZone;
            this.maxDataUploadSizeKb = source.maxDataUploadSizeKb;
            this.defaultLocale = source.defaultLocale;
            this.anonymousUserDataUploadEnabled = source.anonymousUserDataUploadEnabled;
            this.instanceVersion = source.instanceVersion;
            this.externalVersion = source.externalVersion;
            this.defaultStorageId = source.defaultStorageId;
            this.storages.putAll(source.storages);
            this.permissions = source.permissions;
            this.externalAvailable = source.externalAvailable;
        }

        /**
         * Prints the storage values rather than the map, so the id keys are not repeated alongside
         * each storage.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ApplicationSettingsBuilder [");
            sb.append("database=[").append(database).append(']');
            sb.append(", applicationId=[").append(applicationId).append(']');
            sb.append(", publicationUri=[").append(publicationUri).append(']');
            sb.append(", auth=[").append(auth).append(']');
            sb.append(", displayName=[").append(displayName).append(']');
            sb.append(", description=[").append(description).append(']');
            sb.append(", isDevMode=[").append(isDevMode).append(']');
            sb.append(", autostartingScheduledJobsEnabled=[").append(autostartingScheduledJobsEnabled).append(']');
            sb.append(", autostartingEsbEnabled=[").append(autostartingEsbEnabled).append(']');
            sb.append(", anonymousUserBinaryDataKey=[").append(anonymousUserBinaryDataKey).append(']');
            sb.append(", timeZone=[").append(timeZone).append(']');
            sb.append(", maxDataUploadSizeKb=[").append(maxDataUploadSizeKb).append(']');
            sb.append(", anonymousUserDataUploadEnabled=[").append(anonymousUserDataUploadEnabled).append(']');
            sb.append(", defaultLocale=[").append(defaultLocale).append(']');
            sb.append(", instanceVersion=[").append(instanceVersion).append(']');
            sb.append(", externalVersion=[").append(externalVersion).append(']');
            sb.append(", defaultStorageId=[").append(defaultStorageId).append(']');
            sb.append(", storages=[").append(storages.values()).append(']');
            sb.append(", permissions=[").append(permissions).append(']');
            sb.append(", externalAvailable=[").append(externalAvailable).append(']');
            sb.append(']');
            return sb.toString();
        }
    }

    /**
     * Maps each kind of application to the class of its builder, which getBuilderType returns for
     * code that holds only the type.
     */
    public enum ApplicationType {
        DEFAULT(DefaultApplicationSettings.DefaultApplicationSettingsBuilder.class),
        ANS(AnsApplicationSettings.AnsApplicationSettingsBuilder.class),
        EMBEDDED(EmbeddedApplicationSettings.EmbeddedApplicationSettingsBuilder.class);

        final private Class<? extends ApplicationSettingsBuilder<?>> builderType;
        ApplicationType(Class<? extends ApplicationSettingsBuilder<?>> builderType) {
            this.builderType = builderType;
        }

        @Nonnull
        public Class<? extends ApplicationSettingsBuilder<?>> getBuilderType() {
            return builderType;
        }
    }
}
