package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.ListCriterion;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Loader for ListCriterion rows, keyed through the persistence manager by TYPE.
 */
public interface ListCriterionDbLoader extends Loader
{
  /**
   * Registry key passed to getLoader; keep it in step with the loader registration.
   */
  final String TYPE = "ListCriterionDbLoader";

  /**
   * Utility for getting an instance of ListCriterionDbLoader
   */
  public static final class Default
  {
    public static ListCriterionDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast assumes the registered loader implements this interface.
      return (ListCriterionDbLoader)pm.getLoader(TYPE);
    }
  }
  
  /**
   * load all ListCriterion that have the specified ListDefinitionId
   * 
   * @param listDefinitionId Id of a ListDefinition
   * 
   * @param c Connection to use for this database operation
   * 
   * @return the list of {@link ListCriterion}s owned by the listDefinition
   */  
  public List<ListCriterion> loadByListDefinitionId(Id listDefinitionId, Connection c);
}
