/*
 * Declares lookups of AvailabilityCriteria records by id or by rule id, and int counts by reviewed
 * content id or by content id and RuleType, each with and without a caller-supplied Connection.
 * The id and rule lookups add a third form with a bHeavy flag. The nested Default class fetches
 * the registered implementation from the database persistence manager.
 */
package blackboard.persist.content.avlrule;

import blackboard.data.content.avlrule.AvailabilityCriteria;
import blackboard.data.content.avlrule.AvailabilityCriteria.RuleType;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loads AvailabilityCriteria objects from the database.
 */
public abstract interface AvailabilityCriteriaDbLoader extends Loader
{
  /**
   * Lookup key; Default.getInstance passes the same string.
   */
  public static final String TYPE = "AvailabilityCriteriaDbLoader";

  public abstract AvailabilityCriteria loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract AvailabilityCriteria loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract AvailabilityCriteria loadById(Id id, boolean bHeavy, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityCriteria> loadByRuleId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract List<AvailabilityCriteria> loadByRuleId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the other rule-id forms, this one declares only PersistenceException.
   */
  public abstract List<AvailabilityCriteria> loadByRuleId(Id id, boolean bHeavy, Connection con)
    throws PersistenceException;

  /**
   * Returns an int count rather than the records.
   */
  public abstract int loadCountByReviewedContentId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public abstract int loadCountByReviewedContentId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException;

  public abstract int loadCountByContentIdAndType(Id id, RuleType ruleType)
    throws KeyNotFoundException, PersistenceException;

  /**
   * This Connection form declares only PersistenceException, unlike the form without one.
   */
  public abstract int loadCountByContentIdAndType(Id id, RuleType ruleType, Connection con)
    throws PersistenceException;

  /**
   * Looks the loader up through the persistence manager using TYPE.
   */
  public static final class Default
  {
    /**
     * Looks the loader up on every call; a ClassCastException results if another type is
     * registered under this key.
     */
    public static AvailabilityCriteriaDbLoader getInstance()
      throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      return (AvailabilityCriteriaDbLoader)pm.getLoader("AvailabilityCriteriaDbLoader");
    }
  }
}

