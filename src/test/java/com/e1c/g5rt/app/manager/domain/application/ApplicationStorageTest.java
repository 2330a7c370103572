/*
 * Checks how an ApplicationStorage and its ApplicationStorageRules are written into a flat string
 * map under a key prefix and read back into equal objects. Several storages can share one map
 * because each writes under its own prefix, and the id is passed again on reading. The settings
 * subtype is chosen from the stored type value, and an unknown type falls back to
 * UnknownStorageSettings. String sets in the rules match without regard to case and keep values
 * that contain "|".
 */
package com.e1c.g5rt.app.manager.domain.application;

import static com.e1c.g5rt.app.manager.domain.application.Fixtures.APP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.e1c.chassis.gears.bytesize.ByteSize;
import com.e1c.g5rt.app.manager.domain.storage.FileObjectStorageSettings;
import com.e1c.g5rt.app.manager.domain.storage.S3ObjectStorageSettings;
import com.e1c.g5rt.app.manager.domain.storage.UnknownStorageSettings;

import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ApplicationStorageTest {

    @Test
    void fileAndS3StoragesWithRulesAreWrittenToAPrefixedMapAndReadBack() throws Exception {
        // Rules that set every builder option, so that the round trip covers each field; the
        // content type is given with surrounding spaces, and the read-back set holds the trimmed
        // "image/png".
        ApplicationStorageRules rules = ApplicationStorageRules.builder()
                .minSize(1024L)
                .maxSize(ByteSize.fromBytes(BigInteger.valueOf(1L << 40)))
                .temporary(ObjectStoreMode.ONLY)
                .personalData(ObjectStoreMode.FORBIDDEN)
                .storageClass(ApplicationStorageClass.COLD)
                .confidentiality(ApplicationStorageConfidentialityType.NONE, ApplicationStorageConfidentialityType.SECRET)
                .withReliability(ApplicationStorageReliabilityType.HIGH)
                .withAllowedContentType(" image/png ")
                .codesForbidden("secret", "a|b")
                .build();
        UUID fileId = UUID.randomUUID();
        UUID s3Id = UUID.randomUUID();
        // The read-back file settings below report isLocalStorage false, although the flag given
        // here is true; only the constructor taking a storage id alone yields a local storage.
        ApplicationStorage file = new ApplicationStorage(fileId, new FileObjectStorageSettings("/mnt/objects", true),
                ApplicationStorageStatus.ADD_FORBIDDEN, 3, rules);
        // The S3 storage uses the shorter constructor, so its status, priority and rules take
        // their defaults, which must still round-trip to an equal object.
        ApplicationStorage s3 = new ApplicationStorage(s3Id, new S3ObjectStorageSettings(
                new URL("http://s3.local:9000"), "region1", "bucket1", "key1", "secret1", 10, "app1/"));
        Map<String, String> values = new HashMap<>();
        // The prefixes "storage.0." and "storage.1." keep the two storages' keys apart in one map.
        file.populateValues("storage.0.", values);
        s3.populateValues("storage.1.", values);

        ApplicationStorage fileBack = new ApplicationStorage(fileId, "storage.0.", values);
        assertEquals(file, fileBack);
        assertEquals(Set.of("image/png"), fileBack.getRules().getContentTypesAllowed());
        FileObjectStorageSettings fileSettings = (FileObjectStorageSettings) fileBack.getSettings();
        assertEquals("/mnt/objects", fileSettings.getLocation());
        assertFalse(fileSettings.isLocalStorage());
        ApplicationStorage s3Back = new ApplicationStorage(s3Id, "storage.1.", values);
        assertEquals(s3, s3Back);
        S3ObjectStorageSettings s3Settings = (S3ObjectStorageSettings) s3Back.getSettings();
        // Every S3 field is compared in one list, so a field dropped by the round trip, the secret
        // and the request rate included, fails the test.
        assertEquals(List.of("http://s3.local:9000", "region1", "bucket1", "key1", "secret1", 10, "app1/"),
                List.of(s3Settings.getEndpoint().toString(), s3Settings.getRegion(), s3Settings.getBucket(),
                        s3Settings.getAccessKeyId(), s3Settings.getSecretKeyId(), s3Settings.getRequestPerSecond(),
                        s3Settings.getPrefix()));

        // The storage directory is the data dir, then "apps", then a folder derived from the
        // application id, then "objects"; for APP that folder is "61707031".
        assertEquals(Path.of("data", "apps", "61707031", "objects"),
                FileObjectStorageSettings.getApplicationStoragesDirectory(Path.of("data"), APP));
        assertTrue(new FileObjectStorageSettings(fileId).isLocalStorage());
    }

    @Test
    void ruleCollectionsKeepSeparatorsInValuesIgnoreCaseAndMayBeEmpty() {
        // Codes with "|" are kept whole, two content types differing only in case collapse to one,
        // and a null list is taken as empty.
        ApplicationStorageRules rules = ApplicationStorageRules.builder()
                .codesAllowed("a|b", "c||d")
                .contentTypesAllowed("Text/Plain", "text/plain")
                .contentTypesForbidden((List<String>) null)
                .build();
        assertEquals(1, rules.getContentTypesAllowed().size());
        // contains succeeds with an upper-case string, so the set matches regardless of case.
        assertTrue(rules.getContentTypesAllowed().contains("TEXT/PLAIN"));

        Map<String, String> values = new HashMap<>();
        // An empty prefix yields bare keys such as "rule_contentTypesForbidden", and an empty
        // collection is written as an empty string rather than left out.
        rules.populateValues("", values);
        assertEquals("", values.get("rule_contentTypesForbidden"));
        ApplicationStorageRules back = ApplicationStorageRules.builder().setValues("", values).build();
        assertEquals(rules, back);
        // Codes with single and double "|" come back exactly as written, so separators inside
        // values are told apart from those between values.
        assertEquals(Set.of("a|b", "c||d"), back.getCodesAllowed());
        assertTrue(back.getContentTypesForbidden().isEmpty());
        // An unset minSize comes back as null, not zero.
        assertNull(back.getMinSize());
        // Equality also ignores case: codes and content types written in other case build rules
        // equal to those read back.
        assertEquals(ApplicationStorageRules.builder().codesAllowed("A|B", "C||D").contentTypesAllowed("TEXT/plain")
                .build(), back);

        // An unknown storage class fails inside setValues, before build is reached.
        values.put("rule_storageClass", "WARM");
        assertThrows(IllegalArgumentException.class, () -> ApplicationStorageRules.builder().setValues("", values));
    }

    @Test
    void storageOfUnknownTypeIsReadWithUnknownSettings() {
        // Status, priority and a type no reader knows; empty default rules are written into the
        // same map with the same empty prefix, so only the type is unusual.
        Map<String, String> values = new HashMap<>(Map.of("status", "ENABLED", "priority", "2", "type", "Azure"));
        ApplicationStorageRules.builder().build().populateValues("", values);
        ApplicationStorage storage = new ApplicationStorage(UUID.randomUUID(), "", values);
        // The unknown type maps to the shared UnknownStorageSettings instance while status and
        // priority are still read, here priority "2" becoming 2.
        assertSame(UnknownStorageSettings.INSTANCE, storage.getSettings());
        assertEquals(2, storage.getPriority());
        Map<String, String> written = new HashMap<>();
        storage.populateValues("", written);
        // Unknown settings write no type key, so writing such a storage back drops the original
        // "Azure" value.
        assertFalse(written.containsKey("type"));
    }
}
