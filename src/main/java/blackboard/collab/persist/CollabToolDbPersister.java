/*
 * Declares the single database write for collaboration tools: saving one tool, with or without a
 * caller-supplied Connection. Default.getInstance fetches the implementation from the database
 * persistence manager.
 */
package blackboard.collab.persist;

import blackboard.collab.data.CollabTool;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

/**
 * Persister for collaboration tools.
 */
public interface CollabToolDbPersister
    extends Persister
{

  /**
   * Key used to look this persister up from the persistence manager.
   */
  public static final String TYPE = "CollabToolDbPersister";

  /**
   * May throw ValidationException as well as PersistenceException.
   */
  public void persist(CollabTool target)
      throws ValidationException, PersistenceException;

  public void persist(CollabTool target, Connection con)
      throws ValidationException, PersistenceException;

  public static final class Default
  {
    public static CollabToolDbPersister getInstance() throws PersistenceException
    {
      // Resolved on every call and cast; a mismatched registration under TYPE fails with
      // ClassCastException.
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (CollabToolDbPersister) pm.getPersister(TYPE);
    }
  }
}
