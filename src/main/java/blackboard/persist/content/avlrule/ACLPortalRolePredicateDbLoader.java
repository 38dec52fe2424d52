/*
 * Declares lookups of ACLPortalRolePredicate records by id, by criteria id, or by criteria id and
 * portal role id together, each with and without a caller-supplied Connection. The nested Default
 * class fetches the registered implementation from the database persistence manager.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.ACLPortalRolePredicate;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads ACLPortalRolePredicate objects from the database.
 */
public abstract interface ACLPortalRolePredicateDbLoader extends Loader
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "ACLPortalRolePredicateDbLoader";

  public abstract ACLPortalRolePredicate loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract ACLPortalRolePredicate loadById(Id id, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a List for one criteria id; the pair lookup below returns a single predicate.
   */
  public abstract List<ACLPortalRolePredicate> loadByCriteriaId(Id criteriaId)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<ACLPortalRolePredicate> loadByCriteriaId(Id criteriaId, Connection conn)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Narrows the criteria lookup to one portal role.
   */
  public abstract ACLPortalRolePredicate loadByCriteriaIdAndPortalRoleId(Id criteriaId, Id portalRoleId)
    throws KeyNotFoundException, PersistenceException;

  public abstract ACLPortalRolePredicate loadByCriteriaIdAndPortalRoleId(Id criteriaId, Id portalRoleId, Connection conn)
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
    public static ACLPortalRolePredicateDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (ACLPortalRolePredicateDbLoader)pm.getLoader("ACLPortalRolePredicateDbLoader");
    }
  }
}

