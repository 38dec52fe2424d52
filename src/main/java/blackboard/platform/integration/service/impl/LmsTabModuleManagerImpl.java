/*
 * Creates and maintains the portal pieces for an LMS integration: a modules tab in its own
 * role-restricted tab group, and portal modules built from the portlet types the integration's
 * provider reports. createTab persists the tab, then a group labelled after it, then the optional
 * role link and the tab link, and then registers the tab with the domain. createModules and
 * createAdminModules turn ModuleTemplates into persisted modules, link each to the role's module
 * group and the integration, and append each to a ModuleLayoutOrder that is saved once at the end.
 * updateModules compares the current modules with fresh templates by module type ext ref, creates
 * what is missing and deletes what is stale.
 */
package blackboard.platform.integration.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.data.navigation.TabGroup;
import blackboard.data.navigation.TabGroupInstRoles;
import blackboard.data.navigation.TabTabGroup;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.impl.TabGroupDAO;
import blackboard.persist.navigation.impl.TabGroupInstRolesDAO;
import blackboard.persist.navigation.impl.TabTabGroupDAO;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbLoader;
import blackboard.platform.integration.service.ModuleLmsIntegrationDbPersister;
import blackboard.platform.navigation.tab.TabManager;
import blackboard.platform.navigation.tab.TabManagerFactory;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.ModuleCollection;
import blackboard.portal.data.Layout;
import blackboard.portal.data.LayoutFamily;
import blackboard.portal.data.LayoutFamilyRequiredModule;
import blackboard.portal.data.Module;
import blackboard.portal.data.ModuleGroup;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.data.ModuleLayoutOrder;
import blackboard.portal.data.ModuleModuleGroup;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.LayoutFamilyDbLoader;
import blackboard.portal.persist.LayoutFamilyRequiredModuleDbPersister;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.ModuleDbPersister;
import blackboard.portal.persist.ModuleGroupDbLoader;
import blackboard.portal.persist.ModuleLayoutOrderDbPersister;
import blackboard.portal.persist.ModuleModuleGroupDbPersister;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LmsTabModuleManagerImpl
  implements LmsTabModuleManager
{
  /**
   * Module type ext refs; buildModuleTemplate writes the same strings as literals, so the two must
   * be kept in step.
   */
  private static final String LMS_COURSE_LIST_EXT_REF = "portal/integrationcourselist";
  private static final String LMS_ANNOUNCEMENTS_EXT_REF = "portal/integrationannouncements";

  private static final String LMS_CALENDAR_WEEK_EXT_REF = "portal/integrationcalendarweek";

  private static final String LMS_MY_GRADES_EXT_REF = "portal/integrationmygrades";

  private static final String LMS_ADMIN_EXT_REF = "portal/integrationadmin";

  private static final String LMS_EXTERNAL_LINKS_EXT_REF = "portal/integrationexternallinks";

  /**
   * Ext ref stamped on every tab made by createIntegrationTab.
   */
  public static final String LMS_TAB_EXT_REF = "integration";

  /**
   * Order matters: the tab must exist before its persistent label can name the group, and the
   * group must be persisted before the role and tab links, since both use its id. A null roleId
   * leaves the group with no role row even though it is restricted to roles; a null domain skips
   * registration.
   */
  @Override
  public Tab createTab(String name, Id roleId, Domain domain)
    throws PersistenceException, ValidationException
  {
    Tab tab = createIntegrationTab(name);
    TabGroup tabGroup = createIntegrationTabGroup(tab.getPersistentLabel());

    if (null != roleId)
      associateRoleWithTabGroup(roleId, tabGroup);

    associateTabWithTabGroup(tabGroup, tab);

    if (null != domain) {
      domain.getTabCollection().addTab(tab.getId());
    }

    return tab;
  }

  /**
   * Builds a modules-type tab that cannot be deleted or disabled, marked with LMS_TAB_EXT_REF, and
   * creates it through the TabManager.
   */
  private Tab createIntegrationTab(String name)
  {
    TabManager tabMgr = TabManagerFactory.getInstance();

    Tab tab = new Tab();
    tab.setLabel(name);
    tab.setIsEnabled(true);
    tab.setType(Tab.Type.MODULES);
    tab.setAllowDelete(false);
    tab.setAllowDisable(false);
    tab.setExtRef(LmsTabModuleManagerImpl.LMS_TAB_EXT_REF);

    tabMgr.createTab(tab);

    return tab;
  }

  /**
   * The group accepts system tabs but not personal ones, and is restricted to roles, so the
   * TabGroupInstRoles row from associateRoleWithTabGroup is what ties it to a role.
   */
  private TabGroup createIntegrationTabGroup(String name)
  {
    TabGroupDAO tgdao = TabGroupDAO.get();
    TabGroup tabGroup = new TabGroup();
    tabGroup.setAllowAddPersonalTab(false);
    tabGroup.setAllowAddSystemTab(true);
    tabGroup.setEnabled(true);
    tabGroup.setLabel(name);
    tabGroup.setRestrictToRoles(true);

    tgdao.persist(tabGroup);

    return tabGroup;
  }

  private void associateRoleWithTabGroup(Id roleId, TabGroup tabGroup)
  {
    TabGroupInstRolesDAO tgirdao = new TabGroupInstRolesDAO();
    TabGroupInstRoles tabGrpInstRoles = new TabGroupInstRoles();
    tabGrpInstRoles.setTabGroupId(tabGroup.getId());
    tabGrpInstRoles.setInstitutionRoleId(roleId);

    tgirdao.persist(tabGrpInstRoles);
  }

  private void associateTabWithTabGroup(TabGroup tabGroup, Tab tab)
  {
    TabTabGroupDAO ttgdao = new TabTabGroupDAO();
    TabTabGroup ttg = new TabTabGroup();
    // Position 0 because the integration tab is the only tab createTab links to this freshly made
    // group.
    ttg.setPosition(0);
    ttg.setTabGroupId(tabGroup.getId());
    ttg.setTabId(tab.getId());

    ttgdao.persist(ttg);
  }

  @Override
  public void deleteTab(Id tabId)
  {
    deleteIntegrationTab(tabId);
  }

  /**
   * The TabTabGroup links are deleted before the tab, so no link row is left pointing at a deleted
   * tab.
   */
  private void deleteIntegrationTab(Id tabId)
  {
    TabManager tabMgr = TabManagerFactory.getInstance();

    TabTabGroupDAO ttgdao = new TabTabGroupDAO();
    List<TabTabGroup> tabTabGroups = ttgdao.loadByTabId(tabId);
    for (TabTabGroup tabTabGroup : tabTabGroups) {
      ttgdao.deleteById(tabTabGroup.getId());
    }

    tabMgr.deleteById(tabId);
  }

  /**
   * User modules go on the integration's own tab, so integration.getTabId() must name a tab that
   * has a layout family and a default layout.
   */
  @Override
  public List<Module> createModules(LmsIntegration integration, Domain domain)
    throws ValidationException, PersistenceException
  {
    List<ModuleTemplate> moduleTemplates = getIntegrationUserModules(integration);

    return createUserModules(integration, moduleTemplates, domain);
  }

  /**
   * Shared by first-time creation and by updateModules; only these user modules are added to the
   * domain's module collection, and only when a domain is given.
   */
  private List<Module> createUserModules(LmsIntegration integration, Collection<ModuleTemplate> moduleTemplates, Domain domain)
    throws PersistenceException, ValidationException
  {
    List<Module> modules = createModules(integration, moduleTemplates, false, integration.getTabId());
    if (null != domain) {
      ModuleCollection moduleColl = domain.getModuleCollection();
      for (Module module : modules) {
        moduleColl.addModule(module.getId());
      }
    }
    return modules;
  }

  @Override
  public void createAdminModules(LmsIntegration integration)
    throws ValidationException, PersistenceException
  {
    List<ModuleTemplate> moduleTemplates = getIntegrationAdminModules(integration);
    createAdminModules(integration, moduleTemplates);
  }

  /**
   * Admin modules go on the tab found by the "lf_enter_admin" navigation item and are never added
   * to a domain's module collection.
   */
  private List<Module> createAdminModules(LmsIntegration integration, Collection<ModuleTemplate> moduleTemplates)
    throws PersistenceException, ValidationException
  {
    Tab tab = TabManagerFactory.getInstance().loadByNavigationItem("lf_enter_admin");

    return createModules(integration, moduleTemplates, true, tab.getId());
  }

  /**
   * Each module is persisted before setupModule because every link row needs its id; the order is
   * saved only once, after the loop. Example: default columns [A], [B], [] with CourseList (column
   * 1) and Announcements (column 2) templates give [A], [B, courselist], [announcements].
   */
  private List<Module> createModules(LmsIntegration integration, Collection<ModuleTemplate> moduleTemplates, boolean isAdmin, Id tabId)
    throws PersistenceException, ValidationException
  {
    LayoutFamily layoutFamily = LayoutFamilyDbLoader.Default.getInstance().loadByTabId(tabId);
    Layout defaultLayout = LayoutDbLoader.Default.getInstance().heavyLoadDefaultByTabId(tabId);
    ModuleLayoutOrder mlo = new ModuleLayoutOrder();
    mlo.setLayoutId(defaultLayout.getId());

    // For the admin tab and the integration's own tab alike, the new order is seeded with every
    // module already on the default layout's first three columns. Persisting the order afterwards
    // would otherwise keep only the new modules. The layout must have at least three columns, or
    // cols.get(i) throws.
    List<List<ModuleLayout>> cols = defaultLayout.getColumns();
    for (int i = 0; i < 3; i++) {
      List<ModuleLayout> mlCol = cols.get(i);
      List<Id> mloCol = mlo.getColumn(i);
      for (ModuleLayout ml : mlCol) {
        mloCol.add(ml.getModuleId());
      }
    }

    ModuleDbPersister modulePersister = ModuleDbPersister.Default.getInstance();

    List<Module> moduleList = new ArrayList<Module>();
    for (ModuleTemplate moduleTemplate : moduleTemplates)
    {
      // The integration's role id is used for both user and admin modules.
      Module module = createModule(integration.getId(), moduleTemplate.moduleTypeExtRef, isAdmin);
      modulePersister.persist(module);

      setupModule(module, layoutFamily, mlo, integration.getId(), integration.getRoleId(), moduleTemplate.columnIndex, moduleTemplate.required, true);

      moduleList.add(module);
    }

    persistLayoutColumns(mlo);

    return moduleList;
  }

  /**
   * Title and description are keys built from the ext ref. For example,
   * "portal/integrationmygrades" gives the title
   * "portal/integrationmygrades.title|integration_id=" followed by the integration's external id
   * string, and the description "portal/integrationmygrades.description".
   */
  private Module createModule(Id integrationId, String moduleTypeExtRef, boolean isAdminModule)
  {
    String title = moduleTypeExtRef + ".title" + "|integration_id=" + integrationId.getExternalString();

    String description = moduleTypeExtRef + ".description";

    Module module = new Module();
    module.setTitle(title);
    module.setDescription(new FormattedText(description, FormattedText.Type.HTML));
    module.setModuleTypeExtRef(moduleTypeExtRef);
    module.setEnabledInd(true);
    module.setDeletableInd(false);
    module.setAllowPersonalization(true);

    // Admin modules are marked not manageable while user modules are marked manageable (a new
    // Module is not). getCurrentModules relies on this flag to tell the two kinds apart.
    if (isAdminModule) {
      // Admin modules also cannot be added by users or detached.
      module.setUserAddableInd(false);

      module.setAdminInd(false);
      module.setDetachableInd(false);
      module.setManageableInd(false);
    } else {
      module.setUserAddableInd(true);
      module.setManageableInd(true);
    }
    return module;
  }

  /**
   * The order here is: role link, then an in-memory column append, then the optional layout family
   * requirement, then the integration link. The integration link is the row getCurrentModules and
   * deleteModules later use to find the module.
   */
  private void setupModule(Module module, LayoutFamily layoutFamily, ModuleLayoutOrder mlo, Id integrationId, Id roleId, int column, boolean isRequired, boolean addToTab)
    throws ValidationException, PersistenceException
  {
    associateRoleToModule(roleId, module.getId());

    if (addToTab)
    {
      // Only changes the in-memory order; nothing reaches the database until the caller runs
      // persistLayoutColumns. Template columns run from 0 to 2, the three columns seeded from the
      // layout.
      addModuleToLayoutColumn(mlo, module.getId(), column);
    }

    if (isRequired)
    {
      makeModuleRequiredForLayoutFamily(module.getId(), layoutFamily.getId());
    }

    associateModuleToIntegration(module.getId(), integrationId);
  }

  private void associateRoleToModule(Id roleId, Id moduleId)
    throws ValidationException, PersistenceException
  {
    // The module group is looked up by the integration's role id, so that role must already have a
    // module group.
    ModuleGroup moduleGroup = ModuleGroupDbLoader.Default.getInstance().loadByPortalRoleId(roleId);

    ModuleModuleGroup moduleModuleGroup = new ModuleModuleGroup();
    moduleModuleGroup.setModuleGroupId(moduleGroup.getId());
    moduleModuleGroup.setModuleId(moduleId);

    ModuleModuleGroupDbPersister.Default.getInstance().persist(moduleModuleGroup);
  }

  private void addModuleToLayoutColumn(ModuleLayoutOrder mlo, Id moduleId, int column)
  {
    List<Id> ids = mlo.getColumn(column);
    ids.add(moduleId);
  }

  private void persistLayoutColumns(ModuleLayoutOrder mlo)
    throws ValidationException, PersistenceException
  {
    ModuleLayoutOrderDbPersister.Default.getInstance().persist(mlo);
  }

  /**
   * The family is the one loaded for the tab the module is placed on.
   */
  private void makeModuleRequiredForLayoutFamily(Id moduleId, Id layoutFamilyId)
    throws ValidationException, PersistenceException
  {
    LayoutFamilyRequiredModule lfrm = new LayoutFamilyRequiredModule();
    lfrm.setLayoutFamilyId(layoutFamilyId);
    lfrm.setModuleId(moduleId);

    LayoutFamilyRequiredModuleDbPersister.Default.getInstance().persist(lfrm);
  }

  private void associateModuleToIntegration(Id moduleId, Id integrationId)
    throws ValidationException, PersistenceException
  {
    ModuleLmsIntegration moduleLmsIntegration = new ModuleLmsIntegration();
    moduleLmsIntegration.setModuleId(moduleId);
    moduleLmsIntegration.setLmsIntegrationId(integrationId);

    ModuleLmsIntegrationDbPersister.Default.getInstance().persist(moduleLmsIntegration);
  }

  /**
   * The domain is found by using the integration's institution GLCID as its batch uid. The user
   * pass runs before the admin pass, and calculateCollections is called last, after both passes
   * have added or deleted modules. The domain is passed down but only the user pass uses it.
   */
  @Override
  public void updateModules(LmsIntegration integration)
    throws PersistenceException, ValidationException
  {
    DomainManager domainMgr = DomainManagerFactory.getInstance();

    Domain domain = domainMgr.getDomainByBatchUid(integration.getInstitutionGlcid());

    updateUserModules(integration, domain);
    updateAdminModules(integration, domain);
    domain.calculateCollections();
  }

  private void updateUserModules(LmsIntegration integration, Domain domain)
    throws PersistenceException, ValidationException
  {
    List<Module> oldModules = getCurrentUserModules(integration);
    List<ModuleTemplate> newModules = getIntegrationUserModules(integration);
    updateModules(integration, oldModules, newModules, false, domain);
  }

  private void updateAdminModules(LmsIntegration integration, Domain domain)
    throws PersistenceException, ValidationException
  {
    List<Module> oldModules = getCurrentAdminModules(integration);
    List<ModuleTemplate> newModules = getIntegrationAdminModules(integration);
    updateModules(integration, oldModules, newModules, true, domain);
  }

  /**
   * Additions come before removals and go through the same path as first-time creation, so new
   * modules are appended to an order seeded from the current layout. A module whose type appears
   * in both lists is left as it is, even if its template's column or required flag differs.
   */
  private void updateModules(LmsIntegration integration, List<Module> oldModules, List<ModuleTemplate> newModules, boolean isAdmin, Domain domain)
    throws PersistenceException, ValidationException, KeyNotFoundException
  {
    Set<ModuleTemplate> modulesToAdd = getModulesToAdd(oldModules, newModules);
    Set<Module> modulesToRemove = getModulesToRemove(oldModules, newModules);

    if (!modulesToAdd.isEmpty()) {
      if (isAdmin)
        createAdminModules(integration, modulesToAdd);
      else {
        createUserModules(integration, modulesToAdd, domain);
      }
    }
    ModuleDbPersister modulePersister = ModuleDbPersister.Default.getInstance();

    for (Module oldModule : modulesToRemove)
      modulePersister.deleteById(oldModule.getId());
  }

  /**
   * Templates are matched by ext ref and removed by identity, which works because the map holds
   * the same instances as the set. Example: templates for X and Y, with an existing module of type
   * X, give {Y}. An old module with no matching template yields null, and remove(null) changes
   * nothing. If two templates share an ext ref, only the later one can be matched.
   */
  private Set<ModuleTemplate> getModulesToAdd(List<Module> oldModules, List<ModuleTemplate> newModules)
  {
    Map<String, ModuleTemplate> newModulesByExtRef = new HashMap<String, ModuleTemplate>();
    for (ModuleTemplate newModule : newModules) {
      newModulesByExtRef.put(newModule.moduleTypeExtRef, newModule);
    }

    Set<ModuleTemplate> modulesToAdd = new HashSet<ModuleTemplate>(newModules);
    for (Module oldModule : oldModules) {
      modulesToAdd.remove(newModulesByExtRef.get(oldModule.getModuleTypeExtRef()));
    }
    return modulesToAdd;
  }

  /**
   * This mirrors getModulesToAdd: an old module whose type has no template stays in the set and is
   * deleted. If two old modules share a type, the map keeps the later one, so only that one can be
   * spared.
   */
  private Set<Module> getModulesToRemove(List<Module> oldModules, List<ModuleTemplate> newModules)
  {
    Map<String, Module> oldModulesByExtRef = new HashMap<String, Module>();
    for (Module oldModule : oldModules) {
      oldModulesByExtRef.put(oldModule.getModuleTypeExtRef(), oldModule);
    }

    Set<Module> modulesToRemove = new HashSet<Module>(oldModules);
    for (ModuleTemplate newModule : newModules) {
      modulesToRemove.remove(oldModulesByExtRef.get(newModule.moduleTypeExtRef));
    }
    return modulesToRemove;
  }

  /**
   * One template for each supported portlet type that buildModuleTemplate maps; unmapped types
   * return null and are dropped. MySettings is included here too, so it yields both a user module
   * and an admin module.
   */
  private List<ModuleTemplate> getIntegrationUserModules(LmsIntegration integration)
  {
    List<ModuleTemplate> moduleTemplates = new ArrayList<ModuleTemplate>();

    List<PortletProvider.PortletType> portlets = getIntegrationPortletTypes(integration.getId());
    for (PortletProvider.PortletType currentPortlet : portlets) {
      ModuleTemplate moduleTemplate = buildModuleTemplate(currentPortlet);
      if (null != moduleTemplate) {
        moduleTemplates.add(moduleTemplate);
      }
    }

    return moduleTemplates;
  }

  /**
   * Only MySettings produces an admin module, required and in column 0. buildModuleTemplate
   * returns a new instance on every call, so overriding the flags here does not touch the user
   * template.
   */
  private List<ModuleTemplate> getIntegrationAdminModules(LmsIntegration integration)
  {
    List<ModuleTemplate> moduleTemplates = new ArrayList<ModuleTemplate>();

    List<PortletProvider.PortletType> portlets = getIntegrationPortletTypes(integration.getId());
    for (PortletProvider.PortletType currentPortlet : portlets)
      switch (currentPortlet)
      {
      case MySettings:
        ModuleTemplate moduleTemplate = buildModuleTemplate(currentPortlet);
        moduleTemplate.columnIndex = 0; moduleTemplate.required = true;
        moduleTemplates.add(moduleTemplate);
        break;
      }
    return moduleTemplates;
  }

  /**
   * The provider is asked again on each call, so the user and admin lists each make their own
   * query.
   */
  private List<PortletProvider.PortletType> getIntegrationPortletTypes(Id integrationId)
  {
    PortletProvider portletProvider = LmsProviderFactory.getPortletProvider(integrationId);
    List<PortletProvider.PortletType> portlets = portletProvider.getSupportedPortletTypes();
    return portlets;
  }

  /**
   * Of these templates only CourseList is required. Portlet types not listed here return null.
   */
  private ModuleTemplate buildModuleTemplate(PortletProvider.PortletType currentPortlet) {
    switch (currentPortlet)
    {
    case MySettings:
      return new ModuleTemplate("portal/integrationadmin", 0, false);
    case CourseList:
      return new ModuleTemplate("portal/integrationcourselist", 1, true);
    case Announcements:
      return new ModuleTemplate("portal/integrationannouncements", 2, false);
    case Calendar:
      return new ModuleTemplate("portal/integrationcalendarweek", 1, false);
    case Grades:
      return new ModuleTemplate("portal/integrationmygrades", 2, false);
    case ExternalLinks:
      return new ModuleTemplate("portal/integrationexternallinks", 2, false);
    }

    return null;
  }

  private List<Module> getCurrentUserModules(LmsIntegration integration)
    throws PersistenceException
  {
    // true selects the modules createModule marked manageable, which are the user modules.
    return getCurrentModules(integration, true);
  }

  private List<Module> getCurrentAdminModules(LmsIntegration integration)
    throws PersistenceException
  {
    return getCurrentModules(integration, false);
  }

  // user and admin modules are told apart by their manageable flag
  private List<Module> getCurrentModules(LmsIntegration integration, boolean expectedManageableInd)
    throws PersistenceException
  {
    List<Module> modules = new ArrayList<Module>();
    // Every module linked to the integration is loaded by id, one at a time, and then filtered by
    // the flag.
    List<ModuleLmsIntegration> lmsModules = ModuleLmsIntegrationDbLoader.Default.getInstance().getModuleLmsIntegrationsByIntegrationId(integration.getId());
    ModuleDbLoader moduleDbLoader = ModuleDbLoader.Default.getInstance();
    for (ModuleLmsIntegration lmsModule : lmsModules) {
      Module module = moduleDbLoader.loadById(lmsModule.getModuleId());
      if (module.getManageableInd() == expectedManageableInd) {
        modules.add(module);
      }
    }

    return modules;
  }

  /**
   * No manageable filter is applied, so both user and admin modules of the integration are
   * deleted.
   */
  @Override
  public void deleteModules(Id integrationId)
    throws PersistenceException
  {
    List<ModuleLmsIntegration> moduleIntegrationList = ModuleLmsIntegrationDbLoader.Default.
      getInstance().getModuleLmsIntegrationsByIntegrationId(integrationId);

    ModuleDbPersister moduleDbPersister = ModuleDbPersister.Default.
      getInstance();

    for (ModuleLmsIntegration moduleLmsIntegration : moduleIntegrationList)
      moduleDbPersister.deleteById(moduleLmsIntegration.getModuleId());
  }

  @Override
  public void renameTab(Id tabId, String name)
    throws PersistenceException
  {
    TabManager tabMgr = TabManagerFactory.getInstance();
    Tab tab = tabMgr.loadById(tabId);

    // The comparison is exact, so the tab is updated only when the name really changes. The tab
    // group's label, taken from the tab's persistent label, is not touched.
    if (!tab.getLabel().equals(name)) {
      tab.setLabel(name);
      tabMgr.updateTab(tab);
    }
  }

  /**
   * A mutable holder with identity equality; getModulesToAdd relies on that identity when it
   * removes templates from its HashSet.
   */
  private static class ModuleTemplate
  {
    public String moduleTypeExtRef;
    public int columnIndex;
    public boolean required;

    public ModuleTemplate(String moduleTypeExtRef, int columnIndex, boolean required)
    {
      this.moduleTypeExtRef = moduleTypeExtRef;
      this.columnIndex = columnIndex;
      this.required = required;
    }
  }
}
