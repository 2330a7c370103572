/*
 * Shared singleton settings for an unrecognized storage kind, never local and writing nothing into
 * the value map.
 */
package com.e1c.g5rt.app.manager.domain.storage;

import java.util.Map;

public final class UnknownStorageSettings
        implements IObjectStorageSettings
{
   public static final UnknownStorageSettings INSTANCE = new UnknownStorageSettings();

   private UnknownStorageSettings() {}

   @Override
   public boolean isLocalStorage()
   {
      return false;
   }

   @Override
   public void populateValues(String prefix, Map<String, String> storeValues) {}
}
