/*
 * Declares how queued tasks are read: by id, all at once, or by entry node and status, each in a
 * form with and without a caller-supplied JDBC Connection. Default.getInstance gets the registered
 * implementation from the database persistence manager, using TYPE as the key.
 */
package blackboard.platform.queue.persist;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.queue.data.QueueTask;

import java.sql.Connection;
import java.util.List;

/**
 * Workflow Queued Task loading interface.
 */
public interface QueueTaskDbLoader extends Loader {
    /**
     * Registry key passed to getLoader, so the implementation must be registered under this exact
     * string.
     */
    public static final String TYPE = "QueueTaskDbLoader";

    public QueueTask loadById(Id id) throws KeyNotFoundException, PersistenceException;

    public QueueTask loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    public List<QueueTask> loadAll() throws KeyNotFoundException, PersistenceException;

    public List<QueueTask> loadAll(Connection con) throws KeyNotFoundException, PersistenceException;

    public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status status) throws KeyNotFoundException, PersistenceException;

    public List<QueueTask> loadByEntryNodeAndStatus(String strNodeName, QueueTask.Status status, Connection con) throws KeyNotFoundException, PersistenceException;

    final class Default {
        /**
         * Get an instance of this API loader.
         */
        public static QueueTaskDbLoader getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // The cast throws ClassCastException if whatever is registered under TYPE does not
            // implement this interface.
            return (QueueTaskDbLoader) pm.getLoader(TYPE);
        }
    }
}
