package com.e1c.g5rt.app.manager.domain.storage;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * Immutable class storing setting attributes of S3 object storage
 *
 */
public final class S3ObjectStorageSettings
        implements IObjectStorageSettings
{
   /**
    * Used when the value is not given or not present in a stored map.
    */
   public static final int DEFAULT_REQUEST_PER_SECOND = 1000;

   // Constants for using when populate the inner values
   static final String KEY_ENDPOINT = "s3_endpoint";
   /**
    * Key suffixes shared by populateValues and the map constructor; keyPrefix is prepended to
    * each.
    */
   static final String KEY_REGION = "s3_region";
   static final String KEY_BUCKET = "s3_bucket";
   static final String KEY_ACCESS_KEY_ID = "s3_accessKeyId";
   static final String KEY_SECRET_KEY_ID = "s3_secretKeyId";
   static final String KEY_REQUEST_PER_SECOND = "s3_requestPerSecond";
   static final String KEY_OBJECT_NAME_PREFIX = "s3_prefix";

   // The S3 endpoint where object is stored
   private final URL endpoint;
   // The region name associated with the endpoint
   private final String region;
   // The bucket where objects stored
   private final String bucket;
   // A string used to identify an account associated with a request. The account's secret key is used to cryptographically sign the request.
   private final String accessKeyId;
   // The secret access key signing
   private final String secretKeyId;
   // The amount of requests which is allowed per second
   private final int requestPerSecond;
   // The prefix that might be used for all object names
   private final String prefix;

   public S3ObjectStorageSettings(URL endpoint, String region, String bucket, String accessKeyId, String secretKeyId)
   {
      this(endpoint, region, bucket, accessKeyId, secretKeyId, DEFAULT_REQUEST_PER_SECOND, null);
   }

   public S3ObjectStorageSettings(URL endpoint, String region, String bucket, String accessKeyId, String secretKeyId,
      int requestPerSecond, @Nullable String prefix)
   {
      this.endpoint = endpoint;
      this.region = region;
      this.bucket = bucket;
      this.accessKeyId = accessKeyId;
      this.secretKeyId = secretKeyId;
      this.requestPerSecond = requestPerSecond;
      this.prefix = prefix;
   }

   /**
    * Reads values written by populateValues. A malformed endpoint becomes IllegalStateException,
    * and a non-numeric rate throws NumberFormatException.
    */
   public S3ObjectStorageSettings(String keyPrefix, Map<String, String> values)
   {
      try {
         this.endpoint = new URL(values.get(keyPrefix + KEY_ENDPOINT));
      } catch(MalformedURLException e) {
         throw new IllegalStateException("Bad format S3 endpoint url stored " + values.get(keyPrefix + KEY_ENDPOINT), e);
      }
      this.region = values.get(keyPrefix + KEY_REGION);
      this.bucket = values.get(keyPrefix + KEY_BUCKET);
      this.accessKeyId = values.get(keyPrefix + KEY_ACCESS_KEY_ID);
      this.secretKeyId = values.get(keyPrefix + KEY_SECRET_KEY_ID);
      this.prefix = values.get(keyPrefix + KEY_OBJECT_NAME_PREFIX);
      String value = values.get(keyPrefix + KEY_REQUEST_PER_SECOND);
      // A missing rate falls back to 1000, the default.
      this.requestPerSecond = value == null ? DEFAULT_REQUEST_PER_SECOND : Integer.parseInt(value);
   }

   public @Nonnull URL getEndpoint()
   {
      return endpoint;
   }

   public @Nonnull String getRegion()
   {
      return region;
   }

   public @Nonnull String getBucket()
   {
      return bucket;
   }

   public @Nonnull String getAccessKeyId()
   {
      return accessKeyId;
   }

   public @Nonnull String getSecretKeyId()
   {
      return secretKeyId;
   }

   public int getRequestPerSecond()
   {
      return requestPerSecond;
   }

   /**
    * Null when no prefix was given or none was stored.
    */
   public @Nullable String getPrefix()
   {
      return prefix;
   }

   @Override
   public boolean isLocalStorage()
   {
      return false;
   }

   @Override
   public void populateValues(String keyPrefix, Map<String, String> values)
   {
      // The endpoint is stored as its URL text so the map constructor can parse it back.
      values.put(keyPrefix + KEY_ENDPOINT, endpoint.toString());
      values.put(keyPrefix + KEY_REGION, region);
      values.put(keyPrefix + KEY_BUCKET, bucket);
      values.put(keyPrefix + KEY_ACCESS_KEY_ID, accessKeyId);
      values.put(keyPrefix + KEY_SECRET_KEY_ID, secretKeyId);
      values.put(keyPrefix + KEY_REQUEST_PER_SECOND, String.valueOf(requestPerSecond));
      // Prefix may be null here; the map then holds a null value for this key.
      values.put(keyPrefix + KEY_OBJECT_NAME_PREFIX, prefix);
   }

   @Override
   public String toString()
   {
      // The secret key is left out of this text; every other field is included.
      return "S3ObjectStorageSettings{" + "endpoint=" + endpoint + ", region='" + region + '\'' + ", bucket='" + bucket + '\'' + ", accessKeyId='" + accessKeyId + '\'' + ", requestPerSecond='" + requestPerSecond + '\'' + ", prefix='" + prefix + '\'' + '}';
   }
}
