/*
 * Declares writes of SystemConfigRegistry records: persist creates or modifies one, and deleteById
 * removes one, with no delete by host name. Each method also has a form taking a
 * java.sql.Connection. Default resolves the implementation through the database persistence
 * manager by TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface SystemConfigRegistryDbPersister extends blackboard.persist.Persister {
    public static final String TYPE = "SystemConfigRegistryDbPersister";

    public void persist(SystemConfigRegistry obj) throws ValidationException, PersistenceException;

    public void persist(SystemConfigRegistry obj, Connection con) throws ValidationException, PersistenceException;

    /**
     * Removal needs the record's Id, so a caller holding only a host name first loads the record
     * with loadByHostName.
     */
    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static SystemConfigRegistryDbPersister getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (SystemConfigRegistryDbPersister) pm.getPersister(TYPE);
        }
    }
}
