/*
 * Declares writes and deletes of Attempt records, with JDBC Connection overloads and a nested
 * Default holder that fetches the registered implementation from the database persistence manager.
 */
package blackboard.persist.gradebook.impl;

import blackboard.data.ValidationException;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface AttemptDbPersister extends Persister
{
  public static final String TYPE = "AttemptDbPersister";

  public static final class Default
  {
    /**
     * Looks up the persister, not a loader, registered under TYPE and casts it to this interface;
     * a registered object of another type fails the cast.
     */
    public static AttemptDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (AttemptDbPersister) pm.getPersister(TYPE);
    }
  }

  public void persist(Attempt attempt) throws ValidationException, PersistenceException;
  public void persist(Attempt attempt, Connection con) throws ValidationException, PersistenceException;
  /**
   * Unlike the other persist forms, this one takes a rubric evaluation Id, returns a long and has
   * no Connection overload.
   */
  public long persist(Attempt attempt, Id rubricEvalId) throws ValidationException, PersistenceException;
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException;
}
