package blackboard.platform.navigation.tab;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * Operations on tab groups and their tab-tab-group links. Callers get one shared implementation
 * from TabGroupManagerFactory.
 */
public interface TabGroupManager
{

  /**
   * A string marker for callers. Interface fields are implicitly public static final, so the
   * modifiers here add nothing.
   */
  public static final String NO_ACTIVE_TAB_GROUP = "noActiveTabGroup";

  /**
   * Save a tab group, add the list of tabs to this tab group,
   * and make the tab group available per roles and per course
   * @param tabGroup   the tab group
   * @param roleIds    the role ids
   * @param courseIds  the course ids (external ids)
   * @param tabIds     the list of tab-tabgroup ids
   * @throws PersistenceException
   */
  @Transaction
  public void save(TabGroup tabGroup, List<String> tabIds, List<String> roleIds, List<String> courseIds)
      throws PersistenceException;

  /**
   * Delete tabgroup and the related tabtabgroup rel, available roles and availble courses
   * @param id tabgroup id
   * @throws PersistenceException
   */
  public void deleteTabGroupById(Id id) throws PersistenceException;

  /**
   * Reposition tab group
   * @param tabGroupId
   * @param position
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void repositionTabGroup(Id tabGroupId, int position)
      throws KeyNotFoundException, PersistenceException;

  /**
   * A missing tab group is reported by throwing KeyNotFoundException, not by returning null.
   */
  public TabGroup loadById(Id id) throws KeyNotFoundException;

  /**
   * @param tabTabGroupId
   * @return TabGroup
   * @throws KeyNotFoundException
   */
  public TabGroup loadByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException;

  /**
   * No checked exception is declared, so a persistence failure while loading can only surface as
   * an unchecked exception.
   */
  public List<TabGroup> loadEnabledTabGroups();

  /**
   * Get all tab groups
   * @return tab groups
   */
  public List<TabGroup> loadAllTabGroups();

  /**
   * Get all manageable tab groups for a user
   * @param userId
   * @return tab groups
   * @throws PersistenceException
   */
  public List<TabGroup> loadAllManageableForUser(Id userId)
      throws PersistenceException;

  /**
   * Get all tabs associated with this tab group
   * @param tabGroupId
   * @return list of tabs
   */
  public List<Tab> loadAllTabsByTabGroupId(Id tabGroupId);

  /**
   * Load a tab tab group with reference name
   * @param referenceName tab group reference name
   * @return the tabtabgroup
   * @throws KeyNotFoundException the tabtabgroup not found
   */
  public TabTabGroup loadByTabGrpReferenceName(String referenceName)
      throws KeyNotFoundException;

  /**
   * Load a tab by unique tab reference.
   * @param referenceName tab reference name
   * @return the tab
   * @throws KeyNotFoundException the tab not found
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public TabTabGroup loadByTabReferenceName(String referenceName)
      throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Load list of tabtabgroups of a tab across tabgroups.
   * @param tabId tab id
   * @return the list of tab tab groups
   */
  public List<TabTabGroup> loadTabTabGroupsByTabId(Id tabId);

  /**
   * Modify the tab membership of a tab group
   * @param tabGroupId the id of the tab group
   * @param tabIds the new list of tabs
   * @throws PersistenceException
   */
  @Transaction
  public void modifyTabMembership(Id tabGroupId, List<String> tabIds)
      throws PersistenceException;

  /**
   * Remove a tab from a tab group
   * @param tabId id of the tab
   * @param tabGroupId id of the tab group
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public void removeTabFromGroup(Id tabId, Id tabGroupId)
      throws KeyNotFoundException, PersistenceException;

  /**
   * The returned TabTabGroup contains non-null persistent tab object. However,
   * non-null involved persistent tab group object is not always guaranteed.
   * 
   * @param tabBaseDirectory
   * @param tabGroupId
   * @param createIfNeeded
   * @return TabTabGroup
   * @throws PersistenceException
   */
  public TabTabGroup getCurrentTabTabGroup(String tabBaseDirectory, Id tabGroupId, boolean createIfNeeded) throws PersistenceException;
}
