/*
 * Declares lookups of AvailabilityRule records by id, by content id or by course id, plus a list
 * of content ids for a parent id. Each comes with and without a caller-supplied Connection, and
 * the three record lookups add a bHeavy form. The nested Default class fetches the registered
 * implementation from the database persistence manager.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityRule;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads AvailabilityRule objects from the database.
 */
public abstract interface AvailabilityRuleDbLoader extends Loader
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "AvailabilityRuleDbLoader";

  public abstract AvailabilityRule loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract AvailabilityRule loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The bHeavy flag comes only with an explicit Connection.
   */
  public abstract AvailabilityRule loadById(Id id, boolean bHeavy, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityRule> loadByContentId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityRule> loadByContentId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityRule> loadByContentId(Id id, boolean bHeavy, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Same three forms as the content-id lookup, keyed on course id.
   */
  public abstract List<AvailabilityRule> loadByCourseId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityRule> loadByCourseId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityRule> loadByCourseId(Id id, boolean bHeavy, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns bare ids, not rule objects, for the given parent id.
   */
  public abstract List<Id> loadContentIdsWithRulesByParentId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<Id> loadContentIdsWithRulesByParentId(Id id, Connection con)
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
    public static AvailabilityRuleDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (AvailabilityRuleDbLoader)pm.getLoader("AvailabilityRuleDbLoader");
    }
  }
}

