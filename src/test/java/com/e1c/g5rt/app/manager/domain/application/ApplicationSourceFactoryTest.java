/*
 * Checks how ApplicationSourceFactory names and places persistent application sources under an
 * ApplicationsInstance, and which names it refuses with which localized message. A persistent name
 * has two segments, a known folder and an entry, and its path is that name resolved against the
 * instance data directory. Transient sources built from a temp-storage token or from a resource
 * keep what they were given. Each test builds its own instance on a fresh temporary directory, so
 * no source carries over between tests.
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.g5rt.app.manager.domain.application.ApplicationSourceTransient.ApplicationJarSourceTransient;
import com.e1c.g5rt.app.manager.domain.application.ApplicationSourceTransient.ApplicationTempStorageSourceTransient;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.core.io.ByteArrayResource;

class ApplicationSourceFactoryTest {

    @TempDir
    Path dataDir;

    @Test
    void backupNewAndNamedSourcesLieInTheInstanceFolders() {
        // The "x/.." suffix checks that the instance normalizes its data directory: the next
        // assertion expects the plain absolute temp path, so "dataDir/x/.." must collapse to
        // "dataDir".
        ApplicationsInstance instance = new ApplicationsInstance(dataDir.resolve("x/.."));
        ApplicationSourceFactory factory = new ApplicationSourceFactory(instance);
        assertEquals(dataDir.toAbsolutePath(), instance.getInstanceDataDir());
        assertEquals(dataDir.resolve("applicationSource"), instance.getInstanceApplicationSourcesDir());

        // A backup source is named "backups/" plus the application id, here "backups/app1", and
        // its path sits directly under the data directory.
        ApplicationSourcePersistent backup = factory.createBackupSource(ApplicationSourcePersistentType.ARCHIVE_FILE, APP);
        assertEquals("backups/app1", backup.getName());
        assertEquals(dataDir.resolve("backups/app1"), backup.getPath());
        ApplicationSourcePersistent fresh = factory.createAppSource(ApplicationSourcePersistentType.EXPANDED_ARCHIVE_DIRECTORY);
        // A generated name is "applicationSource/" followed by exactly 20 characters from letters,
        // digits, "_" and "-", and two calls must give different names.
        assertTrue(fresh.getName().matches("applicationSource/[A-Za-z0-9_-]{20}"), fresh.getName());
        assertEquals(dataDir.resolve(fresh.getName()), fresh.getPath());
        assertNotEquals(fresh, factory.createAppSource(ApplicationSourcePersistentType.EXPANDED_ARCHIVE_DIRECTORY));
        // A name written with a backslash must give a source equal to the ARCHIVE_FILE backup
        // above, so "backups\\app1" is read as the same two segments as "backups/app1".
        ApplicationSourcePersistent named = factory.createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE,
                "backups\\app1");
        assertEquals(backup, named);

        // Each transient source is checked through its concrete subtype, so each cast only
        // succeeds if build picks the subtype from the argument: a token string or a resource.
        ApplicationSourceTransient temp = ApplicationSourceTransient.build(APP, "token1");
        assertEquals(ApplicationSourceTransientType.TEMPSTORAGE, temp.getSourceType());
        assertEquals("token1", ((ApplicationTempStorageSourceTransient) temp).getToken());
        ByteArrayResource resource = new ByteArrayResource(new byte[] { 1 });
        ApplicationSourceTransient jar = ApplicationSourceTransient.build(APP, resource);
        assertEquals(ApplicationSourceTransientType.IN_JAR, jar.getSourceType());
        // assertSame requires the built source to hold the very resource object passed in.
        assertSame(resource, ((ApplicationJarSourceTransient) jar).getResource());
    }

    @Test
    void badSourceNamesAreRefusedWithTheirReason() {
        ApplicationSourceFactory factory = new ApplicationSourceFactory(new ApplicationsInstance(dataDir));
        // Each of these names gets the two-segment message: a single segment, three segments, a
        // blank entry, and entries "." or "..", which count as invalid just like a blank one.
        for (String name : List.of("applicationSource", "applicationSource/a/b", "backups/ ", "applicationSource/..",
                "backups/.")) {
            InvalidApplicationSourceException e = assertThrows(InvalidApplicationSourceException.class,
                    () -> factory.createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE, name));
            assertEquals("Application source \"" + name + "\" cannot be created because it does not consist of two segments.",
                    ApplicationErrorMessage.fromLocalizedException(APP, e).getEnMessage());
        }
        // A name of the right shape with an unknown first folder gets a different message, one
        // that quotes the folder; both the English and the Russian text are checked.
        ApplicationErrorMessage unknownType = ApplicationErrorMessage.fromLocalizedException(APP, assertThrows(
                InvalidApplicationSourceException.class,
                () -> factory.createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE, "uploads/report")));
        assertEquals("Application source \"uploads/report\" cannot be created because directory \"uploads\" is not supported.",
                unknownType.getEnMessage());
        assertEquals("Источник приложения по имени \"uploads/report\" не может быть создан, т.к. директория \"uploads\" не поддерживается.",
                unknownType.getRuMessage());
        // For a NUL character inside the entry, the expected Russian message quotes the second
        // segment "a\0b" as the unsupported directory, not "backups".
        InvalidApplicationSourceException e = assertThrows(InvalidApplicationSourceException.class,
                () -> factory.createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE, "backups/a\0b"));
        assertEquals("Источник приложения по имени \"backups/a\0b\" не может быть создан, т.к. директория \"a\0b\" не поддерживается.",
                ApplicationErrorMessage.fromLocalizedException(APP, e).getRuMessage());
        // A null name is reported as IllegalArgumentException, not as the localized
        // InvalidApplicationSourceException.
        assertThrows(IllegalArgumentException.class,
                () -> factory.createAppSource(ApplicationSourcePersistentType.ARCHIVE_FILE, null));
    }
}
