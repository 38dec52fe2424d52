/*
 * Declares the database writes for collaboration sessions: saving one session and deleting one by
 * id. Each operation has an overload that uses a Connection supplied by the caller.
 * Default.getInstance returns the implementation registered under TYPE with the database
 * persistence manager.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabSession;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for collaboration sessions.
 */
public interface CollabSessionDbPersister
    extends Persister
{

  /**
   * Key used to look this persister up from the persistence manager.
   */
  public static final String TYPE = "CollabSessionDbPersister";

  /**
   * May reject the session with ValidationException before any write.
   */
  public void persist(CollabSession target)
      throws ValidationException, PersistenceException;

  public void persist(CollabSession target, Connection con)
      throws ValidationException, PersistenceException;

  /**
   * Declares KeyNotFoundException for an id with no stored session.
   */
  public void deleteById(Id id)
      throws KeyNotFoundException, PersistenceException;

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    /**
     * Looked up on each call; a different type registered under TYPE makes the cast throw.
     */
    public static CollabSessionDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabSessionDbPersister) pm.getPersister(TYPE);
    }
  }
}
