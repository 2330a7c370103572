package com.e1c.g5rt.app.manager.domain.settings;

import com.e1c.annotations.Nonnull;

/**
 * Аттрибуты авторизованного сервиса
 */
public final class ApplicationManagerSettings
{
   /**
    * unique service identifier which is equals with appengine service-id
    */
   private final String serviceId;

   /**
    * unique service secret which is equals with appengine service-secret
    */
   private final String serviceSecret;

   /**
    * Both values are required; null or empty input fails fast with IllegalArgumentException.
    */
   public ApplicationManagerSettings(String serviceId, String serviceSecret)
   {
      if(serviceId == null || serviceId.isEmpty()) {
         throw new IllegalArgumentException("serviceId must not be null or empty");
      }
      if(serviceSecret == null || serviceSecret.isEmpty()) {
         throw new IllegalArgumentException("serviceSecret must not be null or empty");
      }
      this.serviceId = serviceId;
      this.serviceSecret = serviceSecret;
   }

   /**
    * Возвращает секрет приложения
    * @return секрет приложения
    */
   public @Nonnull String secret()
   {
      return serviceSecret;
   }

   /**
    * Возвращает идентификатор сервиса
    * @return идентификатор сервиса
    */
   public @Nonnull String serviceId()
   {
      return serviceId;
   }
}
