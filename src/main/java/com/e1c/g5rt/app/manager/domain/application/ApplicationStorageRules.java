/*
 * Holds an immutable set of storage rules for an application and converts it to and from a flat
 * string map. A Builder collects the values, starting from ALLOWED for the three store modes and
 * MIXED for the storage class. build() passes the builder to the private constructor, which copies
 * every collection, so later builder changes do not reach the built object. populateValues writes
 * each field under a prefixed key, and Builder.setValues reads the same keys back; list fields are
 * joined by '|' with a literal '|' doubled. The four string sets compare, hash and deduplicate
 * without regard to case.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;
import com.e1c.chassis.gears.bytesize.ByteSize;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

/**
 * Representation of storage rules configuration for an application.
 */
public final class ApplicationStorageRules
{

    /**
     * Key suffixes shared by populateValues and Builder.setValues. The caller's prefix goes in
     * front of each one, so several rule sets can live in one map under different prefixes; for
     * example, prefix "s1." gives "s1.rule_minSize".
     */
    private static final String KEY_MIN_SIZE = "rule_minSize";
    private static final String KEY_MAX_SIZE = "rule_maxSize";
    private static final String KEY_UPLOADED_FROM_CLIENT = "rule_uploadedFromClient";
    private static final String KEY_TEMPORARY = "rule_temporary";
    private static final String KEY_PERSONAL_DATA = "rule_personalData";
    private static final String KEY_STORAGE_CLASS = "rule_storageClass";
    private static final String KEY_CONFIDENTIALITY = "rule_confidentiality";
    private static final String KEY_RELIABILITY = "rule_reliability";
    private static final String KEY_CONTENT_TYPES_ALLOWED = "rule_contentTypesAllowed";
    private static final String KEY_CONTENT_TYPES_FORBIDDEN = "rule_contentTypesForbidden";
    private static final String KEY_CODES_ALLOWED = "rule_codesAllowed";
    private static final String KEY_CODES_FORBIDDEN = "rule_codesForbidden";

    /**
     * The constructor is private, so this is the only way to make an instance; the fresh Builder
     * holds the defaults.
     */
    @Nonnull
    public static Builder builder()
    {
        return new Builder();
    }

    /**
     * Null when no lower bound was given; populateValues then writes a null value under its key.
     */
    @Nullable
    private final ByteSize minSize;

    @Nullable
    private final ByteSize maxSize;

    private final ObjectStoreMode uploadedFromClient;

    private final ObjectStoreMode temporary;

    private final ObjectStoreMode personalData;

    private final ApplicationStorageClass storageClass;

    /**
     * Unmodifiable view over a clone of the builder's EnumSet, so iteration, and therefore
     * serialization, follows the enum declaration order.
     */
    private final Set<ApplicationStorageConfidentialityType> confidentiality;

    private final Set<ApplicationStorageReliabilityType> reliability;

    /**
     * Backed by a TreeSet ordered by String.CASE_INSENSITIVE_ORDER. Entries that differ only in
     * case count as one, and iteration and serialization run in case-insensitive alphabetical
     * order.
     */
    private final Set<String> contentTypesAllowed;

    private final Set<String> contentTypesForbidden;

    private final Set<String> codesAllowed;

    private final Set<String> codesForbidden;

    private ApplicationStorageRules(Builder builder)
    {
        this.minSize = builder.minSize;
        this.maxSize = builder.maxSize;
        this.uploadedFromClient = builder.uploadedFromClient;
        this.temporary = builder.temporary;
        this.personalData = builder.personalData;
        this.storageClass = builder.storageClass;
        // clone takes a copy before wrapping, so withConfidentiality or withReliability calls on
        // the same builder after build() do not change this object.
        this.confidentiality = Collections.unmodifiableSet(builder.confidentiality.clone());
        this.reliability = Collections.unmodifiableSet(builder.reliability.clone());
        // The builder lists become sorted case-insensitive sets here. For example, ["text/plain",
        // "TEXT/PLAIN", "image/png"] gives ["image/png", "text/plain"], keeping the first spelling
        // of a duplicate. A null element makes build() throw NullPointerException, because the
        // comparator reads the string.
        this.contentTypesAllowed = getCaseInsensitiveSet(builder.contentTypesAllowed);
        this.contentTypesForbidden = getCaseInsensitiveSet(builder.contentTypesForbidden);
        this.codesAllowed = getCaseInsensitiveSet(builder.codesAllowed);
        this.codesForbidden = getCaseInsensitiveSet(builder.codesForbidden);
    }

    /**
     * Copies the list into a fresh TreeSet on each call, so the result shares nothing with the
     * builder.
     */
    @Nonnull
    private Set<String> getCaseInsensitiveSet(List<String> collection)
    {
        Set<String> result = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        result.addAll(collection);
        return Collections.unmodifiableSet(result);
    }

    @Nullable
    public ByteSize getMinSize()
    {
        return minSize;
    }

    @Nullable
    public ByteSize getMaxSize()
    {
        return maxSize;
    }

    public ObjectStoreMode getUploadedFromClient()
    {
        return uploadedFromClient;
    }

    public ObjectStoreMode getTemporary()
    {
        return temporary;
    }

    public ObjectStoreMode getPersonalData()
    {
        return personalData;
    }

    public ApplicationStorageClass getStorageClass()
    {
        return storageClass;
    }

    @Nonnull
    public Set<ApplicationStorageConfidentialityType> getConfidentiality()
    {
        return confidentiality;
    }

    @Nonnull
    public Set<ApplicationStorageReliabilityType> getReliability()
    {
        return reliability;
    }

    @Nonnull
    public Set<String> getContentTypesAllowed()
    {
        return contentTypesAllowed;
    }

    @Nonnull
    public Set<String> getContentTypesForbidden()
    {
        return contentTypesForbidden;
    }

    @Nonnull
    public Set<String> getCodesAllowed()
    {
        return codesAllowed;
    }

    @Nonnull
    public Set<String> getCodesForbidden()
    {
        return codesForbidden;
    }

    /**
     * Writes every field into the caller's map under keyPrefix plus the key suffix, overwriting
     * existing entries. Sizes go through ByteSize.toString and are null when unset, so the map
     * must accept null values. Modes and storage class are written by enum name, and sets go
     * through serializeCollection. Builder.setValues reads the same keys back.
     */
    public void populateValues(String keyPrefix, Map<String, String> values)
    {
        values.put(keyPrefix + KEY_MIN_SIZE, minSize == null ? null : minSize.toString());
        values.put(keyPrefix + KEY_MAX_SIZE, maxSize == null ? null : maxSize.toString());
        values.put(keyPrefix + KEY_UPLOADED_FROM_CLIENT, uploadedFromClient.name());
        values.put(keyPrefix + KEY_TEMPORARY, temporary.name());
        values.put(keyPrefix + KEY_PERSONAL_DATA, personalData.name());
        values.put(keyPrefix + KEY_STORAGE_CLASS, storageClass.name());
        // Enum sets are written as constant names joined by '|': two constants A and B become
        // "A|B", and an empty set becomes the empty string.
        values.put(keyPrefix + KEY_CONFIDENTIALITY, serializeCollection(confidentiality, Enum::name));
        values.put(keyPrefix + KEY_RELIABILITY, serializeCollection(reliability, Enum::name));
        values.put(keyPrefix + KEY_CONTENT_TYPES_ALLOWED, serializeCollection(contentTypesAllowed, String::toString));
        values.put(keyPrefix + KEY_CONTENT_TYPES_FORBIDDEN, serializeCollection(contentTypesForbidden, String::toString));
        values.put(keyPrefix + KEY_CODES_ALLOWED, serializeCollection(codesAllowed, String::toString));
        values.put(keyPrefix + KEY_CODES_FORBIDDEN, serializeCollection(codesForbidden, String::toString));
    }

    @Override
    public int hashCode()
    {
        // The string sets are hashed with caseInsensitiveHashCode instead of their own hashCode.
        // equals on these case-insensitive TreeSets treats "Text/Plain" and "text/plain" as equal,
        // while String.hashCode does not.
        return Objects.hash(
                minSize, maxSize, uploadedFromClient, temporary, personalData, storageClass,
                confidentiality, reliability, caseInsensitiveHashCode(contentTypesAllowed),
                caseInsensitiveHashCode(contentTypesForbidden), caseInsensitiveHashCode(codesAllowed),
                caseInsensitiveHashCode(codesForbidden));
    }

    /**
     * Hashes each string by the characters that String.CASE_INSENSITIVE_ORDER compares, so sets
     * that are equal ignoring case also have equal hash codes.
     */
    private static int caseInsensitiveHashCode(Set<String> values)
    {
        // Summing the per-string hashes makes the result independent of iteration order, as
        // Set.hashCode is. Each string uses 31 * hash + char like String.hashCode, but on folded
        // characters, so "AB" and "ab" both give 31 * 97 + 98 = 3105.
        return values.stream().mapToInt(value -> value.chars()
                .map(ch -> Character.toLowerCase(Character.toUpperCase(ch)))
                .reduce(0, (hash, ch) -> 31 * hash + ch)).sum();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null || getClass() != obj.getClass())
        {
            return false;
        }
        ApplicationStorageRules other = (ApplicationStorageRules) obj;
        // The set fields compare with Set.equals. For the string sets, the membership check goes
        // through the TreeSet comparator, so sets that differ only in case are equal.
        return Objects.equals(minSize, other.minSize)
                && Objects.equals(maxSize, other.maxSize)
                && uploadedFromClient == other.uploadedFromClient
                && temporary == other.temporary
                && personalData == other.personalData
                && storageClass == other.storageClass
                && Objects.equals(confidentiality, other.confidentiality)
                && Objects.equals(reliability, other.reliability)
                && Objects.equals(contentTypesAllowed, other.contentTypesAllowed)
                && Objects.equals(contentTypesForbidden, other.contentTypesForbidden)
                && Objects.equals(codesAllowed, other.codesAllowed)
                && Objects.equals(codesForbidden, other.codesForbidden);
    }

    @Override
    public String toString()
    {
        return "ApplicationStorageRules{"
                + "minSize=" + minSize 
                + ", maxSize=" + maxSize 
                + ", uploadedFromClient=" + uploadedFromClient
                + ", temporary=" + temporary
                + ", personalData=" + personalData 
                + ", storageClass=" + storageClass 
                + ", confidentiality=" + confidentiality 
                + ", reliability=" + reliability 
                + ", contentTypesAllowed=" + contentTypesAllowed 
                + ", contentTypesForbidden=" + contentTypesForbidden 
                + ", codesAllowed=" + codesAllowed 
                + ", codesForbidden=" + codesForbidden
        + "}";
    }

    /**
     * Joins the non-null elements with '|' and escapes a '|' inside an element by doubling it, so
     * ["a|b", "c"] becomes "a||b|c". Builder.deserializeCollection reverses this. An empty
     * collection yields "", and so does a collection whose only element is empty.
     */
    @Nonnull
    private <T> String serializeCollection(Collection<T> values, Function<T, String> toString)
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (T value : values)
        {
            if (value == null)
            {
                continue;
            }
            // A separator goes before every written element except the first one, even when the
            // first one is empty.
            if (!first)
            {
                result.append('|');
            }
            first = false;
            String strValue = toString.apply(value);
            for (int i = 0; i < strValue.length(); i++)
            {
                char ch = strValue.charAt(i);
                // Doubling lets the reader tell an escaped '|' (two in a row) from a separator (a
                // single one).
                if (ch == '|')
                {
                    result.append('|');
                }
                result.append(ch);
            }
        }
        return result.toString();
    }

    /**
     * Collects rule values before build(). Scalar setters overwrite. The with* methods add one
     * element, trimming strings. The plural setters replace a whole collection with the given
     * elements untrimmed, and clear it when passed null.
     */
    public static final class Builder
    {

        @Nullable
        private ByteSize minSize = null;

        @Nullable
        private ByteSize maxSize = null;

        /**
         * These defaults apply when the caller never sets the fields. setValues overwrites all
         * four from the map.
         */
        private ObjectStoreMode uploadedFromClient = ObjectStoreMode.ALLOWED;

        private ObjectStoreMode temporary = ObjectStoreMode.ALLOWED;

        private ObjectStoreMode personalData = ObjectStoreMode.ALLOWED;

        private ApplicationStorageClass storageClass = ApplicationStorageClass.MIXED;

        private final EnumSet<ApplicationStorageConfidentialityType> confidentiality =
                EnumSet.noneOf(ApplicationStorageConfidentialityType.class);

        private final EnumSet<ApplicationStorageReliabilityType> reliability =
                EnumSet.noneOf(ApplicationStorageReliabilityType.class);

        /**
         * The lists keep insertion order and duplicates; case-insensitive deduplication happens
         * only when build() turns them into sets.
         */
        private final List<String> contentTypesAllowed = new ArrayList<>();

        private final List<String> contentTypesForbidden = new ArrayList<>();

        private final List<String> codesAllowed = new ArrayList<>();

        private final List<String> codesForbidden = new ArrayList<>();

        private Builder()
        {
        }

        /**
         * Each call makes a new, independent instance, so one builder can produce several rule
         * objects.
         */
        public ApplicationStorageRules build()
        {
            return new ApplicationStorageRules(this);
        }

        @Nonnull
        public Builder minSize(@Nullable ByteSize minSize)
        {
            this.minSize = minSize;
            return this;
        }

        @Nonnull
        public Builder minSize(@Nullable Long minSize)
        {
            // A byte count becomes a ByteSize through BigInteger, so 1024L becomes
            // ByteSize.fromBytes(1024). Null clears the bound.
            return minSize(minSize == null ? null : ByteSize.fromBytes(BigInteger.valueOf(minSize)));
        }

        @Nonnull
        public Builder maxSize(@Nullable ByteSize maxSize)
        {
            this.maxSize = maxSize;
            return this;
        }

        @Nonnull
        public Builder maxSize(@Nullable Long maxSize)
        {
            // Same conversion as the Long minSize overload, applied to the upper bound.
            return maxSize(maxSize == null ? null : ByteSize.fromBytes(BigInteger.valueOf(maxSize)));
        }

        @Nonnull
        public Builder uploadedFromClient(ObjectStoreMode uploadedFromClient)
        {
            this.uploadedFromClient = uploadedFromClient;
            return this;
        }

        @Nonnull
        public Builder temporary(ObjectStoreMode temporary)
        {
            this.temporary = temporary;
            return this;
        }

        @Nonnull
        public Builder personalData(ObjectStoreMode personalData)
        {
            this.personalData = personalData;
            return this;
        }

        @Nonnull
        public Builder storageClass(ApplicationStorageClass storageClass)
        {
            this.storageClass = storageClass;
            return this;
        }

        @Nonnull
        public Builder withConfidentiality(ApplicationStorageConfidentialityType confidentiality)
        {
            this.confidentiality.add(confidentiality);
            return this;
        }

        @Nonnull
        public Builder confidentiality(ApplicationStorageConfidentialityType... confidentialityTypes)
        {
            // Arrays.asList wraps the array and the collection overload copies its elements, so
            // the caller's array is not kept. Passing no arguments empties the set.
            return confidentiality(Arrays.asList(confidentialityTypes));
        }

        @Nonnull
        public Builder confidentiality(@Nullable Collection<ApplicationStorageConfidentialityType> confidentialityTypes)
        {
            // Clearing first makes this a replacement, unlike withConfidentiality, which adds to
            // what is already there.
            this.confidentiality.clear();
            if (confidentialityTypes != null)
            {
                this.confidentiality.addAll(confidentialityTypes);
            }
            return this;
        }

        @Nonnull
        public Builder withReliability(ApplicationStorageReliabilityType reliability)
        {
            this.reliability.add(reliability);
            return this;
        }

        @Nonnull
        public Builder reliability(ApplicationStorageReliabilityType... reliabilityTypes)
        {
            return reliability(Arrays.asList(reliabilityTypes));
        }

        @Nonnull
        public Builder reliability(@Nullable Collection<ApplicationStorageReliabilityType> reliabilityTypes)
        {
            // Clearing first makes this a replacement, unlike withReliability, which adds to what
            // is already there.
            this.reliability.clear();
            if (reliabilityTypes != null)
            {
                this.reliability.addAll(reliabilityTypes);
            }
            return this;
        }

        @Nonnull
        public Builder withAllowedContentType(String contentType)
        {
            // Strings are trimmed only in the with* methods. The collection setters store them as
            // given, so " text/plain" passed to contentTypesAllowed keeps its space. A null
            // argument throws NullPointerException from trim.
            contentTypesAllowed.add(contentType.trim());
            return this;
        }

        public Builder contentTypesAllowed(String... contentTypes)
        {
            return contentTypesAllowed(Arrays.asList(contentTypes));
        }

        @Nonnull
        public Builder contentTypesAllowed(@Nullable Collection<String> contentTypes)
        {
            contentTypesAllowed.clear();
            if (contentTypes != null)
            {
                contentTypesAllowed.addAll(contentTypes);
            }
            return this;
        }

        @Nonnull
        public Builder withForbiddenContentType(String contentType)
        {
            contentTypesForbidden.add(contentType.trim());
            return this;
        }

        @Nonnull
        public Builder contentTypesForbidden(String... contentTypes)
        {
            return contentTypesForbidden(Arrays.asList(contentTypes));
        }

        @Nonnull
        public Builder contentTypesForbidden(@Nullable Collection<String> contentTypes)
        {
            contentTypesForbidden.clear();
            if (contentTypes != null)
            {
                contentTypesForbidden.addAll(contentTypes);
            }
            return this;
        }

        @Nonnull
        public Builder withAllowedCode(String code)
        {
            codesAllowed.add(code.trim());
            return this;
        }

        @Nonnull
        public Builder codesAllowed(String... codes)
        {
            return codesAllowed(Arrays.asList(codes));
        }

        @Nonnull
        public Builder codesAllowed(@Nullable Collection<String> codes)
        {
            codesAllowed.clear();
            if (codes != null)
            {
                codesAllowed.addAll(codes);
            }
            return this;
        }

        @Nonnull
        public Builder withForbiddenCode(String code)
        {
            codesForbidden.add(code.trim());
            return this;
        }

        @Nonnull
        public Builder codesForbidden(String... codes)
        {
            return codesForbidden(Arrays.asList(codes));
        }

        @Nonnull
        public Builder codesForbidden(@Nullable Collection<String> codes)
        {
            codesForbidden.clear();
            if (codes != null)
            {
                codesForbidden.addAll(codes);
            }
            return this;
        }

        /**
         * Reads the keys written by populateValues. A size is taken only when its value is not
         * null; otherwise the builder keeps its current size. The four enum keys must be present
         * with valid constant names, since valueOf throws on a missing or unknown name. Collection
         * values are added through the with* methods, so they add to what the builder already
         * holds, and string elements are trimmed.
         */
        @Nonnull
        public Builder setValues(String keyPrefix, Map<String, String> values)
        {
            if (values.get(keyPrefix + KEY_MIN_SIZE) != null)
            {
                minSize(ByteSize.fromString(values.get(keyPrefix + KEY_MIN_SIZE)));
            }
            if (values.get(keyPrefix + KEY_MAX_SIZE) != null)
            {
                maxSize(ByteSize.fromString(values.get(keyPrefix + KEY_MAX_SIZE)));
            }
            uploadedFromClient(ObjectStoreMode.valueOf(values.get(keyPrefix + KEY_UPLOADED_FROM_CLIENT)));
            temporary(ObjectStoreMode.valueOf(values.get(keyPrefix + KEY_TEMPORARY)));
            personalData(ObjectStoreMode.valueOf(values.get(keyPrefix + KEY_PERSONAL_DATA)));
            storageClass(ApplicationStorageClass.valueOf(values.get(keyPrefix + KEY_STORAGE_CLASS)));
            deserializeCollection(values.get(keyPrefix + KEY_CONFIDENTIALITY),
                    ApplicationStorageConfidentialityType::valueOf).forEach(this::withConfidentiality);
            deserializeCollection(values.get(keyPrefix + KEY_RELIABILITY),
                    ApplicationStorageReliabilityType::valueOf).forEach(this::withReliability);
            deserializeCollection(values.get(keyPrefix + KEY_CONTENT_TYPES_ALLOWED),
                    String::toString).forEach(this::withAllowedContentType);
            deserializeCollection(values.get(keyPrefix + KEY_CONTENT_TYPES_FORBIDDEN),
                    String::toString).forEach(this::withForbiddenContentType);
            deserializeCollection(values.get(keyPrefix + KEY_CODES_ALLOWED),
                    String::toString).forEach(this::withAllowedCode);
            deserializeCollection(values.get(keyPrefix + KEY_CODES_FORBIDDEN),
                    String::toString).forEach(this::withForbiddenCode);
            return this;
        }

        @Nonnull
        private <T> List<T> deserializeCollection(String value, Function<String, T> parseValue)
        {
            // Null or empty input gives no elements, matching what serializeCollection writes for
            // an empty collection.
            if (value == null || value.isEmpty())
            {
                return Collections.emptyList();
            }
            List<T> result = new ArrayList<>();
            StringBuilder currentValue = new StringBuilder();
            for (int i = 0; i < value.length(); i++)
            {
                char ch = value.charAt(i);
                if (ch == '|')
                {
                    // A '|' followed by another '|' is one literal '|', and the index skips the
                    // second so it is not read again. A single '|' ends the current element, so
                    // "a||b|c" yields "a|b" and then "c".
                    if (i + 1 < value.length() && value.charAt(i + 1) == '|')
                    {
                        currentValue.append(ch);
                        i++;
                    }
                    else
                    {
                        result.add(parseValue.apply(currentValue.toString()));
                        currentValue.setLength(0);
                    }
                }
                else
                {
                    currentValue.append(ch);
                }
            }
            // The text after the last separator is always an element, so "a|" yields "a" and then
            // an empty string.
            result.add(parseValue.apply(currentValue.toString()));
            return result;
        }

        /**
         * Builder equality compares the raw lists in order and with case, unlike the built object,
         * so two builders that build equal rules can still be unequal.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o)
            {
                return true;
            }
            if (o == null || getClass() != o.getClass())
            {
                return false;
            }
            Builder builder = (Builder) o;
            return Objects.equals(minSize, builder.minSize)
                    && Objects.equals(maxSize, builder.maxSize)
                    && uploadedFromClient == builder.uploadedFromClient
                    && temporary == builder.temporary
                    && personalData == builder.personalData
                    && storageClass == builder.storageClass
                    && Objects.equals(confidentiality, builder.confidentiality)
                    && Objects.equals(reliability, builder.reliability)
                    && Objects.equals(contentTypesAllowed, builder.contentTypesAllowed)
                    && Objects.equals(contentTypesForbidden, builder.contentTypesForbidden)
                    && Objects.equals(codesAllowed, builder.codesAllowed)
                    && Objects.equals(codesForbidden, builder.codesForbidden);
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(
                    minSize, maxSize, uploadedFromClient, temporary, personalData, storageClass,
                    confidentiality, reliability, contentTypesAllowed, contentTypesForbidden, codesAllowed, codesForbidden);
        }
    }
}
