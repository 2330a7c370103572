/*
 * Shared test data for the application domain tests: one application id, auth settings, a key in
 * text form, and builders filled with a complete set of application settings. fill works on any
 * settings builder through its self-referencing generic type, so callers get their concrete
 * builder back for further setters, and defaultBuilder adds a time zone and one allowed auth on
 * top of it. Each call creates new builders; only the constants are shared.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.g5rt.app.manager.domain.allowedauth.AllowedAuth;
import com.e1c.g5rt.app.manager.domain.allowedauth.ServiceType;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSettings.ApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings.DefaultApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.storage.FileObjectStorageSettings;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.crypto.G5AesSivKey;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.threeten.bp.ZoneId;

/**
 * Settings that the tests share: complete builders of one application.
 */
public final class Fixtures {

    /**
     * Parsed once from text and used as the application id in every test class that imports it.
     */
    public static final G5ApplicationId APP = G5ApplicationId.deserializeFromString("app1");
    public static final ApplicationAuthSettings AUTH = new ApplicationAuthSettings();
    /** A 32-byte AES-SIV key in its text form. */
    public static final String KEY = "AAECAwQFBgcICQoLDA0ODxAREhMUFRYXGBkaGxwdHh8=";

    private Fixtures() {
    }

    /** Fills what every kind of settings needs, external settings and one default storage included. */
    public static <B extends ApplicationSettingsBuilder<B>> B fill(B builder, Path dataDir) {
        // A fresh id for each call, used both for the storage put in and for the default storage
        // pointer, so the default always names a storage that exists.
        UUID storageId = UUID.randomUUID();
        return builder.setApplicationId(APP)
                .setPublicationUri("/app1")
                .setDatabase(FileDatabaseSettings.create(new ApplicationsInstance(dataDir), "app1"))
                .setAuth(AUTH)
                .setAnonymousUserBinaryDataKey(G5AesSivKey.deserializeFromString(KEY))
                .putStorage(new ApplicationStorage(storageId, new FileObjectStorageSettings(storageId)))
                .setDefaultStorageId(storageId);
    }

    public static DefaultApplicationSettingsBuilder defaultBuilder(Path dataDir) {
        return fill(DefaultApplicationSettings.builder(), dataDir)
                .setTimeZone(ZoneId.of("Europe/Moscow"))
                .setAllowedAuths(List.of(new AllowedAuth(ServiceType.LOCAL, null, false)));
    }
}
