package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.CriterionValue;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for CriterionValue rows, obtained through the database persistence manager by its
 * registered TYPE name rather than constructed directly.
 */
public interface CriterionValueDbLoader extends Loader
{
  /**
   * Registry key passed to getLoader; it must match the name the loader is registered under, or
   * getInstance cannot find it.
   */
  final String TYPE = "CriterionValueDbLoader";

  /**
   * Utility for getting an instance of CriterionValueDbLoader
   */
  public static final class Default
  {
    public static CriterionValueDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes whatever is registered under TYPE implements this interface; a mismatch
      // fails here with a ClassCastException.
      return (CriterionValueDbLoader)pm.getLoader(TYPE);
    }
  }
  
  /**
   * load all CriterionValues that have the specified listCriterionId
   * 
   * @param listCriterionId Id of a ListCriterion
   * 
   * @param c Connection to use for this database operation
   * 
   * @return the list of {@link CriterionValue}s owned by the criterionId
   */  
  public List<CriterionValue> loadByListCriterionId(Id listCriterionId, Connection c);
}
