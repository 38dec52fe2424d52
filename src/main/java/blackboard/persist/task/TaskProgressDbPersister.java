/*
 * Declares the database persister for TaskProgress records. Default.getInstance takes it from the
 * database persistence manager's persisters under TYPE. Both persist and deleteById come in a
 * plain form and in a form that takes a Connection, for use on the caller's connection. persist
 * declares ValidationException as well as PersistenceException.
 */
package blackboard.persist.task;

import blackboard.data.ValidationException;
import blackboard.data.task.TaskProgress;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface TaskProgressDbPersister extends Persister {
    public static final String TYPE = "TaskProgressDbPersister";

    public static final class Default {
        public static TaskProgressDbPersister getInstance() throws PersistenceException {
            BbPersistenceManager pm = PersistenceServiceFactory.getInstance()
                                                               .getDbPersistenceManager();
            // This uses getPersister, not getLoader, so TYPE must be registered as a persister.
            return (TaskProgressDbPersister) pm.getPersister(TYPE);
        }
    }

    public void persist(TaskProgress obj) throws ValidationException, PersistenceException;
    public void persist(TaskProgress obj, Connection con)
        throws ValidationException, PersistenceException;
    public void deleteById(Id pk1) throws KeyNotFoundException, PersistenceException;
    public void deleteById(Id pk1, Connection con) throws KeyNotFoundException, PersistenceException;
}
