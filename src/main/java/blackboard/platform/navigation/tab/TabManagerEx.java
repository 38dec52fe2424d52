package blackboard.platform.navigation.tab;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;

import java.util.List;

/**
 * Extended tab manager.
 */
public interface TabManagerEx extends TabManager
{
  /**
   * Updates the general properties (not the roles or courses it should appear
   * in) of a tab, empty arrays means no modifications to folders.
   * 
   * @param tab tab
   * @param courseFolders folder ids of m* folders
   * @param userFolders folder ids of member folders
   * @throws PersistenceException on failure
   * @throws InstitutionalHierarchyException on failure when modifying nodes.
   */
  @Transaction
  public void updateTab(Tab tab, List<Id> courseFolders, List<Id> userFolders)
      throws PersistenceException, InstitutionalHierarchyException;


  /**
   * Updates the general properties (not the roles or courses it should appear
   * in) of a tab, empty arrays means no modifications to folders.
   * 
   * @param tab tab
   * @param lockAvailable lock availability
   * @param available boolean is available
   * @param position integer position
   * @param courseFolders folder ids of m* folders
   * @param userFolders folder ids of member folders
   * @throws PersistenceRuntimeException
   *           exception caused by PersistenceException wrapped into runtime
   *           exception
   * @throws PersistenceException on failure
   * @throws ValidationException on failure
   * @throws KeyNotFoundException the course not found
   * @throws InstitutionalHierarchyException on failure when modifying nodes.
   */
  @Transaction
  public void updateModuleTab(Tab tab, boolean lockAvailable, boolean available, int position,
                              List<Id> courseFolders, List<Id> userFolders)
      throws PersistenceRuntimeException, KeyNotFoundException, PersistenceException,
               ValidationException, InstitutionalHierarchyException;

}
