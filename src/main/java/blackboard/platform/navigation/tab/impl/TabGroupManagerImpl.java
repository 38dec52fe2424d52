/*
 * Manages tab groups by delegating to four DAOs: groups, tab placements in groups, and group role
 * rows. save writes the group, then replaces its placements through modifyTabMembership, then
 * replaces its role rows. Deletion removes role rows before the group. getCurrentTabTabGroup
 * chooses the placement a portal request shows, using the enabled groups, their role rows and
 * their available tabs.
 */
package blackboard.platform.navigation.tab.impl;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab group manager working on the tab group, tab-in-group and tab group role tables.
 */
public class TabGroupManagerImpl implements TabGroupManager
{
  /**
   * DAO handles are fetched once per manager instance.
   */
  TabDAO tabDAO = TabDAO.get();
  TabTabGroupDAO tabTabGroupDAO = TabTabGroupDAO.get();
  TabGroupDAO tabGroupDAO = TabGroupDAO.get();
  TabGroupInstRolesDAO tabGroupInstRolesDAO = TabGroupInstRolesDAO.get();

  /**
   * The course ids are not kept: no table holds the courses of a tab group.
   */
  @Override
  public void save(TabGroup tabGroup, List<String> tabIds, List<String> roleIds, List<String> courseIds)
      throws PersistenceException
  {
    // Persisted first, because every following step keys its rows by tabGroup.getId().
    tabGroupDAO.persist(tabGroup);
    modifyTabMembership(tabGroup.getId(), tabIds);
    // Role rows are replaced wholesale. A null or empty roleIds leaves the group with none.
    tabGroupInstRolesDAO.deleteByGroupId(tabGroup.getId());
    if (roleIds != null)
    {
      for (String roleId : roleIds)
      {
        TabGroupInstRoles role = new TabGroupInstRoles();
        role.setTabGroupId(tabGroup.getId());
        // Each role string becomes an Id of the institution role type.
        role.setInstitutionRoleId(Id.generateId(PortalRole.DATA_TYPE, roleId));
        tabGroupInstRolesDAO.persist(role);
      }
    }
  }

  @Override
  public void deleteTabGroupById(Id id) throws PersistenceException
  {
    // Role rows go before the group row, so none is left pointing at a deleted group.
    tabGroupInstRolesDAO.deleteByGroupId(id);
    tabGroupDAO.deleteById(id);
  }

  @Override
  public void repositionTabGroup(Id tabGroupId, int position) throws KeyNotFoundException, PersistenceException
  {
    tabGroupDAO.repositionTabGroup(tabGroupId, position);
  }

  @Override
  public TabGroup loadById(Id id) throws KeyNotFoundException
  {
    return tabGroupDAO.loadById(id);
  }

  @Override
  public TabGroup loadByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException
  {
    return tabGroupDAO.loadByTabTabGroupId(tabTabGroupId);
  }

  @Override
  public List<TabGroup> loadEnabledTabGroups()
  {
    return tabGroupDAO.loadEnabledTabGroups();
  }

  @Override
  public List<TabGroup> loadAllTabGroups()
  {
    return tabGroupDAO.loadOrderedTabGroupsList();
  }

  /**
   * Every tab group can be managed by a user who may manage tab groups at all.
   */
  @Override
  public List<TabGroup> loadAllManageableForUser(Id userId) throws PersistenceException
  {
    // userId is not consulted, so the result is the same as loadAllTabGroups.
    return tabGroupDAO.loadOrderedTabGroupsList();
  }

  @Override
  public List<Tab> loadAllTabsByTabGroupId(Id tabGroupId)
  {
    return tabDAO.loadAllByTabGroupId(tabGroupId);
  }

  @Override
  public TabTabGroup loadByTabGrpReferenceName(String referenceName) throws KeyNotFoundException
  {
    return tabTabGroupDAO.loadByTabGrpReferenceName(referenceName);
  }

  /**
   * @return the first placement of the tab whose external reference is referenceName
   */
  @Override
  public TabTabGroup loadByTabReferenceName(String referenceName) throws KeyNotFoundException,
      PersistenceRuntimeException
  {
    // Scans every tab. A matching tab with no placement is skipped and the scan continues.
    // referenceName must not be null, because equals is called on it.
    for (Tab tab : tabDAO.loadAll())
    {
      if (referenceName.equals(tab.getExtRef()))
      {
        List<TabTabGroup> placements = tabTabGroupDAO.loadByTabId(tab.getId());
        if (!placements.isEmpty())
        {
          return placements.get(0);
        }
      }
    }
    // Reached when no tab matches, or when none of the matching tabs is placed in a group.
    throw new KeyNotFoundException("No tab group holds a tab with reference " + referenceName);
  }

  @Override
  public List<TabTabGroup> loadTabTabGroupsByTabId(Id tabId)
  {
    return tabTabGroupDAO.loadByTabId(tabId);
  }

  /**
   * Makes the group hold exactly the given tabs (external tab ids), in the given order.
   */
  @Override
  public void modifyTabMembership(Id tabGroupId, List<String> tabIds) throws PersistenceException
  {
    // A tab's position is its index in tabIds. For example, with tabIds [A, B, C] and a group
    // holding B and D, B is updated to position 1, D is deleted, A is inserted at 0 and C at 2. A
    // null tabIds empties the group.
    List<Id> wanted = new ArrayList<Id>();
    if (tabIds != null)
    {
      for (String tabId : tabIds)
      {
        wanted.add(Id.generateId(Tab.DATA_TYPE, tabId));
      }
    }
    List<Id> present = new ArrayList<Id>();
    for (TabTabGroup ttg : tabTabGroupDAO.loadByTabGroupId(tabGroupId))
    {
      // Existing placements are updated rather than re-created, so their row ids survive
      // reordering.
      if (wanted.contains(ttg.getTabId()))
      {
        present.add(ttg.getTabId());
        ttg.setPosition(wanted.indexOf(ttg.getTabId()));
        tabTabGroupDAO.persist(ttg);
      }
      else
      {
        tabTabGroupDAO.deleteById(ttg.getId());
      }
    }
    // Only tabs that had no placement get new rows, each at its index in wanted.
    for (int i = 0; i < wanted.size(); i++)
    {
      Id tabId = wanted.get(i);
      if (!present.contains(tabId))
      {
        TabTabGroup ttg = new TabTabGroup();
        ttg.setTabId(tabId);
        ttg.setTabGroupId(tabGroupId);
        ttg.setPosition(i);
        tabTabGroupDAO.persist(ttg);
      }
    }
  }

  @Override
  public void removeTabFromGroup(Id tabId, Id tabGroupId) throws KeyNotFoundException, PersistenceException
  {
    // The DAO takes the group id first and the tab id second, the reverse of this method's
    // parameters. getCurrentTabTabGroup uses the same order.
    TabTabGroup ttg = tabTabGroupDAO.loadByTabIdAndTabGroupId(tabGroupId, tabId);
    tabTabGroupDAO.deleteById(ttg.getId());
  }

  /**
   * Resolves the tab placement a portal request asks for: the placement with the given external id,
   * none for NO_ACTIVE_TAB_GROUP, and with no id the first available tab of the first enabled group
   * open to the role (for guests, to everyone).
   */
  @Override
  public TabTabGroup getCurrentTabTabGroup(String tabTabGroupId, Id roleId, boolean isGuest) throws PersistenceException
  {
    // Checked before the id branch, so the marker is never parsed as an id.
    if (NO_ACTIVE_TAB_GROUP.equals(tabTabGroupId))
    {
      return null;
    }
    // An explicit id is loaded directly, with no check that it is enabled or that the role may see
    // it.
    if (StringUtil.notEmpty(tabTabGroupId))
    {
      return tabTabGroupDAO.loadById(Id.generateId(TabTabGroup.DATA_TYPE, tabTabGroupId));
    }
    for (TabGroup tabGroup : tabGroupDAO.loadEnabledTabGroups())
    {
      // A null restriction flag counts as unrestricted. A restricted group is skipped unless
      // hasRole finds the role among its rows.
      if (Boolean.TRUE.equals(tabGroup.isRestrictToRoles()) && !hasRole(tabGroup.getId(), roleId, isGuest))
      {
        continue;
      }
      // Returns on the first available tab, so a group without available tabs simply passes
      // control to the next group.
      for (Tab tab : tabDAO.loadAllAvailableByTabGroupId(tabGroup.getId()))
      {
        return tabTabGroupDAO.loadByTabIdAndTabGroupId(tabGroup.getId(), tab.getId());
      }
    }
    // Null when no enabled group open to the caller has an available tab.
    return null;
  }

  private boolean hasRole(Id tabGroupId, Id roleId, boolean isGuest)
  {
    // Guests and callers without a role never pass a role restriction, so they only reach
    // unrestricted groups.
    if (isGuest || roleId == null)
    {
      return false;
    }
    for (TabGroupInstRoles role : tabGroupInstRolesDAO.loadByTabGroupId(tabGroupId))
    {
      if (roleId.equals(role.getInstitutionRoleId()))
      {
        return true;
      }
    }
    return false;
  }
}
