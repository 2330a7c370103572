/*
 * Holds the metadata of one project: id, title, developer, version, hash, compatibility mode,
 * localization languages and default language. create passes all eight values straight to the
 * private constructor, which stores each one as given and checks none of them. The getters return
 * the stored values unchanged. equals and hashCode both cover all eight fields.
 */
package com.e1c.g5rt.app.manager.domain.application.read;

import com.e1c.annotations.Nonnull;

import java.util.List;
import java.util.Objects;

public final class ProjectInfo {

    private final String id;
    private final String title;
    private final String developer;
    private final String version;
    private final String hash;
    private final String compatibilityMode;
    /**
     * The list is stored by reference, not copied, so equals and hashCode see its contents at the
     * moment they run.
     */
    private final List<String> localizationLanguages;
    private final String defaultLanguage;

    /**
     * This is the only way to get an instance; the arguments map one to one onto the fields, in
     * the order listed.
     */
    public static @Nonnull ProjectInfo create(
            String id,
            String title,
            String developer,
            String version,
            String hash,
            String compatibilityMode,
            List<String> localizationLanguages,
            String defaultLanguage) {
        return new ProjectInfo(
                id,
                title,
                developer,
                version,
                hash,
                compatibilityMode,
                localizationLanguages,
                defaultLanguage);
    }

    private ProjectInfo(
            String id,
            String title,
            String developer,
            String version,
            String hash,
            String compatibilityMode,
            List<String> localizationLanguages,
            String defaultLanguage) {
        this.id = id;
        this.title = title;
        this.developer = developer;
        this.version = version;
        this.hash = hash;
        this.compatibilityMode = compatibilityMode;
        this.localizationLanguages = localizationLanguages;
        this.defaultLanguage = defaultLanguage;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getVersion() {
        return version;
    }

    public String getHash() {
        return hash;
    }

    public String getCompatibilityMode() {
        return compatibilityMode;
    }

    public @Nonnull List<String> getLocalizationLanguages() {
        return localizationLanguages;
    }

    public @Nonnull String getDefaultLanguage() {
        return defaultLanguage;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ProjectInfo that = (ProjectInfo) o;
        // Two instances are equal only when all eight fields match under Objects.equals, which
        // treats two nulls as equal. The language list compares element by element in order, so
        // ["en", "ru"] is not equal to ["ru", "en"].
        return Objects.equals(id, that.id) && Objects.equals(title, that.title) && Objects.equals(developer,
                that.developer) && Objects.equals(version, that.version) && Objects.equals(hash,
                that.hash) && Objects.equals(compatibilityMode, that.compatibilityMode) && Objects.equals(
                localizationLanguages, that.localizationLanguages) && Objects.equals(defaultLanguage,
                that.defaultLanguage);
    }

    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so equal instances produce the same
        // hash; a null field adds 0 to the mix.
        return Objects.hash(id, title, developer, version, hash, compatibilityMode, localizationLanguages,
                defaultLanguage);
    }
}
