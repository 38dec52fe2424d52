package blackboard.platform.integration.service;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.PaletteItem;
import blackboard.data.navigation.PaletteItemControl;
import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.portlet.IntegratedModuleCacheData;
import blackboard.platform.integration.portlet.PortletDataElement;
import blackboard.platform.integration.provider.AuthenticationProvider;
import blackboard.platform.integration.provider.IntegrationExtension;
import blackboard.platform.integration.provider.PortletProvider;
import blackboard.platform.integration.provider.SupportProvider;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogServiceFactory;
import blackboard.portal.servlet.PortalUtil;
import blackboard.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * Utility class for integration
 */
public class IntegrationUtils
{
  /**
   * Separates the four fields of one cookie in the string built by getCookieString.
   */
  static final String SEMI_DELIMITER = ";";
  
  /**
   * Separates whole cookies from each other in the string built by getCookieString.
   */
  static final String COMMA_DELIMITER = ",";
  
  /**
   * Name of the configured log returned by getIntegrationLog.
   */
  private static final String INTEGRATION_LOG_NAME = "integration";

  /**
   * Extension point that every connector registers under; getIntegrationConnectors reads only this
   * point.
   */
  public static final String INTEGRATION_EXTENSION_POINT = "blackboard.platform.integration.integrationExtension";

  /**
   * Reads the user from the current request context, so it depends on a context having been set
   * for this thread.
   */
  public static Id getCurrentUserId()
  {
    return ContextManagerFactory.getInstance().getContext().getUserId();
  }

  /**
   * 
   * @param userId
   * @param integrationId
   * @return a string blob with cookie name, value, domain name and path, delimited by ";"
   *         between each item. Multiple items are delimited by commas.
   */
  public static final String getCookieString(Id userId, Id integrationId) 
  {
    // A null cookie set yields an empty string rather than null, so callers can always split the
    // result.
    StringBuilder cookieString = new StringBuilder();
    AuthenticationProvider authProvider = LmsProviderFactory
        .getAuthenticationProvider(integrationId);
    Set<Cookie> cookies = authProvider.getCookies(userId);

    if (null == cookies)
    {
      return cookieString.toString();
    }

    // Counts cookies written so the comma goes only between entries. For three cookies the output
    // is a;b;c;d,e;f;g;h,i;j;k;l with no trailing comma.
    int i = 0;
    for (Cookie cookie : cookies)
    {
      cookieString.append(cookie.getName());
      cookieString.append(SEMI_DELIMITER);
      cookieString.append(cookie.getValue());
      cookieString.append(SEMI_DELIMITER);
      // A null domain or path is appended as the text "null", which keeps four fields per cookie.
      cookieString.append(cookie.getDomain());
      cookieString.append(SEMI_DELIMITER);
      cookieString.append(cookie.getPath());
      if (i++ < cookies.size() - 1)
      {
        cookieString.append(COMMA_DELIMITER);
      }
    }
   
    return cookieString.toString();
  }
  
  /**
   * Unlike getCookieString, this returns null when the tab cannot be mapped to an integration; the
   * failure is logged, not thrown.
   */
  public static String getCookieStringWithTabId(Id userId, Id tabId) throws Exception
  {
    Id integrationId = null;
    try
    {
      LmsIntegrationManagerEx manager = LmsIntegrationManagerExFactory
          .getInstance();
      LmsIntegration integration = manager.getIntegrationByTabId(tabId);
      integrationId = integration.getId();
    }
    catch (Exception e)
    {
      // The message names getMyFeatures although it is logged from this method.
      LogServiceFactory.getInstance().logError(
          "getMyFeatures: Can't get LMS integration for tab id: "
              + tabId.toString(), e);
      return null;
    }
    return getCookieString(userId, integrationId);
  }

  // Retrieve list of features accessible to current user.
  public static List<PaletteItemControl> getMyFeatures(Id tabId,
      HttpServletRequest req, boolean forIndex) throws Exception
  {
    // A failed tab lookup propagates here, unlike the null return of the module-based overload.
    LmsIntegrationManagerEx manager = LmsIntegrationManagerExFactory
        .getInstance();
    LmsIntegration integration = manager.getIntegrationByTabId(tabId);
    Id integrationId = integration.getId();

    // Copies into a fresh list, so callers can modify the result without touching the list
    // rawGetMyFeatures built. The forIndex flag is not read.
    List<PaletteItemControl> realPicList = rawGetMyFeatures(integrationId, req);
    List<PaletteItemControl> picList = new ArrayList<PaletteItemControl>();
    Iterator<PaletteItemControl> i = realPicList.iterator();

    while (i.hasNext())
    {
      PaletteItemControl pic = i.next();
      picList.add(pic);
    }

    return picList;
  }

  // Retrieve list of features accessible to current user.
  public static List<PaletteItemControl> getMyFeatures(Id moduleId,
      HttpServletRequest req) throws Exception
  {
    // Returns null when the module has no integration mapping, so callers must check for null as
    // well as an empty list.
    Id integrationId = null;
    try
    {
      integrationId = ModuleLmsIntegrationDbLoader.Default.getInstance()
          .getLmsIntegrationIdByModuleId(moduleId);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError(
          "getMyFeatures: Can't get LMS integration for tab id: "
              + moduleId.toString(), e);
      return null;
    }

    return rawGetMyFeatures(integrationId, req);
  }

  // real raw get list of features for the integration id and request
  private static List<PaletteItemControl> rawGetMyFeatures(Id integrationId,
      HttpServletRequest req) throws Exception
  {
    // The portal's per-request cache is passed to the provider so it can reuse data already
    // fetched for this request.
    HashMap<String, IntegratedModuleCacheData> cache = PortalUtil
        .getCachedData(req);

    List<PortletDataElement> rawPicList = LmsProviderFactory
        .getPortletProvider(integrationId).getPortalData(
            PortletProvider.PortletType.MySettings, cache);

    // Items that fail to convert are logged and skipped, so one bad element never drops the whole
    // list.
    List<PaletteItemControl> picList = new ArrayList<PaletteItemControl>();
    for (PortletDataElement pde : rawPicList)
    {
      // Convert to PaletteItemControl; access is checked only when a request is given.
      PaletteItem pi = new PaletteItem();
      pi.setIsEnabled(true);
      pi.setType(PaletteItem.Type.HREF);
      pi.setLabel(pde.getDisplayText());
      pi.setUrl(pde.getLinkUrl());
      try
      {
        PaletteItemControl pic = PaletteItemControl.createInstance(pi);
        // With a null request the availability and access checks are skipped and every item is
        // returned.
        if (req != null)
        {
          if (!pic.isAvailable() || !pic.userHasAccess(req))
          {
            // Don't show item because user doesn't have permission.
            continue;
          }
        }
        // The icon is set only after the access check, so filtered items are never fully built.
        pic.setDefaultIcon(pde.getLinkIcon());
        picList.add(pic);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logError(
            "getMyFeatures: Can't create PaletteItemControl", e);
      }
    }
    return picList;
  }
  
  public static Log getIntegrationLog()
  {
    return LogServiceFactory.getInstance().getConfiguredLog(
        INTEGRATION_LOG_NAME);
  }
  
  /**
   * Returns all of the LMS Connectors that are supported by the platform.
   *
   * @return Map of connector types to connector names.
   */
  public static Map<String, String> getAllSupportedConnectors()
  {
      // Connectors with a blank display name are left out. If two extensions declare the same
      // type, the one iterated last wins.
      Map<String, String> supportedTargetSystems = new HashMap<String, String>();
      
      Collection<IntegrationExtension> integrationConnectors = IntegrationUtils.getIntegrationConnectors();
      
      for (IntegrationExtension thisExtension : integrationConnectors)
      {
          Set<String> connectorTypes = thisExtension.getConnectorTypes();
          for (String connectorType : connectorTypes)
          {
              if (StringUtils.isBlank(thisExtension.getConnectorName(connectorType)))
              {
                  continue;
              }
              
              supportedTargetSystems.put(connectorType, thisExtension.getConnectorName(connectorType));
          }
      }
      
      return supportedTargetSystems;
  }
  
  /**
   * Checks whether or not a navigation item is supported for the given integration ID.
   * @param integrationId the Id of the LMS Integration.
   * @param ni the navigation item to check on
   * @return true if this navigation item is supported by the current integration or not a data czar specific navigation item, false otherwise.
   */
  public static boolean isNavItemSupported(Id integrationId, NavigationItem ni)
  {
    // Handles that do not match any enum constant, including a null item or handle, count as
    // supported.
    NavigationItemFeature nif = NavigationItemFeature.fromNavigationItem(ni);
    if(null == nif)
      return true;
    
    // Items only for an external LMS ignore the support provider and depend only on whether an
    // integration id is given.
    if(nif.isOnlyExternalLms())
    {
      if(null == integrationId)
        return false;
      
      return true;
    }
    
    // Items with no mapped feature are unsupported for every integration.
    if(!nif.isSupported())
      return false;
    
    // This never throws for an unknown connector, because getSupportProvider falls back to a
    // NullSupportProvider.
    SupportProvider provider = LmsProviderFactory.getSupportProvider(integrationId);
    return provider.isFeatureSupported(nif.getFeature());
  }
  
  /**
   * Constant names must match navigation item internal handles exactly, since lookup uses valueOf.
   * Each constant pairs a feature checked through the support provider (null means none) with a
   * flag marking items available only when an integration exists.
   */
  private enum NavigationItemFeature
  {
    admin_course_archive_course(null, false),
    admin_course_course_quotas(null, false),
    admin_course_course_recycler(null, false),
    admin_course_list_actions(null, false),
    admin_course_statistics(null, false),
    admin_course_template_option(null, false),
    cp_enroll_users(null, false),
    cp_unenroll_users(null, false),
    user_roles(null, true),
    cp_course_role_modify(null, true),
    user_properties(SupportProvider.Feature.AdminEditUser, false),
    admin_course_course_properties(SupportProvider.Feature.AdminEditCourse, false),
    admin_add_course_properties(SupportProvider.Feature.AdminAddCourse, false),
    my_inst_personal_edit(SupportProvider.Feature.UserEditPersonalInformation, false),
    my_inst_personal_change_password(SupportProvider.Feature.ChangeUserPassword, false),
    password_modify(SupportProvider.Feature.ChangeUserPassword, false),
    cp_password_modify(SupportProvider.Feature.ChangeUserPassword, false),
    cp_modify_user(SupportProvider.Feature.AdminEditUser, false);
  
    private SupportProvider.Feature _supportFeature;
    private boolean _onlyExternalLms;
    
    NavigationItemFeature(SupportProvider.Feature supportFeature, boolean onlyExternalLms)
    {
      _supportFeature = supportFeature;
      _onlyExternalLms = onlyExternalLms;
    }
    
    public boolean isSupported()
    {
      return(null != _supportFeature);
    }
    
    public SupportProvider.Feature getFeature()
    {
      return _supportFeature;
    }
    
    public boolean isOnlyExternalLms()
    {
      return _onlyExternalLms;
    }
    
    /**
     * valueOf throws on an unknown or null name, and a null item throws too. All of these map to
     * null, which callers read as "not governed here".
     */
    public static final NavigationItemFeature fromNavigationItem(NavigationItem ni)
    {
      try
      {
        return NavigationItemFeature.valueOf(ni.getInternalHandle());
      }
      catch (Exception e)
      {
        // Any exceptions found will result in a null here. 
      }
      
      return null;
    }
  }
  
  
  /**
   * Gets the IntegrationExtension that is instantiated for a particular connector type. If none is found, an IntegrationException is thrown.
   * @return IntegrationExtension
   */
  public static IntegrationExtension getIntegrationExtensionForConnectorType(String integratedConnectorType)
  {
    Collection<IntegrationExtension> integrationExtensions = getIntegrationConnectors();
      
    // Scan list and see if the requested connector type is supported
    for (IntegrationExtension thisExtension : integrationExtensions)
    {
        Set<String> connectorTypes = thisExtension.getConnectorTypes();
        for (String connectorType : connectorTypes)
        {
          // The match ignores case and the first extension that declares the type wins. A null
          // argument throws NullPointerException.
          if(integratedConnectorType.equalsIgnoreCase(connectorType))
          {
             return thisExtension; 
          }
        }
    }
    
    // Both logs and throws, so callers that only catch still leave a record.
    LogServiceFactory.getInstance().logError("Failed to find the connector:" + integratedConnectorType);
    throw new IntegrationException("Failed to find the connector: " + integratedConnectorType);
    
  }
    
  /**
   * Gets all the connectors configured in this environment  
   * @return Collection of IntegrationExtension
   */
  public static Collection<IntegrationExtension> getIntegrationConnectors()
  {
    // Goes to the registry on each call; nothing is cached here.
    Collection<IntegrationExtension> integrationExtensions = ExtensionRegistryFactory.getInstance()
        .getExtensions(INTEGRATION_EXTENSION_POINT);
    
    return integrationExtensions;
  }
  
  /**
   * Checks if a connector type is supported in the current environment
   * @param  connectorType type of the connector
   * @return boolean
   */
  public static boolean isConnectorTypeSupported(String connectorType)
  {
    // Any failure during the lookup, not only a missing connector, is reported as unsupported.
    try
    {
      getIntegrationExtensionForConnectorType(connectorType);
    }  
    catch(Exception e)
    {
      LogServiceFactory.getInstance().logInfo("Failed to find the connector:" + connectorType, e);
      return false;
    } 
    return true;
  }
  
}
