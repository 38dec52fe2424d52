/*
 * Maps a portfolio id to "portfolio/<external id>" under the VI data directory and to
 * "/portfolio/<external id>/" on the web. Neither path is created here, and both unprotected
 * variants always throw IllegalAccessError.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * File manager for Portfolios.
 *
 */
public class PortfolioFileManager implements FileManager {

    private static final String ROOT = "portfolio";

    /**
     * {@inheritDoc}
     */
    @Override
    public File getRootDirectory(Id entityId) throws FileSystemException {
        File systemPath = FileSystemServiceFactory.getInstance().getVIDataDirectory();
        // The same "portfolio" folder is the parent of the "portfolio/style" tree used for
        // portfolio styles, so portfolio directories sit beside that styles folder.
        return new File(new File(systemPath, "portfolio"), entityId.getExternalString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWebRootDirectory(Id entityId) {
        return "/portfolio/" + entityId.getExternalString() + '/';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getUnprotectedRootDirectory(Id entityId) {
        //there are no unprotected portfolio files
        throw new IllegalAccessError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnprotectedWebRootDirectory(Id entityId) {
        //there are no unprotected portfolio files
        throw new IllegalAccessError();
    }
}
