package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.PortfolioToolsUtil;
import blackboard.data.navigation.CourseContentHandler;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.CourseToolSettings;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationApplicationSetting;
import blackboard.data.navigation.ToolSettings;
import blackboard.data.navigation.ToolSettingsException;
import blackboard.data.navigation.ToolSettingsUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.navigation.CourseContentHandlersDbLoader;
import blackboard.persist.navigation.CourseContentHandlersDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbLoader;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.CourseNavigationItemDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.navigation.ToolSettingsManager;
import blackboard.platform.LicenseComponent;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.institutionalhierarchy.ContextualizedNodeAffiliate;
import blackboard.platform.institutionalhierarchy.NodeAffiliateContext;
import blackboard.platform.institutionalhierarchy.service.InstitutionalHierarchyException;
import blackboard.platform.institutionalhierarchy.service.NodeAffiliateManager;
import blackboard.platform.institutionalhierarchy.service.NodeManagerExFactory;
import blackboard.platform.institutionalhierarchy.service.NodeManagerFactory;
import blackboard.platform.institutionalhierarchy.service.impl.AssociatedObjectType;
import blackboard.platform.plugin.ContentHandler;
import blackboard.platform.plugin.ContentHandlerDbLoader;
import blackboard.platform.plugin.ContentHandlerDbPersister;
import blackboard.platform.plugin.ContentHandlerSetting;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.platform.plugin.impl.ContentHandlerSettingNodeAffiliateModule;
import blackboard.platform.proxytool.ProxyToolManagerFactory;
import blackboard.platform.proxytool.ProxyToolUtil;
import blackboard.platform.proxytool.dao.ProxyTool;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;
import blackboard.util.filter.ItemFilterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ToolSettingsManagerImpl implements ToolSettingsManager
{

  /**
   * Both affiliate managers are static. The first constructor call creates them, and every later
   * instance shares them.
   */
  private static NodeAffiliateManager<NavigationApplicationSetting> _appAffiliateManager = null;
  private static NodeAffiliateManager<ContentHandlerSetting> _chAffiliateManager = null;

  /**
   * The managers are built lazily here rather than in a static initializer. A second construction
   * leaves already-created managers in place.
   */
  public ToolSettingsManagerImpl()
  {
    if (null == _appAffiliateManager)
    {
      _appAffiliateManager = (NodeAffiliateManager<NavigationApplicationSetting>) NodeManagerExFactory.getAffiliateManager(new NavigationApplicationSettingsNodeAffiliateModule());
    }
    if (null == _chAffiliateManager)
    {
      _chAffiliateManager = (NodeAffiliateManager<ContentHandlerSetting>) NodeManagerExFactory.getAffiliateManager(new ContentHandlerSettingNodeAffiliateModule());
    }
  }

  /**
   * Loads all system level tool settings for all types including all system tools and content handlers
   * @param excludeUnmodifiable <br>true = exclude unmodifiable tools (Admin)</br>
   *                            <br>false = include unmodifiable tools </br>
   * @return a map containing settings as values keyed on the setting type
   */
  @Override
  public Map<ToolSettings.Type, List<ToolSettings>> loadAllToolSettings(boolean excludeUnmodifiable) throws PersistenceException
  {
    Map<ToolSettings.Type, List<ToolSettings>> result = new HashMap<ToolSettings.Type, List<ToolSettings>>();
    for (ToolSettings.Type type : ToolSettings.Type.values())
    {
      result.put(type, loadAllToolSettings(type, excludeUnmodifiable));
    }
    return result;
  }

  /**
   * Loads all tool settings for the specified type from all applicable system tools/content handlers.
   * For content handlers only top-level settings are returned.
   * @param type type of sytem tools to load
   * @param excludeUnmodifiable <br>true = exclude unmodifiable tools (Admin)</br>
   *                            <br>false = include unmodifiable tools </br>
   * @return a list of top-level tool settings
   */
  @Override
  public List<ToolSettings> loadAllToolSettings(ToolSettings.Type type, boolean excludeUnmodifiable) throws PersistenceException
  {
    if (null == type) throw new IllegalArgumentException("Type must be specified");

    if (ToolSettings.Type.ContentHandler == type)
    {
      return loadAllContentHandlerSettings(excludeUnmodifiable, null);
    }
    else
    {
      // loadAllSystemLevelToolSettings can return the immutable Collections.emptyList(). Copying
      // gives callers a list they can modify.
      return new ArrayList<ToolSettings>(loadAllSystemLevelToolSettings(type, excludeUnmodifiable));
    }
  }

  /**
   * Loads tool setting for single tool for a given type.
   * @param type type of system tools to load; for ContentHandler types, content handler handle should be specified
   * @param identifier application name for System/Course/Organization tools, content handler handle for ContentHandler type
   * @return settings for the tool
   */
  @Override
  public ToolSettings loadToolSettings(ToolSettings.Type type, String identifier) throws PersistenceException, ToolSettingsException
  {
    if (ToolSettings.Type.ContentHandler == type)
    {
      return loadContentHandlerSystemSettings(identifier);
    }
    else
    {
      NavigationApplication app = loadApplication(identifier, type);
      ToolSettings toolSettings = new ToolSettings(app, type);
      // While portfolio is disabled, a portfolio tool is forced to LockedOff, whatever is stored
      // for it.
      if (PortfolioToolsUtil.isPortfolioToolAndPortfolioIsDisabled(app.getApplication()))
      {
        toolSettings.getToolEnabledSetting().setAvailability(ToolSettings.Availability.LockedOff);
      }

      return toolSettings;
    }
  }

  /**
   * Loads settings for all types for a given node id.
   * @param nodeId Id of the node
   * @param excludeUnmodifiable <br>true = exclude unmodifiable tools (Admin)</br>
   *                            <br>false = include unmodifiable tools </br>
   * @param doHeavyLoad indicates if blobs should be loaded as well
   * @return a map containing settings as values keyed on type
   */
  @Override
  public Map<ToolSettings.Type, List<ToolSettings>> loadAllToolSettings(Id nodeId, boolean excludeUnmodifiable,
                                                                        boolean doHeavyLoad) throws PersistenceException
  {
    Map<ToolSettings.Type, List<ToolSettings>> result = new HashMap<ToolSettings.Type, List<ToolSettings>>();
    for (ToolSettings.Type type : ToolSettings.Type.values())
    {
      // System is skipped because node-level loading rejects it. System settings cannot be
      // overridden per node.
      if (ToolSettings.Type.System != type)
      {
        result.put(type, loadAllToolSettings(nodeId, type, excludeUnmodifiable, doHeavyLoad));
      }
    }

    return result;
  }

  /**
   * Loads all tool settings for a node and a given settings type.
   * If any tool settings are overridden for the node, they would
   * show up in the result set.
   * <br/>
   * For Content Handlers, this method returns only top level content handlers.
   * @param nodeId Id of the node
   * @param type tool settings type
   * @param excludeUnmodifiable <br>true = exclude unmodifiable tools (Admin)</br>
   *                            <br>false = include unmodifiable tools </br>
   * @param doHeavyLoad indicates if blobs should be loaded as well
   * @return a list of top-level tool settings
   */
  @Override
  public List<ToolSettings> loadAllToolSettings(Id nodeId, ToolSettings.Type type, boolean excludeUnmodifiable,
                                                boolean doHeavyLoad) throws PersistenceException
  {
    if (!Id.isValidPkId(nodeId))
    {
      throw new IllegalArgumentException("Cannot load settings due to invalid nodeId: " + nodeId);
    }

    // Node overrides exist only for Course, Organization and ContentHandler. A null type is
    // rejected the same way as System.
    if (null == type || ToolSettings.Type.System == type)
    {
      throw new IllegalArgumentException("One of the supported types, Course, Organization or ContentHandler, " +
                                         "must be provided");
    }
    else if (ToolSettings.Type.ContentHandler == type)
    {
      return loadAllContentHandlerSettingsForNode(nodeId, excludeUnmodifiable, null, doHeavyLoad);
    }
    else  // application tool types
    {
      List<ToolSettings> systemSettingsList = loadAllSystemLevelToolSettings(type, excludeUnmodifiable);

      // If the node being loaded is not the root node and institutional hierarchy is turned on, then check for overrides
      // else just return system level settings
      if (!NodeManagerFactory.getHierarchyManager().isRootNode(nodeId) &&
          NodeManagerFactory.getHierarchyManager().isInstitutionalHierarchyAvailable())
      {
        List<ContextualizedNodeAffiliate<NavigationApplicationSetting>> rawNodeSettings = null;
        if (doHeavyLoad)
        {
          rawNodeSettings = _appAffiliateManager.loadHeavyContextualizedAffiliates(nodeId, translateToAssociatedObjectType(type));
        }
        else
        {
          rawNodeSettings = _appAffiliateManager.loadContextualizedAffiliates(nodeId, translateToAssociatedObjectType(type));
        }

        Map<String, ToolSettings> nodeSettingsMap = (Map) ToolSettingsUtil.convertToToolSettings(rawNodeSettings).get(type);
        // The result follows the order and size of the system list, one entry per system tool.
        List<ToolSettings> result = new ArrayList<ToolSettings>(systemSettingsList.size());
        for (ToolSettings systemSettings : systemSettingsList)
        {
          // A tool with no row at this node gets null here, and createNodeToolSettings then writes
          // rows for it. So this load can insert node settings into persistence.
          result.add(createNodeToolSettings(systemSettings, nodeSettingsMap.get(systemSettings.getIdentifier()), nodeId));
        }

        return result;
      }
      else
      {
        return systemSettingsList;
      }
    }
  }

  @Override
  public List<ToolSettings> loadAllPluginToolSettings(Id pluginId) throws PersistenceException
  {
    if (!Id.isValidPkId(pluginId))
    {
      throw new IllegalArgumentException("Cannot load settings due to invalid pluginId: " + pluginId);
    }

    List<ToolSettings> toolSettings = new ArrayList<ToolSettings>();

    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    List<NavigationApplication> applications = appLoader.loadByPluginId(pluginId);

    for (NavigationApplication application : applications)
    {
      // One application can add up to three entries, one for each type flag it has. Content
      // handlers are added after all applications.
      if (application.isSystemTool())
      {
        toolSettings.add(new ToolSettings(application, ToolSettings.Type.System));
      }
      if (application.isCourseTool())
      {
        toolSettings.add(new ToolSettings(application, ToolSettings.Type.Course));
      }
      if (application.isOrgTool())
      {
        toolSettings.add(new ToolSettings(application, ToolSettings.Type.Organization));
      }
    }

    ContentHandlerDbLoader contentHandlerLoader = ContentHandlerDbLoader.Default.getInstance();
    List<ContentHandler> contentHandlers = contentHandlerLoader.loadByPluginId(pluginId);

    for (ContentHandler ch : contentHandlers)
    {
      toolSettings.add(new ToolSettings(ch));
    }

    return toolSettings;
  }

  /**
   * Loads settings for a node for a given tool, of a specified type.
   * @param nodeId id of the node
   * @param type tool settings type
   * @param identifier application name for System/Course/Organization tools, content handler handle for ContentHandler type
   * @return settings for the tool
   * @throws PersistenceException
   */
  @Override
  public ToolSettings loadToolSettings(Id nodeId, ToolSettings.Type type, String identifier)
    throws PersistenceException, ToolSettingsException
  {
    if (!Id.isValidPkId(nodeId))
    {
      throw new IllegalArgumentException("Cannot load settings due to invalid nodeId: " + nodeId);
    }

    if (null == type || ToolSettings.Type.System == type)
    {
      throw new IllegalArgumentException("One of the supported types, Course, Organization or ContentHandler, " +
                                         "must be provided");
    }
    else if (ToolSettings.Type.ContentHandler == type)
    {
      return loadContentHandlerSettings(nodeId, identifier);
    }
    else  // application tool types
    {
      // The system-level load throws ToolSettingsException if the application does not support
      // this type.
      ToolSettings systemSettings = loadToolSettings(type, identifier);

      // If the node being loaded is not the root node and institutional hierarchy is turned on, then check for overrides
      // else just return system level settings
      if ((!NodeManagerFactory.getHierarchyManager().isRootNode(nodeId)) &&
          NodeManagerFactory.getHierarchyManager().isInstitutionalHierarchyAvailable())
      {
        // A null result means no override at this node, and createNodeToolSettings then heals it.
        ToolSettings nodeSettings = loadNodeLevelSettings(nodeId, type, systemSettings.getApplication());
        return createNodeToolSettings(systemSettings, nodeSettings, nodeId);
      }
      else
      {
        return systemSettings;
      }
    }
  }

  /**
   * Loads application and content handler settings for a course.
   * @param courseId the course id
   * @param courseToolType the type of tools to include (Application or ContentHandler); if null, both would be included
   * @return a list of course tool settings
   */
  @Override
  public List<CourseToolSettings> loadAllCourseToolSettings(Id courseId, CourseToolSettings.CourseToolType courseToolType,
                                                            boolean availableOnly)  throws PersistenceException
  {
    Course course = CourseManagerFactory.getInstance().getCourse(courseId);
    List<CourseToolSettings> result = new ArrayList<CourseToolSettings>();

    // load parent settings first
    if (null == courseToolType || CourseToolSettings.CourseToolType.Application == courseToolType)
    {
      // Settings come from the course's primary node. An organization uses Organization tools, any
      // other course uses Course tools. Unmodifiable tools are excluded and blobs are not loaded.
      List<ToolSettings> parentSettingsList = loadAllToolSettings(ToolSettingsUtil.getPrimaryNodeId(course, true),
                                                          getToolSettingsType(!course.isOrganization()),
                                                          true, false);

      List<CourseNavigationApplication> courseApps = CourseNavigationApplicationDbLoader.Default.getInstance()
                                                                                                .loadByCourseId(courseId);
      Map<String, CourseNavigationApplication> courseAppMap = new HashMap<String, CourseNavigationApplication>();

      for (CourseNavigationApplication courseApp : courseApps)
      {
        // Rows are keyed by application name. If two rows share a name, the later one is kept.
        courseAppMap.put(courseApp.getApplication(), courseApp);
      }

      for (ToolSettings parentSettings : parentSettingsList)
      {
        String identifier = parentSettings.getIdentifier();
        CourseNavigationApplication courseApp = courseAppMap.get(identifier);
        // A tool with no course row gets one inserted here, so this load can write to persistence.
        CourseToolSettings courseSettings = createCourseToolSettings(courseId, courseApp, parentSettings);
        if (null != courseSettings && (!availableOnly || courseSettings.getToolEnabledSetting().isAvailable()))
        {
          result.add(courseSettings);
        }
      }
    }

    // load content handlers if applicable
    if (null == courseToolType || CourseToolSettings.CourseToolType.ContentHandler == courseToolType)
    {
      // Content handler settings are appended after all application settings.
      result.addAll(loadAllCourseContentHandlerSettings(course, availableOnly));
    }

    return result;
  }

  /**
   * Loads course setting for a single application or content handler for the given course.
   * @param courseId course id
   * @param identifier application name for app tools or content handler handle for content handlers
   * @param courseToolType type of the course tool to load (Application or ContentHandler)
   * @return course tool settings
   */
  @Override
  public CourseToolSettings loadCourseToolSettings(Id courseId, String identifier,
                                                   CourseToolSettings.CourseToolType courseToolType)
    throws PersistenceException, ToolSettingsException
  {
    // A course id that is not a valid primary key, an empty identifier, or a null tool type are
    // all rejected before anything is loaded.
    if (!Id.isValidPkId(courseId) || StringUtil.isEmpty(identifier) || null == courseToolType)
    {
      throw new IllegalArgumentException("Valid values must be provided for all arguments");
    }
    Course course = CourseManagerFactory.getInstance().getCourse(courseId);

    if (CourseToolSettings.CourseToolType.ContentHandler == courseToolType)
    {
      return loadCourseContentHandlerSettings(course, identifier);
    }
    else
    {
      ToolSettings parentSettings = loadToolSettings(ToolSettingsUtil.getPrimaryNodeId(course, true),
                                             getToolSettingsType(!course.isOrganization()),
                                             identifier);
      CourseNavigationApplication courseApp = null;
      try
      {
        // A missing course row is not an error. The null courseApp makes createCourseToolSettings
        // heal it.
        courseApp = CourseNavigationApplicationDbLoader.Default.getInstance().loadByCourseIdAndApplication(courseId, identifier);
      }
      catch (KeyNotFoundException e)
      {

      }
      return createCourseToolSettings(courseId, courseApp, parentSettings);
    }
  }

  /**
   * Override system level settings for application and save to persistence.
   * @param application application name
   * @param available true = available, false = not available, null = don't change
   * @param guestAllowed guest allowed
   * @param observerAllowed observer allowed
   * @throws PersistenceException
   */
  @Override
  public void saveSystemToolSettings(String application, Boolean available, Boolean guestAllowed, Boolean observerAllowed)
    throws PersistenceException
  {
    // save new settings after overriding
    if (null == available && null == guestAllowed && null == observerAllowed)
    {
      throw new IllegalArgumentException("Valid value should be provided for at least " +
                                         "one of settings");
    }

    // application must be non-null, since equals is called on it. The "admin" tool can never be
    // changed here.
    if (application.equals("admin"))
    {
      throw new IllegalArgumentException("Specified tool is not modifiable");
    }

    NavigationApplication systemApp =  NavigationApplicationDbLoader.Default.getInstance().loadByApplication(application);
    if (null != available)
      systemApp.setSystemEnabledStatus(available);

    // A guest or observer value is ignored without error when the application cannot allow it.
    if (null != guestAllowed && systemApp.getCanAllowGuest())
      systemApp.setSystemGuestAccessEnabled(guestAllowed);

    if (null != observerAllowed && systemApp.getCanAllowObserver())
      systemApp.setSystemObserverAccessEnabled(observerAllowed);

    try
    {
      NavigationApplicationDbPersister.Default.getInstance().persist(systemApp);
    }
    catch (ValidationException e)
    {
      // Validation failures reach callers as PersistenceException.
      throw new PersistenceException(e);
    }
  }

  /**
   * Override system level settings for application and save to persistence.
   * @param type type of the tool
   * @param identifier application name for application types or content handler handle for content handlers
   * @param available set availability for the top level system tool override
   * @param guestAllowed guest allowed
   * @param observerAllowed observer allowed
   * @throws PersistenceException
   */
  @Override
  public void saveToolSettings(ToolSettings.Type type, String identifier,
                               ToolSettings.Availability available, Boolean guestAllowed, Boolean observerAllowed)
    throws PersistenceException, ToolSettingsException
  {
    if (null == available && null == guestAllowed && null == observerAllowed)
    {
      throw new IllegalArgumentException("Valid value should be provided for at least one of settings");
    }
    // System settings are saved through saveSystemToolSettings, which takes Boolean availability.
    if (ToolSettings.Type.System == type)
    {
      throw new IllegalArgumentException("For System type settings, use saveSystemApplicationSettings method");
    }

    if (ToolSettings.Type.ContentHandler == type)
    {
      // For content handlers, only availability is used. Guest and observer values are ignored,
      // and a null availability is rejected further down.
      saveContentHandlerRootSetting(identifier, available);
    }
    else
    {
      NavigationApplication systemApp = loadApplication(identifier, type);
      if (null != available)
      {
        if (ToolSettings.Type.Course == type)
        {
          systemApp.setCourseEnabledStatus(available);
          if (systemApp.isGroupTool())
          {
            // The group flag follows the resulting course-enabled boolean, not the Availability
            // value itself. Any value that leaves the course tool enabled also enables it for
            // groups.
            systemApp.setCourseGroupEnabled(systemApp.isCourseEnabled());
          }
        }
        else
        {
          systemApp.setOrgEnabledStatus(available);
          if (systemApp.isGroupTool())
          {
            // Same rule as for courses: the org group flag follows the resulting org-enabled
            // boolean.
            systemApp.setOrgGroupEnabled(systemApp.isOrgEnabled());
          }
        }
      }

      if (null != guestAllowed && systemApp.getCanAllowGuest())
      {
        if (ToolSettings.Type.Course == type)
        {
          systemApp.setCourseGuestAccessEnabled(guestAllowed);
          if (systemApp.isGroupTool())
          {
            systemApp.setCourseGroupGuestAccessEnabled(guestAllowed);
          }
        }
        else
        {
          systemApp.setOrgGuestAccessEnabled(guestAllowed);
          if (systemApp.isGroupTool())
          {
            systemApp.setOrgGroupGuestAccessEnabled(guestAllowed);
          }
        }
      }

      if (null != observerAllowed && systemApp.getCanAllowObserver())
      {
        if (ToolSettings.Type.Course == type)
        {
          systemApp.setCourseObserverAccessEnabled(observerAllowed);
          if (systemApp.isGroupTool())
          {
            systemApp.setCourseGroupObserverAccessEnabled(observerAllowed);
          }
        }
        else
        {
          systemApp.setOrgObserverAccessEnabled(observerAllowed);
          if (systemApp.isGroupTool())
          {
            systemApp.setOrgGroupObserverAccessEnabled(observerAllowed);
          }
        }
      }

      try
      {
        NavigationApplicationDbPersister.Default.getInstance().persist(systemApp);
      }
      catch (ValidationException e)
      {
        throw new PersistenceException(e);
      }
    }
  }

  /**
   * Override systme level application settings for a given node and for the specified type and
   * store in persistence.
   * @param nodeId Node Id to save setting overrides
   * @param type type of the tool (Course/Organization/ContentHandler)
   * @param identifier application name for System/Course/Organization tools, content handler handle for ContentHandler type
   * @param available availability to set, null = don't change
   * @param guestAllowed guest allowed
   * @param observerAllowed observer allowed
   * @throws PersistenceException
   * @throws ToolSettingsException
   */
  @Override
  public void saveToolSettings(Id nodeId, ToolSettings.Type type, String identifier,
                               ToolSettings.Availability available, Boolean guestAllowed, Boolean observerAllowed)
    throws PersistenceException, ToolSettingsException
  {
    if (!Id.isValidPkId(nodeId))
    {
      throw new IllegalArgumentException("Cannot save settings for node with invalid nodeId: " + nodeId);
    }

    if (null == available && null == guestAllowed && null == observerAllowed)
    {
      throw new IllegalArgumentException("Valid value should be provided for at least " +
                                         "one of settings");
    }
    if (ToolSettings.Type.System == type)
    {
      throw new IllegalArgumentException("System type settings cannot be overridden by nodes");
    }

    // Saving at the root node changes the system-level values directly.
    boolean isRootNode = NodeManagerFactory.getHierarchyManager().isRootNode(nodeId);
    // Overrides below the root need the institutional hierarchy. Without it the save fails before
    // anything is written.
    if (!isRootNode && !NodeManagerFactory.getHierarchyManager().isInstitutionalHierarchyAvailable())
    {
      throw new ToolSettingsException(new InstitutionalHierarchyException(
              InstitutionalHierarchyException.ErrorKey.HierarchyUnavailable));
    }

    if (isRootNode)
    {
      saveToolSettings(type, identifier, available, guestAllowed, observerAllowed);
    }
    else
    {
      if (ToolSettings.Type.ContentHandler == type)
      {
        saveContentHandlerNodeSetting(nodeId, identifier, available);
      }
      else
      {
        // are we allowed to override?
        ToolSettings parentSettings = loadToolSettings(type, identifier);
        // validateForSave only tests whether available is null, and it takes a Boolean while
        // available is an Availability. TRUE here only marks that an availability change was
        // requested.
        validateForSave(null == available ? null : Boolean.TRUE, guestAllowed, observerAllowed, parentSettings);

        boolean isCourse = (type == ToolSettings.Type.Course);
        if (null != available)
        {
          // Each requested setting type is stored as its own node affiliate. Settings left null
          // are not touched.
          saveToolNodeSetting(identifier, available, NavigationApplicationSetting.SettingType.TOOL, nodeId, isCourse);
        }

        if (null != guestAllowed)
        {
          ToolSettings.Availability guestAvailability = ToolSettingsUtil.convertToGuestObserverAccessAvailability(guestAllowed);
          saveToolNodeSetting(identifier, guestAvailability, NavigationApplicationSetting.SettingType.GUEST, nodeId, isCourse);
        }

        if (null != observerAllowed)
        {
          ToolSettings.Availability observerAvailability = ToolSettingsUtil.convertToGuestObserverAccessAvailability(observerAllowed);
          saveToolNodeSetting(identifier, observerAvailability, NavigationApplicationSetting.SettingType.OBSERVER, nodeId, isCourse);
        }
      }
    }
  }

  /**
   * Overrides system level settings for given course and saves settings, depending on permissions.
   * If an override is not allowed null should be supplied for corresponding setting arg
   * @param courseId course id
   * @param application application name
   * @param available true = available, false = not available, null = don't change
   * @param guestAllowed guest allowed
   * @param observerAllowed observer allowed
   * @param isVisible isVisible setting
   * @throws PersistenceException
   * @throws ToolSettingsException
   */
  @Override
  public void saveCourseApplicationSettings(Id courseId, String application, Boolean available,
                                            Boolean guestAllowed, Boolean observerAllowed, Boolean isVisible)
    throws PersistenceException, ToolSettingsException
  {
    if (!Id.isValidPkId(courseId))
    {
      throw new IllegalArgumentException("Valid courseId must be provided");
    }
    // A visibility-only change counts as a valid request.
    if (null == available && null == guestAllowed && null == observerAllowed && null == isVisible)
    {
      throw new IllegalArgumentException("Valid value should be provided for at least " +
                                        "one of settings");
    }

    // Loading heals a missing course row, so courseApp is non-null below.
    CourseToolSettings courseSettings = loadCourseToolSettings(courseId, application,
                                                               CourseToolSettings.CourseToolType.Application);
    // Validation runs against the reconciled course settings, whose attributes are the parent's
    // wherever the parent is locked.
    validateForSave(available, guestAllowed, observerAllowed, courseSettings);
    CourseNavigationApplication courseApp = courseSettings.getCourseApplication();
    if (null != available)
    {
      courseApp.setIsEnabled(available);
    }
    if (null != guestAllowed)
    {
      courseApp.setAllowGuests(guestAllowed);
    }
    if (null != observerAllowed)
    {
      courseApp.setAllowObservers(observerAllowed);
    }
    if (null != isVisible)
    {
      courseApp.setIsVisible(isVisible);
    }

    try
    {
      CourseNavigationApplicationDbPersister.Default.getInstance().persist(courseApp);
      // Navigation items are updated only when the tool ends up enabled. Disabling the tool leaves
      // its items as they are.
      if (courseApp.getIsEnabled())
      {
        try
        {
          CourseNavigationItemDbPersister itemPersister = CourseNavigationItemDbPersister.Default.getInstance();
          itemPersister.updateByCourseIdAndApplication(courseId, application, courseApp.getIsEnabled());
        }
        catch (PersistenceException pe)
        {
          // A KeyNotFoundException cause is taken to mean there were no items to update. Any other
          // failure is rethrown.
          if (pe.getCause() != null &&
              pe.getCause() instanceof KeyNotFoundException)
          {
            // ignore -- maybe no items to update ?
          }
          else
          {
            throw pe;
          }
        }
      }
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Overrides system level settings for given course and saves settings, depending on permissions.
   * @param courseId course id
   * @param handle content handler handle
   * @param available true = available, false = not available
   * @throws PersistenceException
   * @throws ToolSettingsException
   */
  @Override
  public void saveCourseContentHandlerSettings(Id courseId, String handle, boolean available)
    throws PersistenceException, ToolSettingsException
  {

    CourseToolSettings courseSettings = loadCourseToolSettings(courseId, handle,
                                                               CourseToolSettings.CourseToolType.ContentHandler);
    // A locked parent availability blocks the change before the course row is modified.
    if (courseSettings.getToolEnabledSetting().isLocked())
    {
      throw new ToolSettingsException(ToolSettingsException.ErrorKey.CannotOverrideLockedSetting,
                                      "Content handler's availability setting locked at higher level cannot be overridden at course level");
    }
    CourseContentHandler courseContentHandler = courseSettings.getCourseContentHandler();

    courseContentHandler.setIsAvailable(available);

    try
    {
      CourseContentHandlersDbPersister.Default.getInstance().persist(courseContentHandler);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

//************************* Private supporting methods *************************

  /**
   * Loads system available applications for a given type and wraps each supported one
   * into a ToolSettings bean
   * @param type tool type
   * @return ToolSettings beans with settings for the tools
   * @throws PersistenceException
   */
  private List<ToolSettings> loadAllSystemLevelToolSettings(ToolSettings.Type type, boolean excludeUnmodifiable)
    throws PersistenceException
  {
    List<NavigationApplication> applications = loadApplications(type, excludeUnmodifiable);
    // The immutable empty list is returned unchanged. Callers that need to add to it must copy it.
    if (CollectionUtils.isEmpty(applications))
    {
      return Collections.emptyList();
    }

    List<ToolSettings> appSettings = new ArrayList<ToolSettings>();

    for (NavigationApplication application : applications)
    {
      if (isSupportedForType(application, type))
      {
        if (excludeUnmodifiable)
        {
          // "admin" is dropped only when unmodifiable tools are excluded. Otherwise it is listed
          // like any other tool.
          if (application.getApplication().equals("admin"))
          {
            continue;
          }
        }
        appSettings.add(new ToolSettings(application, type));
      }
    }

    return appSettings;
  }

  /**
   * Looks for any node overriden settings for a tool and returns the settings in a bundle
   * Implemented for tool settings only, not content handlers
   * @param id node id
   * @param type tool type
   * @param application application for which to load settings
   * @return ToolSettingsBundle for the tool
   * @throws PersistenceException DBPersistenceException
   */
  private ToolSettings loadNodeLevelSettings(Id id, ToolSettings.Type type, NavigationApplication application)
    throws PersistenceException
  {
    List<ContextualizedNodeAffiliate<NavigationApplicationSetting>> rawSettings =
      new ArrayList<ContextualizedNodeAffiliate<NavigationApplicationSetting>>();
    // GUEST is only looked up when the application can allow guests, and OBSERVER only when it can
    // allow observers. Other types are always looked up.
    for (NavigationApplicationSetting.SettingType settingType : NavigationApplicationSetting.SettingType.values())
    {
      String affiliateIdentifier = NavigationApplicationSetting.generateAffiliateIdentifier(application.getApplication(),
                                                                                           settingType);
      if (application.getCanAllowGuest() || settingType != NavigationApplicationSetting.SettingType.GUEST)
      {
        if (application.getCanAllowObserver() || settingType != NavigationApplicationSetting.SettingType.OBSERVER)
        {
          ContextualizedNodeAffiliate<NavigationApplicationSetting> rawSetting =
            _appAffiliateManager.loadContextualizedAffiliate(id, affiliateIdentifier,
                                                             translateToAssociatedObjectType(type));
          if (null != rawSetting)
          {
            rawSettings.add(rawSetting);
          }
        }
      }
    }

    // Null means no override exists at or above this node, and callers then heal it.
    if (rawSettings.isEmpty())
    {
      return null;
    }

    Map<String, ToolSettings> toolSettingsMap = (Map) ToolSettingsUtil.convertToToolSettings(rawSettings).get(type);
    if (!toolSettingsMap.isEmpty())
    {
      return toolSettingsMap.get(application.getApplication());
    }
    else
    {
      return null;
    }
  }

  /**
   * Validates if the application name is supported for the specified type
   * @param application application name
   * @param type application type
   * @return true if valid, false otherwise
   */
  private static boolean isSupportedForType(NavigationApplication application, ToolSettings.Type type)
  {
    switch (type)
    {
      case Course:
        return application.isCourseTool();
      case Organization:
        return application.isOrgTool();
      case System:
        return application.isSystemTool();
      // ContentHandler and null types are never supported for applications.
      default:
        return false;
    }
  }

  private static AssociatedObjectType translateToAssociatedObjectType(ToolSettings.Type type)
  {
    // Every type other than Course maps to Organization, including System and ContentHandler.
    return type == ToolSettings.Type.Course ? AssociatedObjectType.Course : AssociatedObjectType.Organization;
  }

  private static ToolSettings.Type getToolSettingsType(boolean isCourse)
  {
    return isCourse ? ToolSettings.Type.Course : ToolSettings.Type.Organization;
  }

  /**
   * Loads applications for a given type
   * @param type tool type
   * @return a list of applications
   * @throws PersistenceException PersistenceException
   */
  private List<NavigationApplication> loadApplications(ToolSettings.Type type, boolean excludeUnmodifiable)
    throws PersistenceException
  {
    LicenseManager licenseManager = LicenseManagerFactory.getInstance();
    // Organization tools need at least one of the three community or portal licences, and Course
    // tools one of the two learning licences. System tools are never gated by licence.
    if (type == ToolSettings.Type.Organization &&
            !licenseManager.isLicensed(LicenseComponent.ENTERPRISE_COMMUNITY) &&
            !licenseManager.isLicensed(LicenseComponent.ENTERPRISE_PORTAL) &&
            !licenseManager.isLicensed(LicenseComponent.STANDALONE_PORTAL))
    {
      return Collections.emptyList();
    }
    if (type == ToolSettings.Type.Course &&
            !licenseManager.isLicensed(LicenseComponent.BASIC_LEARNING) &&
            !licenseManager.isLicensed(LicenseComponent.ENTERPRISE_LEARNING))
    {
      return Collections.emptyList();
    }

    List<NavigationApplication> applications = new ArrayList<NavigationApplication>();

    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    switch (type)
    {
      case Course:
        applications.addAll(appLoader.loadByTypeAndFilter(NavigationApplicationDbLoader.Type.COURSE,
                                                          NavigationApplicationDbLoader.Filter.ALL));
        break;

      case Organization:
         applications.addAll(appLoader.loadByTypeAndFilter(NavigationApplicationDbLoader.Type.ORG,
                                                          NavigationApplicationDbLoader.Filter.ALL));
        break;

      case System:
        applications.addAll(appLoader.loadByTypeAndFilter(NavigationApplicationDbLoader.Type.SYSTEM,
                                                          NavigationApplicationDbLoader.Filter.ALL));
        break;

      // Content handlers are not navigation applications and yield an empty list here.
      case ContentHandler:
        return Collections.emptyList();
    }

    if (excludeUnmodifiable)
    {
      // Excluding unmodifiable tools also applies the named item filter and then drops
      // portfolio-dependent tools while portfolio is unavailable.
      applications = (List<NavigationApplication>)ItemFilterManager.filterItems("blackboard.platform.navigationApplicationFilter", applications);
      applications = filterPortfolioTools(applications);
    }
    return applications;
  }

  /**
   * Loads the specified application from DB
   * @param application application name
   * @param type application type
   * @return NavigationApplication instance
   * @throws PersistenceException
   * @throws ToolSettingsException
   */
  private NavigationApplication loadApplication(String application, ToolSettings.Type type)
    throws PersistenceException, ToolSettingsException
  {
    if (type == ToolSettings.Type.ContentHandler)
    {
      throw new IllegalArgumentException("Content handlers are not supported by this method");
    }

    NavigationApplicationDbLoader appLoader = NavigationApplicationDbLoader.Default.getInstance();
    NavigationApplication app = null;
    try
    {
      app = appLoader.loadByApplication(application);
    }
    catch (KeyNotFoundException e)
    {
      // An unknown application name becomes an IllegalArgumentException rather than a
      // KeyNotFoundException.
      throw new IllegalArgumentException("Tool with the specified identifier (" + application + ") is not found");
    }

    // An application that exists but lacks the requested type flag raises UnsupportedTypeForTool.
    if (!isSupportedForType(app, type))
    {
      throw new ToolSettingsException(ToolSettingsException.ErrorKey.UnsupportedTypeForTool);
    }

    return app;
  }
  
  private List<NavigationApplication> filterPortfolioTools(List<NavigationApplication> applications)
  {
    if (PortfolioToolsUtil.isPortfolioAvailable())
    {
      // While portfolio is available, the same list instance is returned unfiltered.
      return applications;
    }
    
    List<NavigationApplication> result = new ArrayList<NavigationApplication>(applications.size());
    for (NavigationApplication app : applications)
    {
      if (!PortfolioToolsUtil.isPortolioDependentCourseTools(app.getApplication()))
      {
        result.add(app);
      }
    }
    
    return result;
  }

  /**
   * Loads all system level settings for top-level content handlers
   * @param excludeUnmodifiable <br>true = exclude unmodifiable tools (Admin)</br>
   *                            <br>false = include unmodifiable tools </br>
   * @return a list of top-level content handler tool settings
   */
  private List<ToolSettings> loadAllContentHandlerSettings(boolean excludeUnmodifiable, Course course)
    throws PersistenceException
  {
    List<ToolSettings> result = new ArrayList<ToolSettings>();
    ContentHandlerDbLoader contentHandlerLoader = ContentHandlerDbLoader.Default.getInstance();

    VirtualInstallation vi = ContextManagerFactory.getInstance().getContext().getVirtualInstallation();

    Set<Id> availableInCourse = null;
    // The course restriction applies only when unmodifiable handlers are excluded and a course is
    // given. Only the course content handler path passes a course.
    if (excludeUnmodifiable && (null != course))
    {
      List<ContentHandler> availableContentHandlers = contentHandlerLoader.loadSystemAvailableByCourse(course, null);
      // An empty course-available list leaves availableInCourse null, which means no course
      // restriction at all: every configurable handler is returned rather than none.
      if (!availableContentHandlers.isEmpty())
      {
        availableInCourse = new HashSet<Id>(availableContentHandlers.size());
        for (ContentHandler contentHandler : availableContentHandlers)
        {
          availableInCourse.add(contentHandler.getId());
        }
      }
    }

      List<ContentHandler> contentHandlers = contentHandlerLoader.loadAll(vi);

      for (ContentHandler contentHandler : contentHandlers)
      {
        // Without excludeUnmodifiable, every handler is returned, including those that are not
        // configurable.
        if (!excludeUnmodifiable)
        {
          result.add(new ToolSettings(contentHandler));
        }
        else
        {
          if (isContentHandlerConfigurable(contentHandler))
          {
            if ((null == availableInCourse) || availableInCourse.contains(contentHandler.getId()))
            {
              result.add(new ToolSettings(contentHandler));
            }
          }
        }
      }

    return result;
  }

  private ToolSettings loadContentHandlerSystemSettings(String handle)
    throws KeyNotFoundException, PersistenceException
  {
    ContentHandler contentHandler = ContentHandlerDbLoader.Default.getInstance().loadByHandle(handle);

    ToolSettings settings = new ToolSettings(contentHandler);
    // Handlers that cannot be configured are reported as LockedOff, whatever availability they
    // have stored.
    if (!isContentHandlerConfigurable(contentHandler))
    {
      settings.getToolEnabledSetting().setAvailability(ToolSettings.Availability.LockedOff);
    }

    return settings;
  }

  /**
   * Loads settings for all top-level content handlers for a given node.
   * @param nodeId node id
   * @return A list of top-level tool settings
   */
  private List<ToolSettings> loadAllContentHandlerSettingsForNode(Id nodeId, boolean excludeUnmodifiable,
                                                         Course course, boolean doHeavyLoad)
    throws PersistenceException
  {
    List<ToolSettings> settingsList = loadAllContentHandlerSettings(excludeUnmodifiable, course);

    // If the node being loaded is not the root node and institutional hierarchy is turned on, then check for overrides
    // else just return system level settings
    if ((!NodeManagerFactory.getHierarchyManager().isRootNode(nodeId)) &&
        NodeManagerFactory.getHierarchyManager().isInstitutionalHierarchyAvailable())
    {
      List<ContextualizedNodeAffiliate<ContentHandlerSetting>> rawNodeSettingsList = null;
      if (doHeavyLoad)
      {
        rawNodeSettingsList = _chAffiliateManager.loadHeavyContextualizedAffiliates(nodeId, null);
      }
      else
      {
        rawNodeSettingsList = _chAffiliateManager.loadContextualizedAffiliates(nodeId, null);
      }

      Map<String, ToolSettings.SettingsAttribute> nodeSettingsAttributeMap =
              new HashMap<String, ToolSettings.SettingsAttribute>();
      for (ContextualizedNodeAffiliate<ContentHandlerSetting> rawSetting : rawNodeSettingsList)
      {
        ToolSettings.Availability availability = ToolSettingsUtil.convertToContentHandlerAvailability(rawSetting);
        // Settings are keyed by handle. The context node id records where each value was set,
        // which may be an ancestor of nodeId.
        nodeSettingsAttributeMap.put(rawSetting.getNodeAffiliate().getHandle(),
                new ToolSettings.SettingsAttribute(availability, rawSetting.getContext().getNodeId()));
      }


      ArrayList<ToolSettings> applicableSettings = new ArrayList<ToolSettings>();
      for (ToolSettings systemSettings : settingsList)
      {
        // Handlers with no node setting are healed here, so loading can write node rows.
        applicableSettings.add(reconcileContentHandlerSettings(
                systemSettings, nodeSettingsAttributeMap.get(systemSettings.getIdentifier()), nodeId));
      }

      return applicableSettings;
    }
    else
    {
      return settingsList;
    }
  }

  private ToolSettings reconcileContentHandlerSettings(ToolSettings systemToolSetting,
                                                       ToolSettings.SettingsAttribute nodeSettingAttribute,
                                                       Id nodeId)
    throws PersistenceException
  {
    // A missing node setting is healed from the system value, even when that value is locked and
    // the system setting is returned anyway.
    if (nodeSettingAttribute == null)
    {
      healNodeSettings(systemToolSetting, nodeId);
      nodeSettingAttribute = new ToolSettings.SettingsAttribute(systemToolSetting.getToolEnabledSetting().getAvailability(), nodeId);
    }

    // A locked system availability overrides the node value entirely, and the system bundle is
    // returned.
    if (systemToolSetting.getToolEnabledSetting().getAvailability().isLocked())
    {
      return systemToolSetting;
    }
    else
    {
      return new ToolSettings(systemToolSetting.getContentHandler(), nodeSettingAttribute);
    }
  }

  /**
   * Loads content handler tool settings for a given node and a content handler
   * Looks for overrides to system level settings and returns the settings for the content handler
   * If an overriden setting does not exist, the system level setting is used trickled down to the node.
   * @param nodeId Node Id to load setting for
   * @param handle content handler handle
   * @return ToolSettingsBundle of settings for the content handler
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private ToolSettings loadContentHandlerSettings(Id nodeId, String handle)
   throws KeyNotFoundException, PersistenceException
  {
    ToolSettings systemSettings = loadContentHandlerSystemSettings(handle);

    if ((!NodeManagerFactory.getHierarchyManager().isRootNode(nodeId)) &&
        NodeManagerFactory.getHierarchyManager().isInstitutionalHierarchyAvailable())
    {
      ContextualizedNodeAffiliate<ContentHandlerSetting> nodeSetting =
              _chAffiliateManager.loadContextualizedAffiliate(nodeId, ContentHandlerSetting.generateAffiliateIdentifier(handle), null);

      ToolSettings.SettingsAttribute nodeContentHandlerEnabled = null;
      if (nodeSetting != null)
      {
        ToolSettings.Availability availability = ToolSettingsUtil.convertToContentHandlerAvailability(nodeSetting);
        nodeContentHandlerEnabled = new ToolSettings.SettingsAttribute(availability, nodeSetting.getContext().getNodeId());
      }

      return reconcileContentHandlerSettings(systemSettings, nodeContentHandlerEnabled, nodeId);
    }
    else
    {
      return systemSettings;
    }
  }

  private List<CourseToolSettings> loadAllCourseContentHandlerSettings(Course course, boolean availableOnly)
    throws PersistenceException
  {
    // The primary node is loaded with unmodifiable handlers excluded and the course passed in, so
    // only handlers available in the course are considered.
    List<ToolSettings> parentSettingsList = loadAllContentHandlerSettingsForNode(ToolSettingsUtil.getPrimaryNodeId(course,
                                                                                                                    true),
                                                                        true, course, false);
    List<CourseContentHandler> courseContentHandlers = CourseContentHandlersDbLoader.Default.getInstance().
                                                                                            loadByCourseId(course.getId());
    HashMap<Id,CourseContentHandler> courseContentHandlerMap =
            new HashMap<Id,CourseContentHandler>();

    for (CourseContentHandler courseHandler : courseContentHandlers)
    {
      // Course rows are matched to handlers by content handler id, not by handle.
      courseContentHandlerMap.put(courseHandler.getContentHandlerId(), courseHandler);
    }

    List<CourseToolSettings> result = new ArrayList<CourseToolSettings>();
    for (ToolSettings parentSettings : parentSettingsList)
    {
      ContentHandler contentHandler = parentSettings.getContentHandler();
      CourseToolSettings settings = createCourseContentHandlerSettings(course, courseContentHandlerMap.get(contentHandler.getId()),
                                                                       parentSettings);
      if (!availableOnly || settings.getToolEnabledSetting().isAvailable())
      {
        result.add(settings);
      }
    }

    return result;
  }

  private CourseToolSettings loadCourseContentHandlerSettings(Course course, String handle)
    throws PersistenceException
  {
    ToolSettings parentSettings = loadContentHandlerSettings(ToolSettingsUtil.getPrimaryNodeId(course, true),
                                                             handle);

    CourseContentHandler courseContentHandler = null;
    try
    {
      // A missing course row is healed in createCourseContentHandlerSettings.
      courseContentHandler = CourseContentHandlersDbLoader.Default.getInstance().loadByHandleAndCourseId(handle, course.getId());
    }
    catch (KeyNotFoundException e)
    {

    }

    return createCourseContentHandlerSettings(course, courseContentHandler, parentSettings);
  }

  private boolean isContentHandlerConfigurable(ContentHandler contentHandler)
    throws PersistenceException
  {
    // The plug-in status is checked first, and the proxy tool only when there is no valid plug-in
    // id. If either lookup returns null, the handler is not disabled on that account.
    if(Id.isValid(contentHandler.getPlugInId()))
    {
      PlugIn p = PlugInManagerFactory.getInstance().getPlugIn(contentHandler.getPlugInId());
      if(p != null && !p.getStatus().equals(PlugIn.Status.AVAILABLE))
      {
        return false;
      }
    }
    else if(Id.isValid(contentHandler.getProxyToolId()))
    {
      ProxyTool p = ProxyToolManagerFactory.getInstance().loadToolById(contentHandler.getProxyToolId());
      if(p != null && !ProxyToolUtil.getInstance().proxyToolAvailable(p))
      {
        return false;
      }
    }
    // The linked application check applies to both plug-in and proxy tool handlers. A disabled
    // application makes the handler unconfigurable.
    String app = contentHandler.getApplication();
    if(StringUtil.notEmpty(app))
    {
      NavigationApplication na = NavigationApplicationDbLoader.Default.getInstance().loadByApplication(app);
      if(na.isDisabled())
      {
        return false;
      }
    }
    return true;
  }

  private void saveContentHandlerRootSetting(String handle, ToolSettings.Availability availability)
    throws PersistenceException
  {
    if (null == availability)
    {
      throw new IllegalArgumentException("Valid availability value to set must be provided");
    }

    ContentHandlerDbLoader contentHandlerLoader = ContentHandlerDbLoader.Default.getInstance();
    ContentHandler contentHandler = contentHandlerLoader.loadByHandle(handle);
    // Nothing is written when the stored availability already matches.
    if (contentHandler.getAvailability() != availability)
    {
      contentHandler.setAvailability(availability);
      try
      {
        ContentHandlerDbPersister.Default.getInstance().persist(contentHandler);
      }
      catch (ValidationException e)
      {
        throw new PersistenceException(e);
      }
    }
  }

  private void saveContentHandlerNodeSetting(Id nodeId, String handle,
                                             ToolSettings.Availability availability)
    throws PersistenceException, ToolSettingsException
  {
    if (null == availability)
    {
      throw new IllegalArgumentException("Valid availability value to set must be provided");
    }

    ContentHandlerDbLoader contentHandlerLoader = ContentHandlerDbLoader.Default.getInstance();
    ContentHandler contentHandler = contentHandlerLoader.loadByHandle(handle);
    // A system-level lock is checked before any hierarchy lookup. Locks at intermediate nodes show
    // up as InstitutionalHierarchyException from the save.
    if (contentHandler.getAvailability().isLocked())
    {
      throw new ToolSettingsException(ToolSettingsException.ErrorKey.CannotOverrideLockedSetting,
                                      "Cannot override setting locked at system level: [" + handle + "]");
    }

    try
    {
      ContentHandlerSetting newSetting = new ContentHandlerSetting(handle, null, availability);
      ContextualizedNodeAffiliate<ContentHandlerSetting> loadedContextualizedSetting =
        _chAffiliateManager.loadContextualizedAffiliate(nodeId, newSetting.getAffiliateIdentifier(),
                                                        newSetting.getApplicableNodeObjectType());

      // Only a row whose context node is this node is updated in place. A setting inherited from
      // an ancestor gets a new row at this node, leaving the ancestor's row untouched.
      if (null != loadedContextualizedSetting &&
          loadedContextualizedSetting.getContext().getNodeId().equals(nodeId))
      {
        ContentHandlerSetting loadedSetting = loadedContextualizedSetting.getNodeAffiliate();
        loadedSetting.setAvailability(availability);

        // The affiliate's lock flag follows the lock state of the saved availability.
        _chAffiliateManager.save(loadedSetting, new NodeAffiliateContext.LockProfile(availability.isLocked()), nodeId);
      }
      else
      {
        _chAffiliateManager.save(newSetting, new NodeAffiliateContext.LockProfile(availability.isLocked()), nodeId);
      }
    }
    catch (InstitutionalHierarchyException e)
    {
      // A hierarchy refusal is reported to callers as CannotOverrideLockedSetting.
      throw new ToolSettingsException(ToolSettingsException.ErrorKey.CannotOverrideLockedSetting,
                                      "Cannot override setting locked at higher level of hierarchy: ["
                                      + handle + "]", e);
    }
  }

  /**
   * Creates CourseToolSettings bundle for an application.
   * If the course setting does not exist this method heals the settings,
   * trickling down the parent settings.
   * @param courseId Course id
   * @param courseApp CourseNavigationApplication to construct settings for
   * @param parentSettings Settings bundle for the parent node
   * @return CourseToolSettings for the application
   * @throws PersistenceException PersistenceException
   */
  private CourseToolSettings createCourseToolSettings(Id courseId, CourseNavigationApplication courseApp,
                                                      ToolSettings parentSettings)
    throws PersistenceException
  {
    // was this course tool healed ?
    if (null == courseApp)
    {
      // A missing course row is inserted from the parent values and then read back, so course and
      // parent values match until someone overrides them.
      healCourseToolSettings(courseId, parentSettings);
      courseApp = CourseNavigationApplicationDbLoader.Default.getInstance().
                                                        loadByCourseIdAndApplication(courseId, parentSettings.getIdentifier());
    }

    // Each attribute is reconciled separately. A locked parent value wins, keeping its parent node
    // id; otherwise the course row's value is used, or null if no row could be loaded.
    ToolSettings.SettingsAttribute toolEnabledSetting = reconcileSettings(parentSettings.getToolEnabledSetting(),
                                                             (null != courseApp ?
                                                                    CourseToolSettings.translate(courseApp.getIsEnabled()) :
                                                                    null));
    ToolSettings.SettingsAttribute guestAllowedSetting = reconcileSettings(parentSettings.getGuestAllowedSetting(),
                                                              (null != courseApp ?
                                                                     CourseToolSettings.translate(courseApp.getAllowGuests()) : 
                                                                     null));
    ToolSettings.SettingsAttribute observerAllowedSetting = reconcileSettings(parentSettings.getObserverAllowedSetting(),
                                                                 (null != courseApp ?
                                                                        CourseToolSettings.translate(courseApp.getAllowObservers()) :
                                                                        null));

    CourseToolSettings courseSettings = new CourseToolSettings(courseId, parentSettings.getApplication(), courseApp,
                                                               toolEnabledSetting, guestAllowedSetting, observerAllowedSetting);

    return courseSettings;
  }

  /**
   * Creates CourseToolSettings bundle for an content handler.
   * If the course setting does not exist this method heals the settings,
   * trickling down the parent settings.
   * @param course Course to construct settings for
   * @param parentSettings Settings bundle for the parent node
   * @return CourseToolSettings for the application
   * @throws PersistenceException PersistenceException
   */
  private CourseToolSettings createCourseContentHandlerSettings(Course course,
                                                                CourseContentHandler courseContentHandler,
                                                                ToolSettings parentSettings)
    throws PersistenceException
  {
    // was this course content handler healed?

    if (null == courseContentHandler)
    {
      // This populates course rows for the whole course, not just this handler, and then reloads
      // the one row that is needed.
      healCourseContentHandlerSettings(course);
      courseContentHandler = CourseContentHandlersDbLoader.Default.getInstance().
                                 loadByHandleAndCourseId(parentSettings.getIdentifier(), course.getId());
    }

    ContentHandler contentHandler = parentSettings.getContentHandler();
    ToolSettings.SettingsAttribute toolEnabledSetting = null;
    // heirarchy comparision ends here.. now need to compare this to app status
    if(StringUtil.notEmpty(contentHandler.getApplication()))
    {
      try
      {
        CourseToolSettings appSettings = loadCourseToolSettings(course.getId(),
                                                      contentHandler.getApplication(),
                                                      CourseToolSettings.CourseToolType.Application);
        if(!appSettings.getToolEnabledSetting().isAvailable())
        {
          toolEnabledSetting = appSettings.getToolEnabledSetting();
        }
      }
      catch (ToolSettingsException e)
      {
        // this means there could be no system level settings. most probably
        // this is a proxy tool/content handler and we can set it to locked off
        toolEnabledSetting = new ToolSettings.SettingsAttribute(
          ToolSettings.Availability.LockedOff,
          NodeManagerFactory.getHierarchyManager().loadRootNode().getNodeId());
      }

    }
    if(null == toolEnabledSetting)
    {
      toolEnabledSetting = reconcileSettings(parentSettings.getToolEnabledSetting(),
                                 CourseToolSettings.translate(courseContentHandler.getIsAvailable()));
    }

    return new CourseToolSettings(course, contentHandler, courseContentHandler, toolEnabledSetting);
  }

  /**
   * Creates a node level tool settings bundle that is a combination
   * of parent settings and overriden settings for a given node.
   * If the node setting does not exist this method heals the node settings,
   * trickling down the parent settings.
   * @param systemSettings Fully constructed bundle representing parent data
   * @param nodeSettings Intermediate bundle representing override data for a node
   * @param nodeId Node Id
   * @return reconciled tool settings bundle
   * @throws PersistenceException PersistenceException
   */
  private ToolSettings createNodeToolSettings(ToolSettings systemSettings, ToolSettings nodeSettings, Id nodeId)
    throws PersistenceException
  {
    // With no override at this node, rows copying the system values are written first. The
    // in-memory bundle then carries the same values, attributed to nodeId.
    if (nodeSettings == null)
    {
      healNodeSettings(systemSettings, nodeId);
      nodeSettings = new ToolSettings(systemSettings.getApplication(), systemSettings.getType(),
              new ToolSettings.SettingsAttribute(systemSettings.getToolEnabledSetting().getAvailability(), nodeId),
              new ToolSettings.SettingsAttribute(systemSettings.getGuestAllowedSetting().getAvailability(), nodeId),
              new ToolSettings.SettingsAttribute(systemSettings.getObserverAllowedSetting().getAvailability(), nodeId));
    }

    ToolSettings.SettingsAttribute toolEnabledSetting = reconcileSettings(systemSettings.getToolEnabledSetting(),
                                                                          nodeSettings.getToolEnabledSetting());

    ToolSettings.SettingsAttribute guestAllowedSetting = reconcileSettings(systemSettings.getGuestAllowedSetting(),
                                                                           nodeSettings.getGuestAllowedSetting());

    ToolSettings.SettingsAttribute observerAllowedSetting = reconcileSettings(systemSettings.getObserverAllowedSetting(),
                                                                              nodeSettings.getObserverAllowedSetting());


    return new ToolSettings(systemSettings.getApplication(), systemSettings.getType(),
                            toolEnabledSetting, guestAllowedSetting, observerAllowedSetting);
  }

  /**
   * Populate course content handler settings for the course
   * @param course course object
   * @throws PersistenceException PersistenceException
   */
  private void healCourseContentHandlerSettings(Course course) throws PersistenceException
  {
    CourseContentHandlersDbPersister.Default.getInstance().populateCourseContentHandlers(course);
  }

  /**
   * Healer for cases where course tool setting does not exist
   * for a course and tool. This would insert course level setting
   * for the tool for the course, propagating parent level settings
   * down to course.
   * @param courseId course id
   * @param parentSettings parent tool settings
   * @throws PersistenceException
   */
  private void healCourseToolSettings(Id courseId, ToolSettings parentSettings)
    throws PersistenceException
  {
    CourseNavigationApplication courseApp = new CourseNavigationApplication();
    courseApp.setApplication(parentSettings.getIdentifier());
    courseApp.setCourseId(courseId);
    courseApp.setIsEnabled(new CourseToolSettings.CourseSettingsAttribute(
                                 parentSettings.getToolEnabledSetting()).isAvailable());
    courseApp.setAllowGuests(new CourseToolSettings.CourseSettingsAttribute(
                                  parentSettings.getGuestAllowedSetting()).isAvailable());
    courseApp.setAllowObservers(new CourseToolSettings.CourseSettingsAttribute(
                                parentSettings.getObserverAllowedSetting()).isAvailable());

    try
    {
      CourseNavigationApplicationDbPersister.Default.getInstance().persist(courseApp);
    }
    catch (ValidationException e)
    {
      throw new PersistenceException(e);
    }
  }

  /**
   * Healer for cases where node tool setting does not exist
   * for a node and tool. This would insert node level setting
   * for the tool for the node, propagating parent level settings
   * down to node.
   * For content handlers this method is called only for top-level
   * handlers.
   * @param systemSetting
   * @param nodeId
   * @throws PersistenceException
   */
  private void healNodeSettings(ToolSettings systemSetting, Id nodeId)
    throws PersistenceException
  {
    // A non-null application marks an application tool, which gets one affiliate per setting type.
    // Otherwise the setting belongs to a content handler.
    if (systemSetting.getApplication() != null)
    {
      List<NavigationApplicationSetting> nodeSettings = ToolSettingsUtil.buildToolSettingsBundle(systemSetting);
      for (NavigationApplicationSetting settings : nodeSettings)
      {
        _appAffiliateManager.introduceAffiliate(settings, nodeId);
      }
    }
    else
    {
      ContentHandlerSetting nodeSettings = ContentHandlerSetting.getInstance(systemSetting);
      _chAffiliateManager.introduceAffiliate(nodeSettings, nodeId);
    }
  }

  /**
   * Reconciles two settings following a trickle down inheritance model.
   * If the parent setting is locked, it is propagated down to the child,
   * otherwise the child setting is used
   * @param parentSetting parent settings
   * @param childSetting child settings
   * @return the reconciled setting
   */
  private ToolSettings.SettingsAttribute reconcileSettings(ToolSettings.SettingsAttribute parentSetting,
                                              ToolSettings.SettingsAttribute childSetting)
  {
    // A locked parent is returned as is, so the result keeps the parent's node id. Otherwise the
    // child is returned unchanged, even when it is null.
    if (parentSetting.getAvailability().isLocked())
    {
      return parentSetting;
    }
    else
    {
      return childSetting;
    }
  }

  /**
   * Checks level for potential locked settings problems.
   * @param available
   * @param guestAllowed
   * @param observerAllowed
   * @param parentSettings
   * @throws ToolSettingsException with ErrorKey CannotOverrideLockedSetting for problem
   */
  private void validateForSave(Boolean available, Boolean guestAllowed, Boolean observerAllowed,
                               ToolSettings parentSettings)
    throws ToolSettingsException
  {
    // If this level is locking, cannot force a different setting
    boolean canOverride = true;
    StringBuilder lockedSettings = new StringBuilder();
    // Only settings that are being changed are checked. Guest and observer are checked only where
    // they apply to the tool.
    if (null != available && parentSettings.getToolEnabledSetting().isLocked())
    {
      lockedSettings.append("enabled");
      canOverride = false;
    }
    if (null != guestAllowed && parentSettings.getGuestAllowedSetting().isApplicable() &&
        parentSettings.getGuestAllowedSetting().isLocked())
    {
      // A comma goes in only after an earlier name. With enabled and guest both locked, the
      // message reads "<identifier> [enabled,guest] setting(s) are locked...".
      lockedSettings.append(canOverride ? "" : ",").append("guest");
      canOverride = false;
    }
    if (null != observerAllowed && parentSettings.getObserverAllowedSetting().isApplicable() &&
        parentSettings.getObserverAllowedSetting().isLocked())
    {
      lockedSettings.append(canOverride ? "" : ",").append("observer");
      canOverride = false;
    }

    if (!canOverride)
    {
      throw new ToolSettingsException(ToolSettingsException.ErrorKey.CannotOverrideLockedSetting,
                                      parentSettings.getIdentifier() + " [" + lockedSettings.toString() +
                                      "] setting(s) are locked at higher level therefore cannot be overridden.");
    }
  }

  /**
   * Saves a node setting for an application and a setting type
   * @param application application
   * @param availability setting value to save
   * @param settingType setting type (TOOL, OBSERVER, or GUEST)
   * @param nodeId node id
   * @param isCourse is course tool
   * @throws PersistenceException
   * @throws ToolSettingsException
   */
  private void saveToolNodeSetting(String application, ToolSettings.Availability availability,
                                   NavigationApplicationSetting.SettingType settingType,
                                   Id nodeId, boolean isCourse)
    throws PersistenceException, ToolSettingsException
  {
    try
    {
      NavigationApplicationSetting newSetting = new NavigationApplicationSetting(application, settingType, availability, isCourse);
      ContextualizedNodeAffiliate<NavigationApplicationSetting> loadedContextualizedSetting =
        _appAffiliateManager.loadContextualizedAffiliate(nodeId, newSetting.getAffiliateIdentifier(),
                                                         newSetting.getApplicableNodeObjectType());

      // The loaded affiliate can come from an ancestor node whose value this node inherits. Only a
      // row whose context is this very node is updated; otherwise a new row is saved at this node,
      // so the ancestor's row is never edited from here.
      if (null != loadedContextualizedSetting &&
          loadedContextualizedSetting.getContext().getNodeId().equals(nodeId))
      {
        NavigationApplicationSetting loadedSetting = loadedContextualizedSetting.getNodeAffiliate();
        loadedSetting.setEnabled(availability);

        _appAffiliateManager.save(loadedSetting, new NodeAffiliateContext.LockProfile(availability.isLocked()), nodeId);
      }
      else
      {
        _appAffiliateManager.save(newSetting, new NodeAffiliateContext.LockProfile(availability.isLocked()), nodeId);
      }
    }
    catch (InstitutionalHierarchyException e)
    {
      // A hierarchy refusal from the affiliate manager is reported as CannotOverrideLockedSetting.
      throw new ToolSettingsException(ToolSettingsException.ErrorKey.CannotOverrideLockedSetting,
                                      "Cannot override setting locked at higher level of hierarchy: ["
                                      + application + "]", e);
    }
  }
}
