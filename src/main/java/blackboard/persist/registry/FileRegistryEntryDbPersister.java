/*
 * Declares the write side for file registry entries. persist creates or modifies an entry, and
 * deletion works by entry id or by key plus file id. Each method has a twin accepting a
 * java.sql.Connection, so the work can share a connection the caller already uses. Default
 * resolves the implementation through the persistence manager by TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.FileRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface FileRegistryEntryDbPersister extends blackboard.persist.Persister {
    public static final String TYPE = "FileRegistryEntryDbPersister";

    public void persist(FileRegistryEntry obj) throws ValidationException, PersistenceException;

    public void persist(FileRegistryEntry obj, Connection con) throws ValidationException, PersistenceException;

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * The file id here is an Id, the same form loadByKeyAndFileId takes in the file loader.
     */
    public void deleteByKeyAndFileId(java.lang.String key, Id fileId) throws KeyNotFoundException, PersistenceException;

    public void deleteByKeyAndFileId(java.lang.String key, Id fileId, Connection con) throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static FileRegistryEntryDbPersister getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (FileRegistryEntryDbPersister) pm.getPersister(TYPE);
        }
    }
}
