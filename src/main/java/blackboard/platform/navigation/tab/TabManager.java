package blackboard.platform.navigation.tab;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.db.Transaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;

import java.util.List;

/**
 * Operations on tabs. Most methods report storage failures as the unchecked
 * PersistenceRuntimeException, so callers are not forced to catch them. Several loaders instead
 * declare the checked PersistenceException and must be handled. The loaders that return lists
 * document their results as ordered by position, and repositionTab changes that order. A shared
 * instance comes from TabManagerFactory, or from TabManagerExFactory when the folder-aware methods
 * of TabManagerEx are needed.
 */
public interface TabManager {

  /**
   * Load all tabs
   * @return the list of tabs ordered by position
   * @throws PersistenceRuntimeException exception caused by
   *           PersistenceException wrapped into runtime exception
   */
  public List<Tab> loadAll() throws PersistenceRuntimeException;

  /**
   * Load all tabs by scope
   * @return the list of tabs ordered by position
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public List<Tab> loadAllByScope(Tab.Scope scope)
      throws PersistenceRuntimeException;

  /**
   * Load tab by an id
   * @param id tab id
   * @return the tab
   * @throws KeyNotFoundException if there is no such tab exist
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public Tab loadById(Id id) throws PersistenceRuntimeException,
      KeyNotFoundException;

  /**
   * Load tabs by course id and scope. It does not take availablity into
   * consideration
   * @param courseId course pk id
   * @param scope tab scope
   * @return the list of tabs ordered by position
   * @throws KeyNotFoundException the course not found
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public List<Tab> loadByCourseIdAndScope(Id courseId, Tab.Scope scope)
      throws PersistenceRuntimeException, KeyNotFoundException;

 /**
  * Load a tab by NavigationItem handle
  * @param navigationItem NavigationItem handle
  * @return the tab
  * @throws KeyNotFoundException if there is no such tab exist
  * @throws PersistenceException the general persistence exception
  */
  public Tab loadByNavigationItem(String navigationItem)
      throws KeyNotFoundException, PersistenceException;

  /**
   * This method returns all available tabs for the given user ordered by
   * position. If the tab is Associated with no role and no course, then it's
   * available globally With roles or courses tagging on the tab, we check if
   * the user is allowed to access this tab Based on from whihc context
   * (rolecontext or coursecontext) the user is access blackboard, we know which
   * tabs are accessible Note that the course role and course-role
   * participations are ignored in the process because they don't have global
   * privileges.
   * 
   * @param userId
   * @return the list of tabs ordered by position.
   * @throws PersistenceException
   */
  public List<Tab> loadAllForUser(Id userId) throws PersistenceException;

  /**
   * This method loads the list of tabs available to user's current role both
   * relative and personal context.
   * 
   * @param userId tab available for
   * @return the list of tabs for the user.
   */
  public List<Tab> loadAvailableTabsForUser(Id userId);

  /**
   * This method returns tabs of given list by checking
   * if it is available to current user by doing a database lookup
   * queriedTab.
   * @param tabs tabs
   * @return the list of tabs ordered by position.
   * @throws PersistenceRuntimeException exception caused by PersistenceException wrapped into runtime exception
   * @throws KeyNotFoundException if there is no such tab exist
   * @throws PersistenceException the general persistence exception
   */
  public List<Tab> getAvailableTabs(List<Tab> tabs)
      throws PersistenceRuntimeException, KeyNotFoundException, PersistenceException;


  /**
   * @param id tab-tabgroup id
   * @return the tab
   * @throws KeyNotFoundException  the tab not found
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public Tab loadByTabTabGroupId(Id id)
      throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Load all tabs from top-level tab group with tabgroup id
   * @param tabGrpId
   * @return list of all tabs
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public List<Tab> loadAllByTabTabGroupId(Id tabGrpId)
      throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Load all tabs from top-level tab group with tabgroup id
   * @param tabGrpId
   * @return list of all available tabs
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public List<Tab> loadAllAvailableByTabTabGroupId(Id tabGrpId)
      throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Load all available tabs and modules that belong to a tab tab group (i.e. roles or courses)
   * @param id id of the tab tab group
   * @return list of all available tabs and modules
   * @throws KeyNotFoundException
   * @throws PersistenceRuntimeException exception caused by PersistenceException wrapped into runtime exception
   */
  public List<Tab> loadAllAvailableByTabGroupId(Id id) throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Load all available tabs and modules that belong to a tab tab group and role
   * This is a subset of the tab tab group.
   * @param tabGrpId id of the tab tab group
   * @param roleId id of the role
   * @return list of all available tabs and modules
   */
  public List<Tab> loadAllAvailableByTabGroupIdAndRoleId(Id tabGrpId, Id roleId) throws KeyNotFoundException, PersistenceRuntimeException;

  /**
   * Create a tab
   * @param tab
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  public void createTab(Tab tab) throws PersistenceRuntimeException;

  /**
   * Update a tab
   * @param tab
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   */
  @Transaction
  public void updateTab(Tab tab) throws PersistenceRuntimeException;

  /**
   * Update the properties of a module - tab but doesn't update su membership
   * or what areas it should appear in
   * @param tab tab
   * @param lockAvailable lock availability
   * @param available the available status
   * @param position position
   * @throws PersistenceRuntimeException exception caused by PersistenceException
   *           wrapped into runtime exception
   * @throws PersistenceException the general persistence exception
   * @throws ValidationException the validation exception
   * @throws KeyNotFoundException if there is no such module exist
   */
  @Transaction
  public void updateModuleTab(Tab tab, boolean lockAvailable, boolean available,
                              int position)
      throws PersistenceRuntimeException, KeyNotFoundException,
      PersistenceException, ValidationException;

  /**
   * Set the default layout of a module tab
   * @param moduleTabDefaultLayoutBean
   * @throws KeyNotFoundException
   * @throws PersistenceException
   * @throws ValidationException
   */
  @Transaction
  public void updateDefaultLayout(ModuleTabDefaultLayoutBean moduleTabDefaultLayoutBean) throws KeyNotFoundException,
      PersistenceException, ValidationException;

  /**
   * Re-position a tab. Update the tab's position.
   * @param tabId id of the tab getting re-positioned
   * @param position new position of the tab
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void repositionTab(Id tabId, int position) throws KeyNotFoundException, PersistenceException;

  /**
   * Only the unchecked PersistenceRuntimeException is declared. A caller that needs to react to a
   * failed delete must catch it explicitly, because the compiler will not ask for it. Unlike
   * loadById, no KeyNotFoundException is declared for an unknown id.
   */
  public void deleteById(Id id) throws PersistenceRuntimeException;

  /**
   * Deletes by NavigationItem handle, the same key that loadByNavigationItem looks up. Only the
   * unchecked PersistenceRuntimeException is declared, so a failure reaches the caller without a
   * compile-time reminder.
   */
  public void deleteByNavigationItemHandle(String navItemHandle) throws PersistenceRuntimeException;


  /**
   * Load a tab by module type.
   * @param moduleType module type
   * @return the tab
   * @throws KeyNotFoundException if there is no tab associated with the module
   * @throws PersistenceException the general persistence exception
   */
  public Tab loadByTabType(String moduleType)
      throws KeyNotFoundException, PersistenceException;

  /** This method returns the tab_tab_group_id string of the tab to be loaded
   * and the stringified tab group id. If the tabGroupId is null we set tab_tab_group_id
   * (zero) else the tab_tab_group_id is set to the matching tab group id
   * (stringified)
   * @param tabId
   * @param tabGroupId
   * @return tab_tab_group.pk1 and tab_tab_group.pk2 strings
   * @throws PersistenceRuntimeException
   * @throws PersistenceException
   */
  public String getTabTabGroupIdStr(Id tabId, Id tabGroupId)
          throws PersistenceRuntimeException, PersistenceException;

}
