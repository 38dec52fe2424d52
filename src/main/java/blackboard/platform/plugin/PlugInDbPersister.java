package blackboard.platform.plugin;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Interface to PlugIn DbPersister, responsible for writing DB objects.
 *
 *
 */
public interface PlugInDbPersister extends Persister
{
    /**
     * Key under which this persister type is registered and looked up.
     */
    public static final String TYPE = "PlugInDbPersister";

    public static final class Default
    {
        public static PlugInDbPersister getInstance() throws PersistenceException
        {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            return (PlugInDbPersister) pm.getPersister(TYPE);
        }
    }

    /**
     * Persists a PlugIn object to the database
     * @param pin PlugIn object
     * @throws PersistenceException
     */
    public void persist(PlugIn pin) throws PersistenceException, ValidationException;

    /**
     * Persists a PlugIn object to the database with an existing connection.
     * @param pin PlugIn object
     * @param connection DB connection
     * @throws PersistenceException
     */
    public void persist(PlugIn pin, Connection connection) throws PersistenceException, ValidationException;

    public void deleteById(Id id, Connection connection) throws PersistenceException;

    public void clearForUpdateById(Id id, Connection connection) throws PersistenceException;
}
