/*
 * Declares lookups of SystemConfigRegistry records by id or by host name, or as a List from
 * loadAll. Each lookup has a variant taking a java.sql.Connection, so it can run on a connection
 * the caller manages. Default.getInstance obtains the implementation from the database persistence
 * manager under TYPE.
 */
package blackboard.persist.registry;

import blackboard.data.registry.SystemConfigRegistry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;

import java.sql.Connection;

public interface SystemConfigRegistryDbLoader extends blackboard.persist.Loader {
    public static final String TYPE = "SystemConfigRegistryDbLoader";

    public SystemConfigRegistry loadById(Id id) throws KeyNotFoundException, PersistenceException;

    public SystemConfigRegistry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    /**
     * Returns a single SystemConfigRegistry for the host name, unlike loadAll, which returns a
     * List.
     */
    public SystemConfigRegistry loadByHostName(java.lang.String hostName) throws KeyNotFoundException, PersistenceException;

    public SystemConfigRegistry loadByHostName(java.lang.String hostName, Connection con) throws KeyNotFoundException, PersistenceException;

    public java.util.List<SystemConfigRegistry> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

    public java.util.List<SystemConfigRegistry> loadAll() throws KeyNotFoundException, PersistenceException;

    public static final class Default {
        public static SystemConfigRegistryDbLoader getInstance() throws PersistenceException {
            final blackboard.persist.BbPersistenceManager pm = blackboard.platform.persistence.PersistenceServiceFactory.getInstance()
                    .getDbPersistenceManager();
            return (SystemConfigRegistryDbLoader) pm.getLoader(TYPE);
        }
    }
}
