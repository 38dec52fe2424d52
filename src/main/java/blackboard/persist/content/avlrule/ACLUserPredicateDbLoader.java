/*
 * Declares lookups of ACLUserPredicate records by id, by criteria id, or by criteria id and user
 * id together, each with and without a caller-supplied Connection. The nested Default class
 * fetches the registered implementation from the database persistence manager.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLUserPredicate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads ACLUserPredicate objects from the database.
 */
public abstract interface ACLUserPredicateDbLoader extends Loader
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "ACLUserPredicateDbLoader";

  public abstract ACLUserPredicate loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract ACLUserPredicate loadById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a List for one criteria id; the pair lookup below returns a single predicate.
   */
  public abstract List<ACLUserPredicate> loadByCriteriaId(Id criteriaId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<ACLUserPredicate> loadByCriteriaId(Id criteriaId, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Narrows the criteria lookup to one user.
   */
  public abstract ACLUserPredicate loadByCriteriaIdAndUserId(Id criteriaId, Id userId)
    throws KeyNotFoundException, PersistenceException;

  public abstract ACLUserPredicate loadByCriteriaIdAndUserId(Id criteriaId, Id userId, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    /**
     * Looks the loader up on every call; a ClassCastException results if another type is
     * registered under this key.
     */
    public static ACLUserPredicateDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ACLUserPredicateDbLoader)pm.getLoader("ACLUserPredicateDbLoader");
    }
  }
}

