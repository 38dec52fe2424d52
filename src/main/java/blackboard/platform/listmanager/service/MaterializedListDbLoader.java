package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.IdentifiableDbLoader;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMemberCount;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Interface that describes methods to load a {@link MaterializedList} object from Database.
 *
 */
public interface MaterializedListDbLoader extends IdentifiableDbLoader<MaterializedList>
{
  /**
   * Registry key for the materialized list loader.
   */
  final String TYPE = "MaterializedListDbLoader";

  /**
   * Utility for getting an instance of MaterializedListDbLoader
   */
  public static final class Default
  {
    /**
     * Looks the loader up through the database persistence manager on each call.
     */
    public static MaterializedListDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Cast assumes the registered loader implements this interface.
      return (MaterializedListDbLoader)pm.getLoader(TYPE);
    }
  }
  
  /**
   * Load materialized lists for given listDefinitionId
   * @param listDefinitionId Id of the listDefinition
   * @param c A database connection
   * @return list of {@link MaterializedList}'s for the given listDefinitionId
   */
  public List<MaterializedList> loadByListDefinitionId(Id listDefinitionId, MaterializedListSearch search, boolean visibleOnly, Connection c);
  
  /**
   * Loads saved list with the specified name.
   * 
   * @param name list name, case insensitive.
   * @param listDefinitionId Id of the related list definition
   * @param con optional external database connection, transaction management is <b>always</b> the responsibility of the caller
   * @return MaterializedList with the given name, or null if no such
   * list exists
   */
  public MaterializedList loadByName(Id listDefinitionId, String name, boolean visibleOnly, Connection con);
  
  /**
   * Check dependencies beofore deleting list
   * @param materializedListId
   * @param con
   * @return the kind of dependency the list has
   */
  MaterializedListManager.MLDependencyType checkDependencies(Id materializedListId, Connection con);
  
  /**
   * Get number of recipients for the specified Materialized list Ids
   * @param mlIds
   * @param con optional external database connection
   * @return List of {@link MaterializedListMemberCount} object
   * @throws PersistenceException
   */
  public List<MaterializedListMemberCount> getNumberOfRecipients(List<PkId> mlIds, boolean includeChildren, Connection con)
     throws KeyNotFoundException, PersistenceException;
}
