/*
 * Manages LMS integration records: it looks them up through the integration loader, creates them
 * with their supporting data source, portal role, domain, tab and modules, edits them, and clears
 * caches. Lookups turn "not found" into null or an empty list, and turn other persistence failures
 * into the unchecked IntegrationException. addIntegration must run its steps in a fixed order,
 * because each step's ids feed the next step and the record is persisted before its modules are
 * built. The shared LmsIntegrationCache holds the "system integrated" flag, and editIntegration
 * clears it after a successful edit. The protected factory methods let a subclass or test swap in
 * its own tab/module manager and remover.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Tab;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.contentsystem.service.ContentSystemServiceFactory;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.integration.provider.ContentSystemProvider;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.service.IntegrationEventListener;
import blackboard.platform.integration.service.IntegrationUtils;
import blackboard.platform.integration.service.LmsIntegrationDbLoader;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.platform.integration.service.LmsIntegrationManagerEx;
import blackboard.platform.integration.service.LmsProviderFactory;
import blackboard.platform.integration.service.LmsTabModuleManager;
import blackboard.platform.integration.service.LmsTabModuleManagerFactory;
import blackboard.platform.integration.service.UserIntegrationManagerEx;
import blackboard.platform.integration.service.UserIntegrationManagerExFactory;
import blackboard.platform.integration.service.UserLmsIntegrationDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.CourseCollection;
import blackboard.platform.security.Domain;
import blackboard.platform.security.DomainCollection;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.ModuleCollection;
import blackboard.platform.security.TabCollection;
import blackboard.platform.security.UserCollection;
import blackboard.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class LmsIntegrationManagerImpl
    implements LmsIntegrationManagerEx
	{
  /**
   * Loads the record, then fills in the data source batch uid and description from the data source
   * manager's map, read under the keys "batchUid" and "description". An unknown id gives null
   * rather than an exception.
   */
  public LmsIntegration getIntegrationById(Id id)
  {
    try
    {
      LmsIntegration integration = LmsIntegrationDbLoader.Default.getInstance().
                                     getIntegrationById(id);
      Map<String, String> dataSourceData = DataSourceManagerFactory.getInstance().getDataSourceData(integration.getDataSourceId());
      integration.setDataSourceBatchUid(dataSourceData.get("batchUid"));
      integration.setDataSourceDescription(dataSourceData.get("description"));
      return integration;
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  /**
   * Unlike getIntegrationById, this does not fill in any data source details on the result.
   */
  public LmsIntegration getIntegrationByGlcId(String glcId)
  {
    try
    {
      return LmsIntegrationDbLoader.Default.getInstance().
               getIntegrationByGlcId(glcId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  /**
   * Returns an empty list when the loader reports the key as not found, so callers can loop over
   * the result without a null check.
   */
  public List<LmsIntegration> getAllIntegrations()
  {
    try
    {
      List<LmsIntegration> allIntegrations = LmsIntegrationDbLoader.Default.getInstance().
                      getAllIntegrations();
      return allIntegrations;
    }
    catch (KeyNotFoundException e)
    {
      return new ArrayList<LmsIntegration>();
    }
    catch (PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  /**
   * Filters in memory through getAllIntegrations. Because the call goes through the overridable
   * method, a subclass that guards getAllIntegrations also guards this filter.
   */
  public List<LmsIntegration> getIntegrationsByConnectorType(String connectorType)
  {
    List<LmsIntegration> result = new ArrayList<LmsIntegration>();
    for (LmsIntegration integration : getAllIntegrations())
      if (integration.getConnectorType().equals(connectorType))
        result.add(integration);

    return result;
  }

  /**
   * The hidden integration is the record stored under the glc id "default".
   */
  public LmsIntegration getHiddenIntegration()
  {
    try
    {
      return LmsIntegrationDbLoader.Default.getInstance().
               getIntegrationByGlcId("default");
    }
    catch (PersistenceException e)
    {
      throw new IntegrationException("Unexpected exception", e);
    }
  }

  /**
   * A null from the cache means the answer is not yet known. The system counts as integrated when
   * there is at least one integration other than a lone hidden one. For example, [hidden] gives
   * false, while [hidden, X] or [X] gives true. Only a true result is written to the cache here,
   * so a false answer is recomputed from the database on the next call unless the cache already
   * has a value.
   */
  public boolean isSystemIntegrated()
    throws PersistenceException
  {
    Boolean isIntegrated = LmsIntegrationCache.getInstance().isSystemIntegrated();
    if (isIntegrated != null)
    {
      return isIntegrated.booleanValue();
    }

    List<LmsIntegration> integrationList = LmsIntegrationDbLoader.Default.getInstance().getAllIntegrations();
    if (null == integrationList || integrationList.isEmpty())
    {
      return false;
    }
    else if (integrationList.size() == 1 && integrationList.get(0).isHiddenIntegration())
    {
      return false;
    }

    LmsIntegrationCache.getInstance().setSystemIntegrated(Boolean.TRUE);

    return true;
  }


  /**
   * Skips the data source lookup and lets the checked persistence exceptions reach the caller.
   */
  public LmsIntegration getIntegrationByIdWithoutDataSourceInfo(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return LmsIntegrationDbLoader.Default.getInstance().getIntegrationById(id);
  }

  public LmsIntegration getIntegrationByTabId(Id tabId)
    throws KeyNotFoundException, PersistenceException
  {
    return LmsIntegrationDbLoader.Default.getInstance().getIntegrationByTabId(tabId);
  }

  /**
   * Builds the integration's supporting objects before saving it. The data source id and role id
   * are stored on the integration, the role and domain are needed to create the tab, and the
   * connector version is copied from the connector's extension. Modules and admin modules are
   * created only after the record is persisted.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
public void addIntegration(LmsIntegration integration)
    throws ValidationException
  {
    LogServiceFactory.getInstance().logDebug("Adding LMSIntegration: " +
      integration);
    try
    {
      LmsTabModuleManager tabModuleManager = getTabModuleManager();

      // The data source is created first so that its id is already on the integration when the
      // record is persisted.
      Id dataSourceId = DataSourceManagerFactory.getInstance().createDataSource(integration.getDataSourceBatchUid(), integration.getDataSourceDescription());
      integration.setDataSourceId(dataSourceId);

      Id roleId = createPortalRole(integration.getRoleName());
      integration.setRoleId(roleId);

      // The same domain is used both for the tab and for the modules created later.
      Domain domain = createDomain(integration);
      Tab tab = tabModuleManager.createTab(integration.getShortName(), roleId, domain);
      integration.setTabId(tab.getId());

      IntegrationExtension integrationExtension = IntegrationUtils.getIntegrationExtensionForConnectorType(integration.getConnectorType());
      integration.setConnectorVersion(integrationExtension.getConnectorVersion());

      Id integrationId = createIntegration(integration);
      tabModuleManager.createModules(integration, domain);
      tabModuleManager.createAdminModules(integration);

      // The content system provider is looked up by the new integration id and may be null. When
      // present, it is told whether the content system is enabled.
      ContentSystemProvider c = LmsProviderFactory.getContentSystemProvider(integrationId);
      if(c != null) c.updateContentSystemAvailability(ContentSystemServiceFactory.getInstance().isContentSystemEnabled());

    }
    catch(ValidationException e)
    {
      // Rethrown as is, so the general catch below does not wrap a validation failure in
      // IntegrationException.
      throw e;
    }
    catch (Exception e)
    {
      // A violation of the "institution_roles_ak1" constraint, which is raised on a duplicate role
      // name, becomes a localized validation warning. Any other failure is logged and wrapped in
      // IntegrationException.
      if (ExceptionUtil.isSqlConstraintViolation(e, "institution_roles_ak1"))
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("portal_admin");
        String message =bundle.getString("portal.admin.edit_lms_integration.error.role.not_unique");

        ValidationException ve = new ValidationException();
        ValidationWarning warning = new ValidationWarning(message);
        ve.addWarning(warning);
        throw ve;
      }
      else
      {
        LogServiceFactory.getInstance().logError("Unexpected exception", e);
        throw new IntegrationException(e);
      }
    }
  }

  /**
   * Reuses the domain whose batch uid equals the institution glc id, or starts a new one. It then
   * overwrites the name and description with the integration's short and long names. Tabs and
   * modules are selected by criteria using a check list, while users and courses are selected by
   * data source.
   */
  private Domain createDomain(LmsIntegration integration)
    throws PersistenceException, ValidationException
  {
    DomainManager domainMgr = DomainManagerFactory.getInstance();
    Domain domain = domainMgr.getDomainByBatchUid(integration.getInstitutionGlcid());
    if(domain == null)
    {
      domain = new Domain();
    }

    domain.setBatchUid(integration.getInstitutionGlcid());
    domain.setName(integration.getShortName());
    domain.setDescription(integration.getLongName());
    TabCollection tabColl = domain.getTabCollection();
    tabColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    tabColl.setCheckList(true);
    ModuleCollection moduleColl = domain.getModuleCollection();
    moduleColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    moduleColl.setCheckList(true);

    UserCollection userColl = domain.getUserCollection();
    userColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    userColl.setCheckDataSource(true);
    CourseCollection courseColl = domain.getCourseCollection();
    courseColl.setIncludeObjects(DomainCollection.Include.ByCriteria);
    courseColl.setCheckDataSource(true);

    domainMgr.saveDomain(domain);

    UserCollection userCollection = domain.getUserCollection();
    // Checks for the batch uid first so that a domain reused by several integrations does not list
    // the same data source twice.
    if (!userCollection.getDataSourceList().contains(integration.getDataSourceBatchUid()))
    {
      userCollection.addDataSource(integration.getDataSourceBatchUid());
    }

    CourseCollection courseCollection = domain.getCourseCollection();
    if (!courseCollection.getDataSourceList().contains(integration.getDataSourceBatchUid()))
      courseCollection.addDataSource(integration.getDataSourceBatchUid());

    return domain;
  }

  /**
   * The role id and the role name are both set to the given name, and the role cannot be removed.
   * The id is read after persisting, and the caller uses it as the integration's role id.
   */
  private Id createPortalRole(String roleName)
    throws ValidationException, PersistenceException
  {
    PortalRole role = new PortalRole();
    role.setRoleID(roleName);
    role.setRoleName(roleName);
    role.setIsRemovable(false);
    PortalRoleDbPersister.Default.getInstance().persist(role);
    return role.getId();
  }

  private Id createIntegration(LmsIntegration integration)
    throws ValidationException, PersistenceException
  {
    LmsIntegrationDbPersister.Default.getInstance().persist(integration);
    return integration.getId();
  }

  /**
   * Hands the work to a remover, passing this manager so the remover works through the same,
   * possibly overridden, methods.
   */
  public void removeIntegration(Id integrationId, RemoveIntegrationUsers usersOption, RemoveIntegrationCourses coursesOption)
  {
    getLmsIntegrationRemover().execute(this, integrationId, usersOption, coursesOption);
  }

  /**
   * Persists the changes, reassigns user data sources if the delegation priority changed, renames
   * the tab, and renames the role when a name is given. Duplicate role names map to a validation
   * warning, as in addIntegration. The cache is flushed only when none of these steps threw.
   */
  public void editIntegration(LmsIntegration integration)
    throws ValidationException
  {
    LogServiceFactory.getInstance().logDebug("Editing LMSIntegration " +
      integration);
    try
    {
      boolean priorityChanged = false;
      // The stored record is read before persisting, because once the new values are saved the old
      // priority can no longer be compared.
      LmsIntegration oldIntegration = getIntegrationByIdWithoutDataSourceInfo(integration.getId());
      if(integration.getDelegationPriority() != oldIntegration.getDelegationPriority())
      {
        priorityChanged = true;
      }

      LmsIntegrationDbPersister.Default.getInstance().persist(integration);

      if(priorityChanged)
      {
        updateUserDataSources(integration);
      }
      LmsTabModuleManager tabModuleManager = getTabModuleManager();
      tabModuleManager.renameTab(integration.getTabId(), integration.getShortName());
      // A null role name leaves the existing portal role untouched.
      if(null != integration.getRoleName())
      {
        editPortalRole(integration.getRoleId(), integration.getRoleName());
      }
    }
    catch (PersistenceException e)
    {
      if (ExceptionUtil.isSqlConstraintViolation(e, "institution_roles_ak1"))
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("portal_admin");
        String message = bundle.getString("portal.admin.edit_lms_integration.error.role.not_unique");

        ValidationException ve = new ValidationException();
        ValidationWarning warning = new ValidationWarning(message);
        ve.addWarning(warning);
        throw ve;
      }
      // Any persistence failure other than the duplicate-role constraint is wrapped in the
      // unchecked IntegrationException.
      throw new IntegrationException(e);
    }
    // Clears the cached integrations and connector caches so that readers see the edited values.
    flushIntegrationCache();
  }

  /**
   * Goes through each user linked to the integration. For a user owned by an integration who is
   * linked to more than one integration, it sets the user's data source to that of the integration
   * the loader ranks highest. For example, a user fed by integrations A and B gets A's or B's data
   * source id, depending on which one getHighestPriorityLmsIntegration returns after the change.
   */
  private void updateUserDataSources(LmsIntegration integration)
    throws PersistenceException, ValidationException
  {
    UserIntegrationManagerEx userIntegrationMgr = UserIntegrationManagerExFactory.getInstance();
    UserLmsIntegrationDbLoader userLmsLoader = UserLmsIntegrationDbLoader.Default.getInstance();
    UserDbLoader userLoader = UserDbLoader.Default.getInstance();
    UserDbPersister userPersister = UserDbPersister.Default.getInstance();
    List<UserLmsIntegration> userLmsList = userLmsLoader.getAllIntegratedUsersByIntegration(integration.getId());
    for(UserLmsIntegration userLmsInt : userLmsList)
    {
      /**
       * If the integration which changed priority is still a feed for this user, we need to update
       * the user's dataSourceId so the user is delegated by the higher or lower priority.
       */
      Id userId = userLmsInt.getUserId();
      if(userIntegrationMgr.isUserOwnedByIntegration(userId))
      {
        List<Id> userInts = userIntegrationMgr.getAllIntegrationIdsByUserId(userId, false);

        // A user linked to a single integration has no other integration to choose from, so the
        // user's data source is left as it is.
        if(userInts.size() > 1)
        {
          User user = userLoader.loadById(userId);
          LmsIntegration lmsInt = userLmsLoader.getHighestPriorityLmsIntegration(userId);
          user.setDataSourceId(lmsInt.getDataSourceId());
          userPersister.persist(user);
        }
      }
    }
  }

  /**
   * Persists only when the name actually differs. Like createPortalRole, it keeps the role id and
   * the role name equal.
   */
  private void editPortalRole(Id roleId, String name)
    throws ValidationException, PersistenceException
  {
    PortalRole role = PortalRoleDbLoader.Default.getInstance().
                        loadById(roleId);
    if(!role.getRoleName().equals(name))
    {

      LogServiceFactory.getInstance().logDebug("Renaming PortalRole " +
        role + " to " + name);
      role.setRoleID(name);
      role.setRoleName(name);
      PortalRoleDbPersister.Default.getInstance().persist(role);
    }
  }

  /**
   * A failure to clear the integration cache aborts the method before any connector is touched. A
   * failure in one connector is logged and skipped, so the remaining connectors are still flushed.
   */
  public void flushIntegrationCache()
  {
    try
    {
      LmsIntegrationCache.getInstance().flushAllIntegrations();
    }
    catch (Exception e)
    {
      throw new IntegrationException("Error flushing integrations", e);
    }

    Collection<IntegrationExtension> connectorList = IntegrationUtils.getIntegrationConnectors();
    for(IntegrationExtension connector : connectorList)
    {
      try
      {
        connector.flushConnectorCache();
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError("Unexpected exception while flushing cache", e);
      }
    }
  }

  /**
   * Listeners are whatever extensions are registered under the integration event listener
   * extension point.
   */
  public Collection<IntegrationEventListener> getEventListeners()
  {
    return ExtensionRegistryFactory.getInstance().
                    getExtensions("blackboard.platform.integration.integrationEventListener");
  }

  /**
   * Protected so that a subclass can supply a different tab/module manager for addIntegration and
   * editIntegration.
   */
  protected LmsTabModuleManager getTabModuleManager()
  {
    return LmsTabModuleManagerFactory.getInstance();
  }

  /**
   * A new remover is created for each removal call. It is protected so that a subclass can
   * substitute its own.
   */
  protected LmsIntegrationRemover getLmsIntegrationRemover()
  {
    return new LmsIntegrationRemover();
  }

}
