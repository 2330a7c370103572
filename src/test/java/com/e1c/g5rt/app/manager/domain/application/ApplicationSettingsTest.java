/*
 * Covers DefaultApplicationSettings and its builder: copying, modifying and comparing, what the
 * builder needs before build() and before the settings count as externally available, and how the
 * Ans and Embedded subclasses treat the deployment-info read permission. All settings start from
 * Fixtures builders over a JUnit temporary directory.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.application.DefaultApplicationSettings.DefaultApplicationSettingsBuilder;
import com.e1c.g5rt.app.manager.domain.permissions.Permissions;
import com.e1c.g5rt.utils.crypto.G5AesSivKey;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplicationSettingsTest {

    @TempDir
    Path dataDir;

    @Test
    void settingsAreBuiltCopiedModifiedAndCompared() {
        DefaultApplicationSettings settings = Fixtures.defaultBuilder(dataDir).build();
        // The fixture settings know their external version, use default permissions, are
        // externally available and need a backup on update.
        assertTrue(settings.compoundVersion().isExternalVersionKnown());
        assertEquals(Permissions.createDefault(), settings.permissions());
        assertTrue(settings.isExternalAvailable());
        assertTrue(settings.needsBackupOnUpdate());

        assertEquals(settings, settings.toBuilder().build());
        // Changing only the display name moves the external version but leaves the instance
        // version alone, and the original keeps its null name.
        ApplicationSettings renamed = settings.copyWithModification(b -> b.setDisplayName("Renamed"));
        assertEquals("Renamed", renamed.displayName());
        assertNull(settings.displayName());
        assertNotEquals(settings, renamed);
        assertNotEquals(settings.compoundVersion().externalVersion(), renamed.compoundVersion().externalVersion());
        assertEquals(settings.compoundVersion().instanceVersion(), renamed.compoundVersion().instanceVersion());

        DefaultApplicationSettingsBuilder builder = DefaultApplicationSettings.builder(settings).setDebugEnabled(true);
        assertEquals(builder, builder.createCopy());
        // The key takes no part in hashCode: the rekeyed builder hashes like the original, and
        // once debug is reset it hashes like the starting settings.
        DefaultApplicationSettingsBuilder rekeyed = builder.createCopy()
                .setAnonymousUserBinaryDataKey(G5AesSivKey.deserializeFromString(Fixtures.KEY));
        assertEquals(builder.hashCode(), rekeyed.hashCode());
        assertEquals(settings.hashCode(), rekeyed.setDebugEnabled(false).build().hashCode());
        // Debug and allowed auths both take part in equality.
        assertNotEquals(settings, builder.build());
        assertNotEquals(settings, DefaultApplicationSettings.builder(settings).setAllowedAuths(List.of()).build());
        // fillFrom takes a builder or settings; filling from renamed overwrites the earlier debug
        // true with false.
        DefaultApplicationSettingsBuilder filled = DefaultApplicationSettings.builder();
        filled.fillFrom(builder);
        assertEquals(builder, filled);
        filled.fillFrom(renamed);
        assertEquals(renamed, filled.build());
        assertFalse(filled.isDebugEnabled());
    }

    @Test
    void readinessNeedsTheBasicsAndCompleteExternalSettings() {
        // Auth, database and a non-empty publication URI are required, and build() without auth
        // throws IllegalStateException.
        assertFalse(Fixtures.defaultBuilder(dataDir).setAuth(null).isReadyToBeBuilt());
        assertFalse(Fixtures.defaultBuilder(dataDir).setDatabase(null).isReadyToBeBuilt());
        assertFalse(Fixtures.defaultBuilder(dataDir).setPublicationUri("").isReadyToBeBuilt());
        assertThrows(IllegalStateException.class, () -> Fixtures.defaultBuilder(dataDir).setAuth(null).build());

        // Without the key the builder can still be built but is not externally available, and
        // forcing availability on makes it unbuildable.
        DefaultApplicationSettingsBuilder noKey = Fixtures.defaultBuilder(dataDir).setAnonymousUserBinaryDataKey(null);
        assertTrue(noKey.isReadyToBeBuilt());
        assertFalse(noKey.isExternalAvailable());
        assertFalse(noKey.setExternalAvailable(true).isReadyToBeBuilt());
        // A default storage id that matches no registered storage still builds, but turns external
        // availability off.
        DefaultApplicationSettingsBuilder foreignDefault = Fixtures.defaultBuilder(dataDir)
                .setDefaultStorageId(UUID.randomUUID());
        assertTrue(foreignDefault.isReadyToBeBuilt());
        assertFalse(foreignDefault.isExternalAvailable());

        // A null debug flag blocks building only while the key is present; with the key also
        // removed, the same builder is ready.
        assertFalse(Fixtures.defaultBuilder(dataDir).setDebugEnabled(null).isReadyToBeBuilt());
        assertTrue(Fixtures.defaultBuilder(dataDir).setAnonymousUserBinaryDataKey(null).setDebugEnabled(null)
                .isReadyToBeBuilt());
        // The upload size limit is checked at the setter, so -1 fails before build().
        assertThrows(IllegalArgumentException.class, () -> Fixtures.defaultBuilder(dataDir).setMaxDataUploadSizeKb(-1L));
    }

    @Test
    void ansAndEmbeddedSettingsFixDeploymentInfoAccess() {
        // Ans settings report deployment-info read as refused even when the given permissions
        // allow it.
        Permissions allowed = Permissions.builder().setDeploymentInfoRead(true).build();
        AnsApplicationSettings ans = Fixtures.fill(AnsApplicationSettings.builder(), dataDir)
                .setV8Url("http://v8.example/app1").setPermissions(allowed).build();
        assertFalse(ans.permissions().isDeploymentInfoReadAllowed());
        assertEquals(ans, ans.toBuilder().build());
        assertNotEquals(ans, ans.copyWithModification(b -> ((AnsApplicationSettings.AnsApplicationSettingsBuilder) b)
                .setV8Url("http://v8.example/other")));

        // Embedded settings built without explicit permissions report deployment-info read as
        // allowed, and toBuilder keeps the project version.
        EmbeddedApplicationSettings embedded = Fixtures.fill(EmbeddedApplicationSettings.builder(), dataDir)
                .setEmbeddedProjectVersion("1.0").build();
        assertTrue(embedded.permissions().isDeploymentInfoReadAllowed());
        assertTrue(embedded.isExternalAvailable());
        assertEquals("1.0", ((EmbeddedApplicationSettings) embedded.toBuilder().build()).embeddedProjectVersion());
        assertNotEquals(embedded, EmbeddedApplicationSettings.builder(embedded).setEmbeddedProjectVersion("2.0").build());
        // A builder of one subclass cannot fill from another subclass's settings.
        assertThrows(ClassCastException.class, () -> EmbeddedApplicationSettings.builder().fillFrom(ans));
    }
}
