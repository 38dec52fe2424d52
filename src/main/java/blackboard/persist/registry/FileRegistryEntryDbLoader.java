/*
 * Declares the read side for registry entries attached to a file, mirroring the course loader with
 * a file id in place of the course id. It loads one entry by its id or by key within a file, or
 * the file's whole Registry. Every method has an overload taking a java.sql.Connection.
 * Default.getInstance obtains the implementation from the database persistence manager.
 */
package blackboard.persist.registry;

import blackboard.data.registry.FileRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface FileRegistryEntryDbLoader extends blackboard.persist.Loader {
    public static final String TYPE = "FileRegistryEntryDbLoader";

    public FileRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException;

    public FileRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    public FileRegistryEntry loadByKeyAndFileId(java.lang.String key, Id fileId) throws KeyNotFoundException, PersistenceException;

    public FileRegistryEntry loadByKeyAndFileId(java.lang.String key, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;

    public Registry loadRegistryByFileId(Id fileId) throws KeyNotFoundException, PersistenceException;

    public Registry loadRegistryByFileId(Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static FileRegistryEntryDbLoader getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            // The cast fails with ClassCastException if the loader returned for TYPE does not
            // implement this interface.
            return (FileRegistryEntryDbLoader) pm.getLoader(TYPE);
        }
    }
}
