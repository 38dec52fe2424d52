/*
 * Serves tab operations for navigation by handing most reads, writes, deletes and reordering to
 * the shared TabDAO, with a few rules added on top. It filters the tabs a user may see, resolves a
 * tab-to-tab-group link row before loading tabs, and applies role restrictions only when the group
 * asks for them. It also maps tab type names to navigation handles and writes a module tab's
 * default layout through the portal layout loaders and persisters.
 */
package blackboard.platform.navigation.tab.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.NavigationItemControl;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.navigation.impl.TabDAO;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.ModuleTabDefaultLayoutBean;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutDbPersister;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyDbPersister;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implementation of {@link TabManager}
 */
public class TabManagerImpl implements TabManager
{
  /**
   * Logger
   */
  LogService logger = LogServiceFactory.getInstance();
  
  /**
   * TabDAO
   */
  TabDAO tabDAO = TabDAO.get();
  
  /**
   * TabTabGroupDAO
   */
  TabTabGroupDAO tabTabGroupDAO = TabTabGroupDAO.get();
  
  /**
  * TabGroupDAO
  */
  TabGroupDAO tabGroupDAO = TabGroupDAO.get();
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#createTab(blackboard.data.navigation.Tab)
   */
  @Override
  public void createTab(Tab t) throws PersistenceRuntimeException
  {
    tabDAO.persist(t);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#updateTab(blackboard.data.navigation.Tab)
   */
  @Override
  public void updateTab(Tab t) throws PersistenceRuntimeException
  {
    // The tab is written first; if this persist throws, no tab group is touched.
    tabDAO.persist(t);
    
    // keep the label of the tab's first tab group in sync with the tab
    if(! LicenseManagerFactory.getInstance().isLicensed("enterprise.portal") )   // NOTE only in Non-EP sites 
    {
      // Any failure below is rethrown as a plain RuntimeException that carries only the message
      // text, including a tab with no tab group link, where get(0) throws
      // IndexOutOfBoundsException.
      try
      {
        List<TabTabGroup> tabTabGroups = TabTabGroupDAO.get().loadByTabId(t.getId());
        
        TabGroupDAO tgDAO = TabGroupDAO.get();
        
        // Only the first link row returned is used, so a tab linked to several groups renames just
        // that one group.
        TabGroup tabGroup = tgDAO.loadById(tabTabGroups.get(0).getTabGroupId());
  
        tabGroup.setLabel(t.getLabel());
        tgDAO.persist(tabGroup);
      
      } catch (Exception e)
      {
        throw new RuntimeException("Can't update tab group for tab: " + t.getLabel() + " error: " + e.getMessage());
      }
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#deleteById(blackboard.persist.Id)
   */
  @Override
  public void deleteById(Id id) throws PersistenceRuntimeException
  {
    tabDAO.deleteById(id);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#deleteByNavigationItemHandle(java.lang.String)
   */
  @Override
  public void deleteByNavigationItemHandle(String navigationItemHandle)
      throws PersistenceRuntimeException
  {
    tabDAO.deleteByNavigationItemHandle(navigationItemHandle);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAll()
   */
  @Override
  public List<Tab> loadAll() throws PersistenceRuntimeException
  {
    return tabDAO.loadAll();
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAllForUser(blackboard.persist.Id)
   */
  @Override
  public List<Tab> loadAllForUser(Id userId)
  {
    return tabDAO.loadAllForUser(userId);
  }
  
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAvailableTabsForUser(blackboard.persist.Id)
   */
  @Override
  public List<Tab> loadAvailableTabsForUser(Id userId)
  {
    return tabDAO.loadAvailableTabsForUser(userId);
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#getAvailableTabs(java.util.List)
   */
  @Override
  public List<Tab> getAvailableTabs(List<Tab> tabsList) throws PersistenceRuntimeException, KeyNotFoundException, PersistenceException
  {
    // Builds a new list in input order and leaves the given list as it is.
    List<Tab> availableTabs = new ArrayList<Tab>();
    
    // Example: for a disabled tab, an application tab whose item the user cannot reach and an
    // enabled course tab with no handle, the result holds only the course tab. A tab of another
    // type is kept without any access check, even when it has a handle.
    for (Tab singleTab : tabsList)
    {
      //skip disabled tabs
      if( !singleTab.getIsEnabled())
      {
        continue;
      }
      
      // application and admin tabs with a navigation item are only available if the user has access to that item
      if((singleTab.getType().equals(Tab.Type.APPLICATION)||singleTab.isAdminTab())
             && StringUtil.notEmpty(singleTab.getNavigationItemHandle()))
      {    
        NavigationItemControl nic = 
          NavigationItemControl.createInstance(singleTab.getNavigationItemHandle());
  
        if( !nic.userHasAccess())
        {
          continue;
        }
      }
      availableTabs.add(singleTab);
    }
    return availableTabs;   
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadByTabTabGroupId(blackboard.persist.Id)
   */
  @Override
  public Tab loadByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // The tab is then loaded by the tab id stored on that link row.
    TabTabGroup tabtabGrp = tabTabGroupDAO.loadById(tabTabGroupId);
    return tabDAO.loadById(tabtabGrp.getTabId());
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAllByTabTabGroupId(blackboard.persist.Id)
   */
  @Override
  public List<Tab> loadAllByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    TabTabGroup tabtabGrp = tabTabGroupDAO.loadById(tabTabGroupId);
    // Uses the link row's tab group id, so every tab in that group is returned, not just the tab
    // the row points at.
    return tabDAO.loadAllByTabGroupId(tabtabGrp.getTabGroupId());
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAllAvailableByTabTabGroupId(blackboard.persist.Id)
   */
  @Override
  public List<Tab> loadAllAvailableByTabTabGroupId(Id tabTabGroupId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    TabTabGroup tabtabGrp = tabTabGroupDAO.loadById(tabTabGroupId);
    // Same link lookup as above, but it goes through the DAO's available-tabs query for that
    // group.
    return tabDAO.loadAllAvailableByTabGroupId(tabtabGrp.getTabGroupId());
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAllAvailableByTabGroupId(blackboard.persist.Id)
   */
  @Override
  public List<Tab> loadAllAvailableByTabGroupId(Id tabGroupId) throws PersistenceRuntimeException
  {
    return tabDAO.loadAllAvailableByTabGroupId(tabGroupId);
  }  
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadAllAvailableByTabGroupIdAndRoleId(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public List<Tab> loadAllAvailableByTabGroupIdAndRoleId(Id tabGroupId, Id roleId) throws KeyNotFoundException, PersistenceRuntimeException
  {
    // The group is loaded only to read its role restriction flag.
    TabGroup tabGrp = tabGroupDAO.loadById(tabGroupId);
    // When the group is not restricted to roles, roleId is ignored and every available tab in the
    // group is returned.
    if (tabGrp.isRestrictToRoles()) {
        return tabDAO.loadAllAvailableByTabGroupIdAndRoleId(tabGroupId, roleId);    
    } else {
        return tabDAO.loadAllAvailableByTabGroupId(tabGroupId);
    }
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#getTabTabGroupIdStr(blackboard.persist.Id, blackboard.persist.Id)
   */
  @Override
  public String getTabTabGroupIdStr(Id tabGroupId, Id tabId) throws PersistenceRuntimeException, PersistenceException
  {
    TabTabGroup tabtabGrp = null;   
    
    // A null or UNSET_ID group id means no group was chosen, so the tab's first link row is used
    // instead.
    if(tabGroupId != null && !tabGroupId.equals(Id.UNSET_ID))
    {
      tabtabGrp = tabTabGroupDAO.loadByTabIdAndTabGroupId(tabGroupId, tabId);
    } else {
      List<TabTabGroup> tabGrpLst = tabTabGroupDAO.loadByTabId(tabId);
      
      // A tab with no link rows yields null rather than an exception.
      if(tabGrpLst.size() <= 0)
      {
        return null;
      } else 
      {
        tabtabGrp = tabGrpLst.get(0);   
      }
    }
    
    // Returns the link row's own id in external string form, not the tab id or the group id.
    return tabtabGrp.getId().getExternalString();
  }
  
  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadById(blackboard.persist.Id)
   */
  @Override
  public Tab loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    return tabDAO.loadById(id);
  }
  
  @Override
  public List<Tab> loadByCourseIdAndScope( Id courseId, Tab.Scope scope ) throws PersistenceRuntimeException {
    return tabDAO.loadByCourseIdAndScope( courseId, scope );
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadByNavigationItem(java.lang.String)
   */
  @Override
  public Tab loadByNavigationItem(String handle) throws KeyNotFoundException, PersistenceException
  {
    return tabDAO.loadByNavigationItem(handle);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#loadByTabType(java.lang.String)
   */
  @Override
  public Tab loadByTabType(String tabType) throws KeyNotFoundException, PersistenceException
  {
    Tab tab = null;
    
    // Null, empty or unrecognised type names fall through and return null. Matching ignores case,
    // so "Courses" and "COURSES" both load the tab for handle lf_courses.
    if (tabType != null && tabType.length() > 0)
    {  
      if (tabType.equalsIgnoreCase("courses"))
      {
        tab = loadByNavigationItem("lf_courses");
      }
      else if (tabType.equalsIgnoreCase("community"))
      {
        tab = loadByNavigationItem("lf_community");
      }
      else if (tabType.equalsIgnoreCase("services"))
      {
        tab = loadByNavigationItem("lf_services");
      }  
      else if (tabType.equalsIgnoreCase("admin"))
      {
        tab = loadByNavigationItem("lf_enter_admin");
      }
    }         
    return tab;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.navigation.tab.TabManager#repositionTab(blackboard.persist.Id, int)
   */
  @Override
  public void repositionTab(Id tabId, int newPos) throws KeyNotFoundException, PersistenceException
  {
    tabDAO.repositionTab(tabId, newPos);
  }

  @Override
  public List<Tab> loadAllByScope(Tab.Scope scope) throws PersistenceRuntimeException
  {
    return tabDAO.loadAllByScope(scope);
  }

  /**
   * A locked module tab cannot be disabled by users; its availability is the tab's enabled flag.
   */
  @Override
  public void updateModuleTab(Tab tab, boolean lockAvailable, boolean available, int position)
      throws PersistenceRuntimeException, KeyNotFoundException, PersistenceException, ValidationException
  {
    // Example: lockAvailable true and available true give an enabled tab whose allowDisable is
    // false, so users cannot switch it off.
    tab.setIsEnabled(available);
    tab.setAllowDisable(!lockAvailable);
    tabDAO.persist(tab);
    // Repositioning runs after the persist and finds the stored tab by its id; if the persist
    // throws, the position is left unchanged.
    tabDAO.repositionTab(tab.getId(), position);
  }

  /**
   * Stores the default layout of a module tab: the header, footer and pinned (column top) modules
   * on the tab's layout family, and the column widths and UI style on its default layout.
   */
  @Override
  public void updateDefaultLayout(ModuleTabDefaultLayoutBean bean) throws KeyNotFoundException,
      PersistenceException, ValidationException
  {
    LayoutFamily family = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(bean.getTabId());
    // A null or empty header or footer module id clears that slot by storing UNSET_ID through
    // toModuleId.
    family.setHeaderModuleId(toModuleId(bean.getHeaderModule()));
    family.setFooterModuleId(toModuleId(bean.getFooterModule()));
    if (bean.getPinnedModules() != null)
    {
      // Each entry maps a column index (the key) to the module pinned at the top of that column; a
      // null map leaves the current pins unchanged.
      for (Map.Entry<Integer, Id> pinned : bean.getPinnedModules().entrySet())
      {
        family.setColumnTopModuleId(pinned.getValue(), pinned.getKey().intValue());
      }
    }
    // The family and the layout are two separate writes; the layout is loaded and written only if
    // the family write did not throw.
    LayoutFamilyDbPersister.Default.getInstance().persist(family);

    Layout layout = LayoutDbLoader.Default.getInstance().loadDefaultByTabId(bean.getTabId());
    // A blank percentage string keeps the layout's current value. A non-numeric one such as "50%"
    // makes Integer.parseInt throw NumberFormatException before the layout is persisted.
    if (StringUtil.notEmpty(bean.getColumnOnePercent()))
    {
      layout.setContentColumn1(Integer.parseInt(bean.getColumnOnePercent()));
    }
    if (StringUtil.notEmpty(bean.getColumnTwoPercent()))
    {
      layout.setContentColumn2(Integer.parseInt(bean.getColumnTwoPercent()));
    }
    if (StringUtil.notEmpty(bean.getColumnThreePercent()))
    {
      layout.setContentColumn3(Integer.parseInt(bean.getColumnThreePercent()));
    }
    if (StringUtil.notEmpty(bean.getUiStyle()))
    {
      layout.setUIStyle(bean.getUiStyle());
    }
    LayoutDbPersister.Default.getInstance().persist(layout);
  }

  private Id toModuleId(String moduleId) throws PersistenceException
  {
    // A non-empty string becomes a Module Id through Id.generateId, while null or "" becomes
    // UNSET_ID.
    return StringUtil.notEmpty(moduleId) ? Id.generateId(Module.DATA_TYPE, moduleId) : Id.UNSET_ID;
  }
}
