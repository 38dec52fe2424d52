/*
 * Maps an entity id to its workflow task storage. On disk, this is a directory named by the id's
 * external string under a workflow_task folder in the VI data directory, created on demand. On the
 * web, it is the matching path. The unprotected variants always throw IllegalAccessError.
 */
package blackboard.platform.filesystem.manager;

import blackboard.persist.Id;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.util.FileUtilEx;

import java.io.File;

/**
 * {@link FileManager} addition for WorkflowTasks.
 */
public class WorkflowTaskFileManager implements FileManager  {

    /**
     * Name of the directory holding workflow task files.
     */
    public static final String ROOT = "workflow_task" ;

    public WorkflowTaskFileManager() {
    }

    /**
     * @see blackboard.platform.filesystem.FileManager#getRootDirectory(Id)
     */
    public File getRootDirectory(Id entityId) throws FileSystemException {
        // The path is the data directory, then ROOT, then the external id string, so each entity
        // gets its own subdirectory.
        File f = new File(new File(FileSystemServiceFactory.getInstance().getVIDataDirectory(),ROOT),
                entityId.getExternalString());
        // The directory is created on every call, so callers always receive a directory that
        // exists.
        FileUtilEx.mkdirs(f);
        return f;
    }

    public String getWebRootDirectory(Id entityId) {
        // Builds the web path with a leading and a trailing slash, giving /workflow_task/<external
        // id>/.
        return "/" + ROOT + "/" + entityId.getExternalString() + '/';
    }

    public File getUnprotectedRootDirectory(Id entityId) {
        throw new IllegalAccessError();
    }

    public String getUnprotectedWebRootDirectory(Id entityId) {
        throw new IllegalAccessError();
    }


}
