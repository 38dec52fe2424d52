/*
 * Maps an Evidence Area entity id to the directory "evidence_area/<external id>" under the VI data
 * directory and to the web path "/evidence_area/<external id>/". Both unprotected variants always
 * throw IllegalAccessError.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;

import java.io.File;

/**
 * File manager for EvidenceArea.
 *
 */
public class EvidenceAreaFileManager implements FileManager {

    public static final String ROOT = "evidence_area";

    /**
     * {@inheritDoc}
     */
    @Override
    public File getRootDirectory(Id entityId) throws FileSystemException {
        File systemPath = FileSystemServiceFactory.getInstance().getVIDataDirectory();
        // The directory is only named here, not created, and nothing checks that it exists.
        return new File(new File(systemPath, "evidence_area"), entityId.getExternalString());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getWebRootDirectory(Id entityId) {
        // The web path uses ROOT while the disk path spells the same name literally, so the two
        // stay aligned only while ROOT equals "evidence_area".
        return '/' + ROOT + '/' + entityId.getExternalString() + '/';
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public File getUnprotectedRootDirectory(Id entityId) {
        //there are no unprotected Evidence Area files
        throw new IllegalAccessError();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getUnprotectedWebRootDirectory(Id entityId) {
        //there are no unprotected Evidence Area files
        throw new IllegalAccessError();
    }
}
