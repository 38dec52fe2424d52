/*
 * Builds a TabViewClass describing one portal tab for the logged-in user. The public methods fix a
 * set of flags and call two private load overloads, which resolve the tab, record the tab and
 * tab-group ids on the request Context, and can collect sibling tabs into system and personal
 * TabBeans. For tabs of type MODULES, the code then picks a layout, adds or removes the login
 * module, and builds a portal request context; it can also load the modules for each column plus
 * the header, footer and column-top modules. Guests are filtered by a PDE role found through the
 * host's branding; other users are filtered by explicit portal roles or by their own layout and
 * roles.
 */
package blackboard.portal.view.service.impl;

import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabTabGroup;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.persist.user.observer.ObserverManagerFactory;
import blackboard.platform.branding.BrandingException;
import blackboard.platform.branding.common.Branding;
import blackboard.platform.branding.service.BrandingManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.navigation.tab.TabGroupManager;
import blackboard.platform.navigation.tab.TabGroupManagerFactory;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.security.authentication.BbSecurityException;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleAdmin;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleType;
import blackboard.portal.data.PortalBranding;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.ModuleAdminDbLoader;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleTypeDbLoader;
import blackboard.portal.persist.PortalBrandingDbLoader;
import blackboard.portal.persist.PortalViewerDbLoader;
import blackboard.portal.servlet.PortalConfig;
import blackboard.portal.servlet.PortalException;
import blackboard.portal.servlet.PortalRequestContext;
import blackboard.portal.servlet.TabPortalRequestContext;
import blackboard.portal.view.TabBean;
import blackboard.portal.view.TabViewClass;
import blackboard.portal.view.service.TabViewClassManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds no fields; each call reads the current user and tab-group id from the Context returned by
 * ContextManagerFactory, and writes tab ids back onto it.
 */
public class TabViewClassManagerImpl implements TabViewClassManager
{

  /**
   * includeAll, available and loadDefaultLayout are all false, so only the given tab is set (no
   * sibling beans) and the user's own layout is looked up.
   */
  @Override
  public TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean loadModules) throws PortalException
  {
    return load(serverName, tabTabGroupId, tab, false, false, false, loadModules,null);
  }

  @Override
  public TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean loadModules, List<PortalRole> roles) throws PortalException
  {
    return load(serverName, tabTabGroupId, tab, false, false, false, loadModules, roles);
  }

  /**
   * Always loads modules; the tab is resolved from tabId first, then tabType.
   */
  @Override
  public TabViewClass loadTab(String serverName, Id tabTabGroupId, String tabType, Id tabId) throws PortalException
  {
    return load(serverName, tabTabGroupId, tabType, tabId, false, false, false, true);
  }

  /**
   * Same as the overload above, but loadDefaultLayout lets the caller skip the personal layout and
   * use a default one.
   */
  @Override
  public TabViewClass loadTab(String serverName, Id tabTabGroupId, String tabType, Id tabId, boolean loadDefaultLayout) throws PortalException
  {
    return load(serverName, tabTabGroupId, tabType, tabId, false, false, loadDefaultLayout, true);
  }

  /**
   * With includeAll and available both true, siblings come from loadAllAvailableByTabTabGroupId
   * and both bean lists are stored on the result.
   */
  @Override
  public TabViewClass loadAllAvailable(String serverName, Id tabTabGroupId, Tab tab) throws PortalException
  {
    return load(serverName, tabTabGroupId, tab, true, true, false, true, null);
  }

  /**
   * includeAll is true but available is false, so siblings come from loadAllByTabTabGroupId.
   */
  @Override
  public TabViewClass loadAll(String serverName, Id tabTabGroupId, String tabType, Id tabId) throws PortalException
  {
    return load(serverName, tabTabGroupId, tabType, tabId, true, false, false, true);
  }

  /**
   * A non-null tabId wins over tabType. If both are absent, tab stays null and setTabSiblings
   * picks the first system or personal tab, even when includeAll is false.
   */
  private TabViewClass load(String serverName, Id tabTabGroupId, String tabType, Id tabId, boolean includeAll, boolean available, boolean loadDefaultLayout, boolean loadModules) throws PortalException
  { 
    Tab tab = null;
    try
    {
      TabManager tabManager = TabManagerFactory.getInstance();
      if (tabId != null)
      {
        tab = tabManager.loadById(tabId);
      }
      else if (tabType != null && tabType.length() > 0)
      {
        tab = tabManager.loadByTabType(tabType);
      }
    }
    catch (Exception e)
    {
      // Any failure while looking up the tab, runtime exceptions included, is wrapped in a
      // PortalException.
      throw new PortalException("Error loading tab.", e);
    }

    return load(serverName, tabTabGroupId, tab, includeAll, available, loadDefaultLayout, loadModules, null);
  }
  
  /**
   * Steps run in this order: check the user, find the guest PDE role, check for delegated admin,
   * set the tab and its siblings, then set integration, layout and modules. Each later step reads
   * what viewClass already holds.
   */
  private TabViewClass load(String serverName, Id tabTabGroupId, Tab tab, boolean includeAll, boolean available, boolean loadDefaultLayout, boolean loadModules, List<PortalRole> portalRoles) throws PortalException
  {
    TabViewClass viewClass = new TabViewClass();
    
    try
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      Id userId = ctx.getUserId();
      
      // With no user id set, this PortalException wraps a BbSecurityException; the PortalException
      // catch below rethrows it unchanged.
      if(userId == null || !userId.isSet())
      {
        throw new PortalException("No user is currently logged in.",new BbSecurityException());
      }
      
      User user = ctx.getUser();
      viewClass.setUser(user);

      // Guests can never customize. This flag limits TabBean customizability and is passed into
      // the portal request context.
      boolean canCustomize = !user.isGuest();
      // Always false here; setLayout sets its own copy to true when it falls back to a default
      // layout that holds the login module.
      boolean removeLoginModule = false;

      boolean isGuestUser = false;
      PortalRole pdeRole = null;
      // The PDE role is looked up only for guests and may still be null if no branded role is
      // found.
      if (user.isGuest()) {
        isGuestUser = true;
        pdeRole = getPortalRole(serverName, user);
      }

      boolean isDelegatedAdmin = getIsDelegatedAdmin(user.getId());
      setTabAndSiblings(tabTabGroupId, tab, viewClass, includeAll, available, ctx, canCustomize);

      if (viewClass.getTab() != null)
      {
        // From here on, the tab-group id given by the caller is replaced by the one the Context
        // returns.
        tabTabGroupId = ctx.getTabTabGroupId();
        setIntegration(viewClass.getTab(), user, viewClass, null);

        // Only MODULES tabs get a layout and modules; other tab types return with just the tab and
        // integration flags set.
        if (viewClass.getTab().getType().equals(Tab.Type.MODULES))
        {
          setLayout(tabTabGroupId, viewClass.getTab(), userId, isGuestUser, pdeRole, canCustomize, removeLoginModule, viewClass, loadDefaultLayout, isDelegatedAdmin, portalRoles);
          // setModules reads viewClass.getLayout(), so it depends on setLayout having run first.
          if(loadModules)
          {
            setModules(viewClass.getLayout(), viewClass,user, isGuestUser, pdeRole, portalRoles);
          }
        }
      }
    }      
    catch (PortalException pe)
    {
      // Rethrown as is, so PortalExceptions are not wrapped a second time by the generic catch
      // below.
      throw pe;
    }
    catch (Exception e)
    {
      throw new PortalException("An exception occurred while getting the tab information", e);
    }
    
    return viewClass;
  }


  
  /**
   * Follows branding for the host and user, then the PortalBranding with that same id, then its
   * PDE role id, then the PortalRole. It returns null wherever a step yields nothing. A
   * BrandingException or a missing role is logged at debug level and swallowed; other
   * PersistenceExceptions propagate.
   */
  private PortalRole getPortalRole(String serverName, User user) throws PersistenceException
  {
    Id userId = user.getId();
    Branding currentBrand = null;
    PortalBranding pb = null;
    Id roleId = null;
    PortalRole pdeRole = null;
    try
    {
      currentBrand = BrandingManager.Factory.getInstance().getBrandingByHostNameAndUser(serverName, userId);

      if (currentBrand.getId() != null && currentBrand.getId().isSet())
      {
        pb = PortalBrandingDbLoader.Default.getInstance().loadById(currentBrand.getId());
      }

      if (pb != null)
      {
        roleId = pb.getPDERoleId();
      }

      if (roleId != null) {
        try {
          pdeRole = PortalRoleDbLoader.Default.getInstance().loadById(roleId);
        } catch (KeyNotFoundException e) {
          LogServiceFactory.getInstance().logDebug("Error loading branded PDE role " + roleId, e);
        }
      }
    } catch (BrandingException e) {
      LogServiceFactory.getInstance().logDebug("Error loading PDE brand for host " + serverName, e);
    }
    return pdeRole;
  }

  /**
   * True only when the portal is dynamic and the user has at least one ModuleAdmin record; in any
   * other case false, with no query made.
   */
  private boolean getIsDelegatedAdmin(Id userId) throws KeyNotFoundException, PersistenceException
  {
    boolean isDelegatedAdmin = false;
    List<ModuleAdmin> adminModules;
    if (PortalConfig.isDynamicPortal())
    {
      adminModules = ModuleAdminDbLoader.Default.getInstance().loadByUserId(userId);
      if (adminModules.size() > 0)
      {
        isDelegatedAdmin = true;
      }
    }
    return isDelegatedAdmin;
  }
  
  /**
   * A specific tab without includeAll is set directly, with no siblings loaded. The
   * tab_tab_group_id attribute may be null if neither the Context nor the tab's groups supply one.
   */
  private void setTabAndSiblings(Id tabTabGroupId, Tab tab,TabViewClass tabViewClass, boolean includeAll, boolean available, Context ctx, boolean canCustomize) throws Exception
  {
    if (!includeAll && tab != null)
    {
      ctx.setAttribute("tab_id", tab.getId());
      
      if (tabTabGroupId == null)
      {
        tabTabGroupId = getTabTabGroupId(tab, ctx);
      }
      ctx.setAttribute("tab_tab_group_id", tabTabGroupId);
      tabViewClass.setTab(tab);
    }
    else
    {
      // since we need to be more careful and set up context correctly,
      // delegate to another method
      setTabSiblings(tabTabGroupId, tabViewClass, tab, includeAll, available, ctx, canCustomize);
    }
    
  }

  /**
   * Gets the tab_tab_group_id to use: the one from the context, otherwise the
   * first one associated with the tab.
   */
  private Id getTabTabGroupId(Tab tab, Context ctx)
  {
    Id tabTabGroupId = null;
    
    // if there is no tabTabGroup in the context, load one
    // associated with the tab
    tabTabGroupId = ctx.getTabTabGroupId();
    // A group is looked up from the tab only when the Context has none and a tab exists; otherwise
    // the Context value (possibly null) is returned.
    if (tabTabGroupId == null && tab != null)
    {
      List<TabTabGroup> lst = TabTabGroupDAO.get().loadByTabId(tab.getId());
      if (null != lst && !lst.isEmpty())
      {
        // When the tab belongs to several tab groups, the first entry of the DAO's list is used.
        tabTabGroupId = lst.get(0).getId();
      }
    }

    return tabTabGroupId;
  }
  
  /**
   * Get all the siblings for this tab's tab group including the current tab.
   * 
   * @param tabTabGroupId
   *          The tab tab group id for the current tab. Can be null.
   * @param tab
   *          The currently selected tab.
   * @throws Exception
   */
  private void setTabSiblings(Id tabTabGroupId, TabViewClass tabViewClass, Tab tab, boolean includeAll, boolean available, Context ctx, boolean canCustomize) throws Exception
  {
    List<TabBean> personalTabs = new ArrayList<TabBean>();
    List<TabBean> systemTabs = new ArrayList<TabBean>();
    
    if (tabTabGroupId == null)
    {
      tabTabGroupId = getTabTabGroupId(tab, ctx);
    }
    
    // Nothing to load without a tab group or a tab.
    if (tabTabGroupId == null && tab == null)
      return;
    
    List<Tab> siblingTabsList = null;
    TabManager tabManager = TabManagerFactory.getInstance();

    if (tabTabGroupId != null)
    {
      // available selects the group's available tabs rather than all its tabs; getAvailableTabs
      // below then filters the list again.
      if (available)
      {
        siblingTabsList = tabManager.loadAllAvailableByTabTabGroupId(tabTabGroupId);
      }
      else
      {
        siblingTabsList = tabManager.loadAllByTabTabGroupId(tabTabGroupId);
      }
    }
    else
    {
      // we are out there loading a tab without a tabTabGroupId
      siblingTabsList = new ArrayList<Tab>();
      // With no group, the single requested tab is the only "sibling", so the bean loop still runs
      // once for it.
      siblingTabsList.add(tab);
    }

    if (siblingTabsList != null)
    {
      // we have a valid list of tabs
      TabGroupManager tabGrpMgr = TabGroupManagerFactory.getInstance();
      TabGroup tabGrp = null;

      // load this for sub tabs if needed
      if (tabTabGroupId != null)
      {
        // The TabGroup is needed only to build the tab_tab_group_id part of each bean's URL.
        tabGrp = tabGrpMgr.loadByTabTabGroupId(tabTabGroupId);
      }

      List<Tab> availableSiblingTabsList = tabManager.getAvailableTabs(siblingTabsList);
      
      for (Tab singleTab : availableSiblingTabsList)
      {
        TabBean tb = new TabBean(singleTab);

        if (tabGrp != null)
        {
          String tabTabGrpId = tabManager.getTabTabGroupIdStr(tabGrp.getId(), singleTab.getId());
          // For example, a tab in a known group gets a URL of the form tabAction?tabId=<external
          // id>&tab_tab_group_id=<group link id>; without a group only tabId is added.
          tb.setUrl("/webapps/portal/execute/tabs/tabAction?tabId=" + singleTab.getId().getExternalString() + "&tab_tab_group_id=" + tabTabGrpId);
        }
        else
        {
          tb.setUrl("/webapps/portal/execute/tabs/tabAction?tabId=" + singleTab.getId().getExternalString());
        }

        tb.setTabTitle(singleTab.getLabel());
        if (tab != null)
        {
          // A bean is marked active only when it matches the requested tab; when no tab was
          // requested, none is marked here.
          tb.setIsActive(tab.getId().equals(singleTab.getId()));
        }
        // Passing a null viewClass makes setIntegration write the flags onto this bean instead.
        setIntegration(singleTab, ctx.getUser(), null, tb);
        if(singleTab.getType().equals(Tab.Type.MODULES)) {
          try {
            LayoutFamily lytFm = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(singleTab.getId());
            if(lytFm != null) {
              // A bean is customizable only when its layout family allows it and the user is not a
              // guest; with no family the bean keeps its default.
              tb.setCustomizable(lytFm.getCustomizableInd() && canCustomize);
            }
          }
          catch (KeyNotFoundException e) {
            LogServiceFactory.getInstance().logError("Error getting the Layout family for " + singleTab.getLabel(), e);
            // Rethrown, so one missing layout family aborts the whole load; the caller wraps it as
            // a PortalException.
            throw e;
          }
        }

        // Tabs whose scope is neither PERSONAL nor SYSTEM fall through the switch and are not
        // added to either list.
        switch(singleTab.getScope())
        {
          case PERSONAL:
            personalTabs.add(tb);
            break;
          case SYSTEM:
            systemTabs.add(tb);
            break;
        }            
      }
    }

    // System tabs win: for example, system [A, B] and personal [C] make A the active tab and the
    // tab that is set on the view.
    if (tab == null)
    {
      // set the first active tab to render.
      // system tabs in priority over personal tabs.
      TabBean tb = null;
      if (systemTabs.size() > 0)
      {
        tb = systemTabs.get(0);
      }
      else if (personalTabs.size() > 0)
      {
        tb = personalTabs.get(0);
      }
      if (tb != null)
      {
        tb.setIsActive(true);
        tab = tb.getTab();
        tb.setTabTitle(tab.getLabel());
      }
    }
    // Without includeAll the lists are discarded; this method then serves only to choose and
    // record the tab.
    if(includeAll)
    {
      tabViewClass.setSystemTabBeans(systemTabs);
      tabViewClass.setPersonalTabBeans(personalTabs);
    }
    // Context attributes are written only when a tab was resolved; otherwise the view is left
    // without a tab.
    if (null != tab)
    { 
      ctx.setAttribute("tab_id", tab.getId());
      ctx.setAttribute("tab_tab_group_id", tabTabGroupId);
      tabViewClass.setTab(tab);
    }
  }

  /**
   * Writes to viewClass when it is non-null, otherwise to tabBean. A tab whose ext ref is
   * "integration" shows the integration box, and it shows an error when the user has no
   * integrations.
   */
  private void setIntegration(Tab tab, User user, TabViewClass viewClass, TabBean tabBean) throws Exception{
    // check to see if need to show integration box
    boolean hasIntegration = false;
    boolean hasIntegrationError = false;

    if (tab != null && tab.getExtRef() != null && tab.getExtRef().equals("integration"))
    {
      hasIntegration = true;
      hasIntegrationError = !UserIntegrationManagerFactory.getInstance().doesUserHaveIntegrations(user.getId());  
    }
    if(viewClass != null) {
      viewClass.setIsHasIntegration(hasIntegration);
      viewClass.setIsHasIntegrationError(hasIntegrationError);
    }
    else {
      tabBean.setHasIntegration(hasIntegration);
      tabBean.setHasIntegrationError(hasIntegrationError);
    }
  }

  private void setModules(Layout layout, TabViewClass viewClass, User user, boolean isGuestUser,
                                      PortalRole pdeRole, List<PortalRole> portalRoles) throws PersistenceException {
    List<List<ModuleLayout>> columns = layout.getColumns();
    Id layoutFamilyId = layout.getLayoutFamilyId();
    LayoutFamily layoutFamily = null;
    if(layoutFamilyId != null) {
      layoutFamily = LayoutFamilyDbLoader.Default.getInstance().loadById(layoutFamilyId);
    }    
    //Remove columns when the number of columns stored in DB is mismatched.
    int actualNumColumns = null == layoutFamily ? LayoutFamily.Type.DEFAULT.getIntValue() : layoutFamily.getLayoutFamilyType().getIntValue();
    int numColumnsInDbObject = columns.size();
  
    // Extra stored columns are dropped from the end. For example, 4 stored columns with a 3-column
    // family type removes index 3 and leaves 3.
    if( numColumnsInDbObject > actualNumColumns){
        for(; numColumnsInDbObject > actualNumColumns; numColumnsInDbObject--){
          columns.remove(numColumnsInDbObject-1);
        }  
    }
    
    ModuleDbLoader moduleDbLoader = ModuleDbLoader.Default.getInstance();
    ModuleTypeDbLoader moduleTypeDbLoader = ModuleTypeDbLoader.Default.getInstance();
    
    // Header, footer and column-top modules are loaded only when the layout family was found.
    if(null != layoutFamily)
    {
      Id headerModuleId = layoutFamily.getHeaderModuleId();
      if(Id.isValid(headerModuleId))
      {
        try
        {
          // A KeyNotFoundException from the module or its type is logged at debug level and the
          // header is left as far as it got.
          viewClass.setHeaderModule(loadModuleIfViewable(moduleDbLoader, headerModuleId, user, isGuestUser, pdeRole, portalRoles));
          viewClass.setHeaderModuleType(moduleTypeDbLoader.loadByExtRef(viewClass.getHeaderModule().getModuleTypeExtRef()));
        }
        catch(KeyNotFoundException e)
        {
          LogServiceFactory.getInstance().logDebug(new StringBuilder("Failed to load header module of tab ").append(viewClass.getTab().getId().toExternalString()).toString(), e);
        }
      }
      Id footerModuleId = layoutFamily.getFooterModuleId();
      if(Id.isValid(footerModuleId))
      {
        try
        {
          viewClass.setFooterModule(loadModuleIfViewable(moduleDbLoader, footerModuleId, user, isGuestUser, pdeRole, portalRoles));
          viewClass.setFooterModuleType(moduleTypeDbLoader.loadByExtRef(viewClass.getFooterModule().getModuleTypeExtRef()));
        }
        catch(KeyNotFoundException e)
        {
          LogServiceFactory.getInstance().logDebug(new StringBuilder("Failed to load footer module of tab ").append(viewClass.getTab().getId().toExternalString()).toString(), e);
        }
      }
      // There are always three top-module slots; the family's column numbers are 1-based, hence
      // i+1. A slot stays null when its id is invalid or loading fails, and that failure is logged
      // at error level.
      Module[] topModules                     = new Module[3];
      ModuleType[] topModuleTypes             = new ModuleType[3];
      for(int i = 0; i < topModules.length; i++)
      {
        Id topModuleId = layoutFamily.getColumnTopModuleId(i+1);
        if(Id.isValid(topModuleId))
        {
          try
          {
            topModules[i] = loadModuleIfViewable(moduleDbLoader, topModuleId, user, isGuestUser, pdeRole, portalRoles);
            topModuleTypes[i] = moduleTypeDbLoader.loadByExtRef(topModules[i].getModuleTypeExtRef());
          }
          catch(KeyNotFoundException e)
          {
            LogServiceFactory.getInstance().logError(new StringBuilder("Failed to load column ").append(i+1).append(" top module of tab ").append(viewClass.getTab().getId().toExternalString()).toString(), e);
          }
        }
      }
      viewClass.setColumnTopModules(topModules);
      viewClass.setColumnTopModuleTypes(topModuleTypes);
    }
    
    List<List<Module>> moduleColumns        = new ArrayList<List<Module>>();
    List<List<ModuleType>> moduleTypeColumns = new ArrayList<List<ModuleType>>();
    // Column modules load through heavyLoadById with no role filtering. The module and type lists
    // are parallel: entry j of column c in one matches entry j of column c in the other.
    for(List<ModuleLayout> column : columns)
    {
      List<Module> moduleHColumns          = new ArrayList<Module> ();
      List<ModuleType> moduleTypeHColumns  = new ArrayList<ModuleType> ();
      for(ModuleLayout moduleLayout : column)
      {
          Module module         = moduleDbLoader.heavyLoadById(moduleLayout.getModuleId());
          ModuleType moduleType = moduleTypeDbLoader.loadByExtRef(module.getModuleTypeExtRef());
          
          moduleHColumns.add(module);
          moduleTypeHColumns.add(moduleType);
      }
      moduleColumns.add(moduleHColumns);
      moduleTypeColumns.add(moduleTypeHColumns);
    }
    
    // These are the trimmed columns, with any login-module changes made by setLayout.
    viewClass.setLayoutColumns(columns);
    viewClass.setColumnsModule(moduleColumns);
    viewClass.setColumnsModuleType(moduleTypeColumns);
  }
  
  /**
   * Chooses the filter in order: the guest's PDE role if present, then explicit portal roles, then
   * the user's own access.
   */
  private Module loadModuleIfViewable(ModuleDbLoader moduleDbLoader,Id moduleId, User user, boolean isGuestUser,
      PortalRole pdeRole, List<PortalRole> portalRoles) throws KeyNotFoundException, PersistenceException {
    if (isGuestUser && pdeRole != null) {
      return moduleDbLoader.heavyLoadByIdAndPortalRoles(moduleId, Arrays.asList(pdeRole));
    } else if (portalRoles != null) {
      return moduleDbLoader.heavyLoadByIdAndPortalRoles(moduleId, portalRoles);
    } else {
      return moduleDbLoader.heavyLoadByIdAndUser(moduleId, user.getId());
    }
  }

  /**
   * Must run after setLayout has stored the layout and family on viewClass, which it reads. When
   * removeLoginModule is set, the context is rebuilt with the login layout being removed and told
   * to remove login. Otherwise it gets the layout to add, which may be null.
   */
  private void setPortalRequestContext(Id tabTabGroupId, Id userId, boolean canCustomize,
                                              boolean removeLoginModule, TabViewClass viewClass,
                                              ModuleLayout loginModuleLayout, ModuleLayout loginLayout,
                                              boolean isDelegatedAdmin) throws KeyNotFoundException, PersistenceException {
    PortalViewer pv = PortalViewerDbLoader.Default.getInstance().loadByUserId(userId);
    List<PortalRole> userPortalRoles = PortalRoleDbLoader.Default.getInstance().loadAllByUserId(userId);

    PortalRequestContext prc = new TabPortalRequestContext(viewClass.getLayout(), viewClass.getLayoutFamily(), pv, canCustomize, viewClass.getTab(), tabTabGroupId, userPortalRoles, loginModuleLayout);
    if (removeLoginModule) {
      prc = new TabPortalRequestContext(viewClass.getLayout(), viewClass.getLayoutFamily(), pv, canCustomize, viewClass.getTab(), tabTabGroupId, userPortalRoles, loginLayout);
      prc.setRemoveLogin(true);
    }
    prc.setAreaName(viewClass.getTab().getLabel());
    viewClass.setIsCustomizable(prc.getCustomizableInd());
    viewClass.setIsDelegatedAdmin(isDelegatedAdmin);
    viewClass.setPortalRequestContext(prc);
  }

  /**
   * Column numbers index the columns list directly. The list changes in place; setLayout ignores
   * the return value and relies on those changes through the layout.
   */
  private List<List<ModuleLayout>> processLoginModule(boolean isGuestUser, boolean removeLoginModule,
                                                             Layout layout, ModuleLayout loginModuleLayout) {
    List<List<ModuleLayout>> columns = layout.getColumns();

    // Add Login Module at the desired position
    if (isGuestUser && loginModuleLayout != null) {
      int loginModuleColumnNumber = loginModuleLayout.getColumnNumber();
      int loginModulePosition = loginModuleLayout.getPosition();
      boolean foundLoginModule = false;
      // For guests, the module is added only if no entry in its column has the same ModuleLayout
      // id, so it is never duplicated.
      List<ModuleLayout> column = columns.get(loginModuleColumnNumber);
      for (ModuleLayout module : column) {
        // Check if this is actually the login module
        if (module.getId().equals(loginModuleLayout.getId())) {
          foundLoginModule = true;
          break;
        }
      }
      if (!foundLoginModule) {
        // For a column of size 2, position 5 appends at index 2, while position 1 inserts before
        // the current second entry.
        if (loginModulePosition > column.size()) {
          column.add(loginModuleLayout);
        } else {
          column.add(loginModulePosition, loginModuleLayout);
        }
      }
    }

    // Remove Login Module if present
    if (!isGuestUser && removeLoginModule && loginModuleLayout != null) {
      int loginModuleColumnNumber = loginModuleLayout.getColumnNumber();
      int loginModulePosition = loginModuleLayout.getPosition();
      List<ModuleLayout> column = columns.get(loginModuleColumnNumber);
      // Check if there is a ModuleLayout object at the expected position
      if (loginModulePosition < column.size()) {
        // Use the module Ids to ensure that the correct module is being removed
        if (column.get(loginModulePosition).getId().equals(loginModuleLayout.getId())) {
          column.remove(loginModulePosition);
        }
      }
    }
    return columns;
  }

  /**
   * With loadDefaultLayout, a default layout is chosen by explicit roles, by tab for SYSTEM scope,
   * or else by the user's roles. Otherwise the choice is a guest's PDE layout, then explicit
   * roles, then an observer's view of the observee's course layout, then the user's own layout. If
   * any of these is not found, the default for the user's roles is used and its login module is
   * marked for removal.
   */
  private void setLayout(Id tabTabGroupId, Tab tab, Id userId, boolean isGuestUser, PortalRole pdeRole,
                         boolean canCustomize, boolean removeLoginModule, TabViewClass viewClass,
                         boolean loadDefaultLayout, boolean isDelegatedAdmin, List<PortalRole> portalRoles)
          throws KeyNotFoundException, PersistenceException {
    ModuleLayout loginModuleLayoutToAdd = null;
    ModuleLayout loginModuleLayoutToRemove = null;
    Layout layout = null;
    
    if(loadDefaultLayout)
    {
      if (portalRoles == null) {
        if(tab.getScope() == Tab.Scope.SYSTEM)
        {
          layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabId(tab.getId());
        }
        else 
        {
          layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tab.getId(), userId);
        }
      } else {
        layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRoles(tab.getId(), portalRoles);
      }
    }
    else
    {
      try 
      {
        // Load the personal layout, if it exists.
        Context ctx = ContextManagerFactory.getInstance().getContext();
        User user = ctx.getUser();
        if (isGuestUser && pdeRole != null) {
          layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRole(tab.getId(), pdeRole);
          loginModuleLayoutToAdd = getLoginLayout(layout);
        } else if (portalRoles != null){
          layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndPortalRoles(tab.getId(), portalRoles);
        } else if (Tab.Scope.COURSE.equals(tab.getScope()) && ObserverUtil.isObserver(user))
        {
          Id courseUserId = user.getId();
          // Observers see the observee's personal course layout when there is one; otherwise the
          // default for the observer's roles is used.
          User observee = ObserverManagerFactory.getInstance().getCurrentObservee(user);       
          if (null != observee)
            courseUserId = observee.getId();
          
          try
          {
            layout = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(courseUserId, tab.getId());
          }
          catch(KeyNotFoundException knfe)
          {
            layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tab.getId(), userId);
          }
        }
        else 
        {
          layout = LayoutDbLoader.Default.getInstance().heavyLoadByUserIdAndTabId(userId, tab.getId());
        }
      } catch (KeyNotFoundException e) 
      {
        layout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabIdAndUserRoles(tab.getId(), userId);
        // Finding the login module in this fallback layout turns on removal just below.
        loginModuleLayoutToRemove = getLoginLayout(layout);
      }
    }
    if (loginModuleLayoutToRemove != null)
    {
      removeLoginModule = true;
    }

    // Passes the login layout that matches the action: the one to remove, or the one to add for a
    // guest.
    processLoginModule(isGuestUser, removeLoginModule, layout,
            removeLoginModule ? loginModuleLayoutToRemove : loginModuleLayoutToAdd);

    // The family is loaded by tab id here, separately from the layout's own family id that
    // setModules uses.
    LayoutFamily lytFm = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tab.getId());
    viewClass.setLayoutFamily(lytFm);

    // The layout and family must be set before setPortalRequestContext, which reads both from
    // viewClass.
    viewClass.setLayout(layout);
    setPortalRequestContext(tabTabGroupId, userId, canCustomize, removeLoginModule, viewClass,
            loginModuleLayoutToAdd, loginModuleLayoutToRemove, isDelegatedAdmin);
  }

  /**
   * Uses the first module of the login type and returns where this layout places that module.
   */
  private ModuleLayout getLoginLayout(Layout layout) throws KeyNotFoundException, PersistenceException {
    List<Module> list = ModuleDbLoader.Default.getInstance().heavyLoadByModuleType("bb/login");
    Module loginModule = list.get(0);
    return layout.findModuleLayoutFromModuleId(loginModule.getId());
  }
}
