/*
 * Contract for storage settings: a locality flag plus serialization into a prefixed string map.
 */
package com.e1c.g5rt.app.manager.domain.storage;

import java.util.Map;

public interface IObjectStorageSettings
{
   boolean isLocalStorage();

   void populateValues(String keyPrefix, Map<String, String> values);
}
