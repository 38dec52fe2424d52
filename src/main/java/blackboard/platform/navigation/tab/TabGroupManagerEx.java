package blackboard.platform.navigation.tab;

import blackboard.data.navigation.TabGroup;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;

import java.util.List;

/**
 * Extended tab group manager.
 */
public interface TabGroupManagerEx extends TabGroupManager
{
  /**
   * Save a new tab group. If
   * memberIds and pinnedIds are null or empty member groups are not modified
   * 
   * @param tabGroup
   * @param tabIds
   * @param roleIds
   * @param courseIds
   * @param memberIds
   * @param pinnedIds
   * @throws PersistenceException
   *           on failure
   * @throws InstitutionalHierarchyException
   *           when member nodes cannot be modified
   */
  @Transaction
  public void save(TabGroup tabGroup, List<String> tabIds, List<String> roleIds, List<String> courseIds,
                   List<Id> memberIds, List<Id> pinnedIds)
      throws PersistenceException, InstitutionalHierarchyException;
}
