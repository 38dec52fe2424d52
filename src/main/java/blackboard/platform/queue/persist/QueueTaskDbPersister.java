/*
 * Declares how queued tasks are saved and deleted, each operation in a form with and without a
 * caller-supplied JDBC Connection. Default.getInstance fetches the registered persister from the
 * database persistence manager under the TYPE key.
 */
package blackboard.platform.queue.persist;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.queue.data.QueueTask;

import java.sql.Connection;

/**
 * Workflow Queued Task persisting interface.
 */
public interface QueueTaskDbPersister extends Persister {
    /**
     * Key used by getPersister; it differs from the loader's key, so each side is looked up
     * separately.
     */
    public static final String TYPE = "QueueTaskDbPersister";

    public void persist(QueueTask qtask) throws ValidationException, PersistenceException;

    public void persist(QueueTask qtask, Connection con) throws ValidationException, PersistenceException;

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;

    final class Default {
        /**
         * Get an instance of this API persister.
         */
        public static QueueTaskDbPersister getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
            // A ClassCastException results if the object registered under TYPE is not a
            // QueueTaskDbPersister.
            return (QueueTaskDbPersister) pm.getPersister(TYPE);
        }
    }
}
