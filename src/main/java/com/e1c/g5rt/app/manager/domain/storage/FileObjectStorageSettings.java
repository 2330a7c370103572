/*
 * Holds settings for a file-system object storage: a location string and a flag marking it as
 * network storage. The settings round-trip through a string map, where populateValues writes two
 * prefixed keys and the map constructor reads the same keys back, so both sides must use the same
 * prefix. A static helper also builds the per-application objects directory under a data
 * directory.
 */
package com.e1c.g5rt.app.manager.domain.storage;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.google.common.base.Preconditions;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

/**
 * Settings to access file storage objects.
 *
 */
public final class FileObjectStorageSettings
        implements IObjectStorageSettings
{
   // Directory into the data directory where applications data are stored
   private static final String APPS_SUB_DIR = "apps";
   // Directory into the application storage where objects data are stored
   private static final String OBJECTS_SUB_DIR = "objects";
   /**
    * Both keys are appended to the caller's prefix, so prefix "main_" gives "main_file_location"
    * and "main_file_isNetwork".
    */
   private static final String KEY_LOCATION = "file_location";
   private static final String KEY_IS_NETWORK = "file_isNetwork";
   // The location of the storage in a file system
   private final String location;
   // The location is considered to be a network storage
   private final boolean isNetwork;

   /**
    * For data directory /data this yields /data/apps/<asByteString().toHexString() of the
    * id>/objects.
    */
   public static @Nonnull Path getApplicationStoragesDirectory(Path dataDirectory, G5ApplicationId applicationId)
   {
      return dataDirectory
              .resolve(APPS_SUB_DIR)
              .resolve(applicationId.asByteString().toHexString())
              .resolve(OBJECTS_SUB_DIR);
   }

   public FileObjectStorageSettings(String location, boolean isNetwork)
   {
      // A null location fails here with NullPointerException instead of being stored.
      Preconditions.checkNotNull(location, "location must not be null");
      this.location = location;
      this.isNetwork = isNetwork;
   }

   public FileObjectStorageSettings(UUID storageId)
   {
      Preconditions.checkNotNull(storageId, "storageId must not be null");
      // Builds a relative location such as "<uuid>/content", and always treats it as non-network.
      this.location = storageId + "/content";
      this.isNetwork = false;
   }

   public FileObjectStorageSettings(String keyPrefix, Map<String, String> values)
   {
      this.location = values.get(keyPrefix + KEY_LOCATION);
      // Boolean.parseBoolean returns false for a missing key and for any text other than "true" in
      // any case.
      this.isNetwork = Boolean.parseBoolean(values.get(keyPrefix + KEY_IS_NETWORK));
   }

   public @Nonnull String getLocation()
   {
      return location;
   }

   public boolean isNetwork()
   {
      return isNetwork;
   }

   @Override
   public boolean isLocalStorage()
   {
      // Local exactly when not network, so both flags always disagree.
      return !isNetwork;
   }

   @Override
   public void populateValues(String keyPrefix, Map<String, String> values)
   {
      values.put(keyPrefix + KEY_LOCATION, location);
      // Writes "true" or "false", which the map constructor parses back to the same flag.
      values.put(keyPrefix + KEY_IS_NETWORK, String.valueOf(isNetwork));
   }

   @Override
   public String toString()
   {
      return "FileObjectStorageSettings{" + "location='" + location + '\'' + ", isNetwork=" + isNetwork + '}';
   }
}
