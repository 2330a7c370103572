package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.annotations.Nullable;

import java.util.Objects;

/**
 * Versions wrapper that holds instance and external versions.
 */
public final class CompoundVersion
{

    /**
     * Creates a compound version from specified versions.
     *
     * @param instanceVersion the instance version, must not be {@code null}
     * @param externalVersion the external version; may be {@code null}
     * @return new {@link CompoundVersion} instance
     * @throws IllegalArgumentException if instanceVersion is {@code null}
     */
    public static CompoundVersion create(Version instanceVersion, @Nullable Version externalVersion)
    {
        if (instanceVersion == null)
        {
            throw new IllegalArgumentException("Instance version can't be null.");
        }
        return new CompoundVersion(instanceVersion, externalVersion);
    }

    /**
     * Never null, because create() rejects null. externalVersion may be null.
     */
    private final Version instanceVersion;

    private final Version externalVersion;

    private CompoundVersion(Version instanceVersion, Version externalVersion)
    {
        this.instanceVersion = instanceVersion;
        this.externalVersion = externalVersion;
    }

    /**
     * Returns the instance version.
     *
     * @return instance {@link Version}
     */
    @Nonnull
    public Version instanceVersion()
    {
        return instanceVersion;
    }

    /**
     * Returns the external version.
     *
     * @return external {@link Version}
     * @throws IllegalStateException if external version is not known
     */
    @Nonnull
    public Version externalVersion()
    {
        if (externalVersion == null)
        {
            throw new IllegalStateException("External version is unknown.");
        }
        return externalVersion;
    }

    /**
     * Returns whether external version is known.
     *
     * @return {@code true} if external version is present, {@code false} otherwise
     */
    public boolean isExternalVersionKnown()
    {
        return externalVersion != null;
    }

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
        CompoundVersion that = (CompoundVersion) o;
        return instanceVersion.equals(that.instanceVersion) && Objects.equals(externalVersion, that.externalVersion);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(instanceVersion, externalVersion);
    }

    @Override
    public String toString()
    {
        // With no external version the text ends in a bare '-'.
        return instanceVersion.toString() + '-' + (externalVersion != null ? externalVersion.toString() : "");
    }
}
