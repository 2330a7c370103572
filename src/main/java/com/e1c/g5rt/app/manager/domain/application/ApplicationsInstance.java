/*
 * Resolves the layout of an instance data directory, fixed at construction as an absolute,
 * normalized path. The directory getters return absolute paths under it. The name methods return
 * the same locations as relative names, such as "backups/<id>" for getApplicationBackupsDir.
 */
package com.e1c.g5rt.app.manager.domain.application;

import com.e1c.annotations.Nonnull;
import com.e1c.g5rt.appengine.core.variant.shared.application.G5ApplicationId;
import com.e1c.g5rt.utils.crypto.CryptoUtils;
import com.google.common.base.Preconditions;

import java.nio.file.Path;

public class ApplicationsInstance
{

    static final String APPLICATION_SOURCE_DIR = "applicationSource";
    
    static final String BACKUPS_DIR = "backups";

    private final Path dataDir;

    public ApplicationsInstance(Path dataDir)
    {
        Preconditions.checkArgument(dataDir != null, "dataDir must not be null");
        this.dataDir = dataDir.toAbsolutePath().normalize();
    }

    @Nonnull
    public Path getInstanceDataDir()
    {
        return dataDir;
    }

    @Nonnull
    public Path getInstanceApplicationSourcesDir()
    {
        return dataDir.resolve(APPLICATION_SOURCE_DIR);
    }

    @Nonnull
    public Path getApplicationBackupsDir(G5ApplicationId applicationId) {
        return dataDir.resolve(BACKUPS_DIR).resolve(applicationId.serializeToString());
    }
    
    @Nonnull
    public String getBackupSourceName(G5ApplicationId applicationId) {
        return BACKUPS_DIR + '/' + applicationId.serializeToString();
    }

    @Nonnull
    public String generateNewApplicationSourceName()
    {
        // A new source name is "applicationSource/" plus the first 20 characters of a secure
        // random string, which places it under getInstanceApplicationSourcesDir.
        return APPLICATION_SOURCE_DIR + '/' + CryptoUtils.generateSecureRandomString().substring(0, 20);
    }
}
