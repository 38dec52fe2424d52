package blackboard.data.course;

import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.CourseToolSettings;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationApplicationUtil;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.SimpleCourseNavigationApplication;
import blackboard.data.navigation.ToolSettings;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.navigation.CourseTocDbLoader;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.ToolSettingsManagerFactory;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.PlugInManager;
import blackboard.platform.plugin.PlugInManagerFactory;
import blackboard.util.CollectionUtils;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Utility class provide course tool information.
 */
public class CourseToolUtil
{
  /**
   * Bundle used to localize tool labels in sortCourseTools, and the default service bundle when a
   * caller passes an empty bundle name.
   */
  private static final String APP_RESOURCE_BUNDLE="application";
  
  /**
   * Returns true if the given application is enabled and available for the current course user
   * (based on the CourseMembership available by the Context Manager.)
   * @param  application  The application to check
   * @return  True if the course tool is enabled for the user returned by the Context Manager
   * @throws PersistenceException  Database error
   */
  public static boolean isToolAvailableForCurrentCourseUser( String application )
                                              throws PersistenceException
  {
    // User, course and membership all come from the current request context, so this gives the
    // same answer as passing them in directly.
    Context ctx = ContextManagerFactory.getInstance().getContext();
    return isToolAvailableForCourseUser( application,
                                         ctx.getUser(),
                                         ctx.getCourse(),
                                         ctx.getCourseMembership());
  }
  
  /**
   * Returns true if the given application is enabled and available for the given course membership
   * object (which includes both the user and course).
   * 
   * @param  application  The application to check
   * @param  membership The membership of the user to check for course tool availability.
   * @return  True if the course tool is enabled for the user corresponding to the given course membership
   * @throws PersistenceException  Database error
   */
  public static boolean isToolAvailableForCourseUser( String      application,
                                                      CourseMembership membership )
                                              throws PersistenceException
  {
    // The membership must be non-null; its course and user ids are used to load the full objects
    // before the four-argument check.
    Course  course = CourseDbLoader.Default.getInstance().loadById(membership.getCourseId());
    User user = UserDbLoader.Default.getInstance().loadById(membership.getUserId());
    return isToolAvailableForCourseUser( application,
                                         user,
                                         course,
                                         membership);
  }
  
  /**
   * Returns true if the given application is enabled and available for the given course and user 
   * objects (the course membership for that user and course combination loaded in 
   * the course membership db loader).
   * 
   * @param  application  The application to check
   * @param  user The user to check for course tool availability.
   * @param  course  The course to check for course tool availability.
   *
   * @return  True if the course tool is enabled for the given user in the given course.
   * @throws PersistenceException  Database error
   */
  public static boolean isToolAvailableForCourseUser( String application, 
                                                      User user,
                                                      Course course)
                                              throws PersistenceException
  {
    // If the user has no membership in the course, membership stays null and the check still runs.
    // Any other PersistenceException from this load is logged and rethrown.
    CourseMembership membership = null;
    try
    {
      membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), user.getId());
    }
    catch (KeyNotFoundException knfe)
    {
      //This is expected as user may not be associated with course 
      LogServiceFactory.getInstance().logDebug("No membership for user <" + user.getUserName() + "> and course <" + course.getCourseId()+ ">.");
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logError("Unexpected exception loading membership for user <" + user.getUserName() + "> and course <" + course.getCourseId()+ ">.");
      throw e;
    }
    return isToolAvailableForCourseUser( application, user, course, membership );
  }
  
  /**
   * Returns true if the given application is enabled and available for the given course and user
   * objects and the given course membership object.
   * 
   * @param  application  The application to check
   * @param  user The user to check for course tool availability.
   * @param  course  The course to check for course tool availability.
   * @param  membership  The membership for the user in the course.
   *
   * @return  True if the course tool is enabled for the given user in the given course.
   * @throws PersistenceException  Database error
   */
  public static boolean isToolAvailableForCourseUser( String application, User user, Course course, CourseMembership membership)
                                              throws PersistenceException
  {
    // An empty application is treated as available.
    if(StringUtil.isEmpty(application))
      return true;
    
    // Visibility is decided by NavigationApplicationUtil. The membership passed on may be null.
    return NavigationApplicationUtil.isCourseAppVisibleToUser(course,user,membership,application);
  }
  
  /**
   * Returns true if the user's role is guest, false otherwise.
   * 
   * @param user The user who's role we are interested in.
   * @param membership The users course memebership.
   * @return True if the given user has the Guest role, false otherwise.
   */
  public static boolean isGuestUser(User user, CourseMembership membership)
  {
	  // Without a membership the system role decides; with one, only the course role counts. So an
	  // enrolled user whose system role is guest is judged by the course role. The user must be
	  // non-null when the membership is null.
	  if((null == membership && User.SystemRole.GUEST == user.getSystemRole()) ||
	     (null != membership && RoleUtil.isGuestRole(membership.getRole())))
		  return true;
	  return false;
  }
  
  /**
   * Returns a list of course tools for given type and filter, using course tool settings.
   * 
   * @param courseId The course id for the tools.
   * @param type The course nav app db loader type.
   * @param filter The filter type to apply; null defaults to Filter.BB.
   * @param excludeInUseItems whether to exclude items that are already placed in course toc
   * @return A list of course tools.
   */
  public static List<SimpleCourseNavigationApplication> getCourseToolsByTypeAndFilter( Id courseId, 
                                                                                       NavigationApplicationDbLoader.Type type, 
                                                                                       NavigationApplicationDbLoader.Filter filter,
                                                                                       boolean excludeInUseItems)
      throws PersistenceException
  {
    // Both are required and are checked before anything is loaded. Only the filter has a default.
    if( type == null || courseId == null )
    {
      throw new IllegalArgumentException("Valid type and courseId must be specified.");
    }
    
    if( filter == null )
    {
      filter = NavigationApplicationDbLoader.Filter.BB;
    }
    
    List<CourseToolSettings> courseToolSettings = ToolSettingsManagerFactory.getInstance().loadAllCourseToolSettings(courseId,
        CourseToolSettings.CourseToolType.Application, false);
    
    // The filter runs on the settings before conversion, so filtered-out tools never reach the
    // navigation item or course toc lookups.
    courseToolSettings = NavigationApplicationUtil.applyFilter(courseToolSettings, filter, false);
    
    // Sorting also rewrites each tool's label to its localized form, so the returned objects carry
    // display labels rather than keys.
    return sortCourseTools( parseSimpleCourseNavApp(courseToolSettings, excludeInUseItems) );
  }

  /**
   * Converts course tool settings into SimpleCourseNavigationApplication objects, skipping tools that are locked off
   * or have no course entry navigation item.
   * 
   * @param courseToolSettings the course tool settings to convert
   * @param excludeInUseItems if true, exclude items that are already placed in course toc
   * @return the converted course tools
   * @throws KeyNotFoundException 
   * @throws PersistenceException 
   */
  private static List<SimpleCourseNavigationApplication> parseSimpleCourseNavApp(
      List<CourseToolSettings> courseToolSettings,
      boolean excludeInUseItems) throws KeyNotFoundException, PersistenceException
  {
    List<SimpleCourseNavigationApplication> simpleCourseNavApps =
        new ArrayList<SimpleCourseNavigationApplication>();
    for( CourseToolSettings setting : courseToolSettings )
    {
      // Tools locked off are dropped entirely. Other disabled tools are kept and only flagged
      // through setEnabled below.
      if(setting.getToolEnabledSetting().getAvailability() == ToolSettings.Availability.LockedOff)
      {
        continue;
      }

      NavigationItem navItem = null;      
      try
      {
        navItem = NavigationItemDbLoader.Default.getInstance()
          .loadByApplicationAndComponentType(setting.getIdentifier(), NavigationItem.ComponentType.COURSE_ENTRY);

      } 
      catch(KeyNotFoundException e)
      { 
        // A tool with no course-entry navigation item cannot be placed in a course menu, so it is
        // left out.
        continue;
      }
      
      // The course toc query runs once per tool, and only when exclusion is requested.
      if(navItem != null && excludeInUseItems)
      {
        List<CourseToc> tocList = CourseTocDbLoader.Default.getInstance().
            loadByCourseIdAndInternalHandle(setting.getCourseId(), 
                                            navItem.getInternalHandle());
        // Any toc entry in this course with the item's internal handle counts as already placed.
        if(CollectionUtils.notEmpty(tocList))
        {
          //item has been added to course toc - exclude this tool
          continue;
        }
      }
      
      // Every settings type other than Course maps to ORG.
      NavigationApplicationDbLoader.Type type = setting.getType() == ToolSettings.Type.Course ?
          NavigationApplicationDbLoader.Type.COURSE : NavigationApplicationDbLoader.Type.ORG;

      Id appId = setting.getCourseApplicationId();
      // "0" stands for no course application id. A non-PkId id throws ClassCastException. Example:
      // pk1 123 gives "123".
      String strAppId = ( appId == null )?"0":String.valueOf(((PkId) appId).getPk1());
      
      // The course id is also cast to PkId, so non-PkId course ids fail here.
      SimpleCourseNavigationApplication simpleCourseNavApp =
          new SimpleCourseNavigationApplication( strAppId, setting.getIdentifier(), type, setting.getApplicationLabel(), 
                                                 String.valueOf(((PkId) setting.getCourseId()).getPk1()));
            
      simpleCourseNavApp.setEnabled(setting.getToolEnabledSetting().isAvailable());
      simpleCourseNavApp.setVisible(setting.isVisible());
      simpleCourseNavApp.setAllowGuest(setting.getGuestAllowedSetting().isAvailable());
      // The allow flags carry the current setting; the canAllow flags say whether that setting
      // applies to this tool.
      simpleCourseNavApp.setCanAllowGuest(setting.getGuestAllowedSetting().isApplicable());
      simpleCourseNavApp.setAllowObserver(setting.getObserverAllowedSetting().isAvailable());
      simpleCourseNavApp.setCanAllowObserver(setting.getObserverAllowedSetting().isApplicable());

      //CHECK to see whether it is proxytool
      NavigationApplication app = setting.getApplication();
      // When there is no application, the plugin and proxy tool ids stay unset. Both are stored in
      // external string form.
      if( app != null )
      {
        Id pluginId = app.getPlugInId();
        Id proxyToolId = app.getProxyToolId();
        
        if( pluginId != null )
          simpleCourseNavApp.setPluginId(pluginId.toExternalString());
        
        if( proxyToolId != null )
          simpleCourseNavApp.setProxyToolId( proxyToolId.toExternalString());
      }

      simpleCourseNavApps.add(simpleCourseNavApp);
    }

    return simpleCourseNavApps;
  }
  
  /**
   * Sort a list of SimpleCourseNavigationApplication by localized label, and append a unavailable tool symbol 
   * from localized app string bundle for disabled tools.
   * 
   * @param  unsortedList an unsorted list of SimpleCourseNavigationApplication
   * 
   * @return list of sorted SimpleCourseNavigationApplication
   * @throws PersistenceException 
   */
  public static List<SimpleCourseNavigationApplication> sortCourseTools( List<SimpleCourseNavigationApplication> unsortedList ) 
    throws PersistenceException
  {
    BundleManager   bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle ("coursemenu");
    // The symbol is read once per call and appended to every disabled tool's label.
    String unavailableToolSymbol = bundle.getString ("unavailableToolSymbol");
        
    List<SimpleCourseNavigationApplication> result = new ArrayList<SimpleCourseNavigationApplication>();
    // Keys are the final labels, so order is plain String order: case-sensitive, not locale
    // collation. Two tools with the same final label collide and only the later one is kept.
    Map<String, SimpleCourseNavigationApplication> resultMap = new TreeMap<String, SimpleCourseNavigationApplication>();
    
    if( unsortedList != null )
    {
      // Checked once per call, not once per tool.
      boolean isPortfolioEnabled = PortfolioToolsUtil.isPortfolioAvailable();
      for( SimpleCourseNavigationApplication app : unsortedList )
      {
        if( PortfolioToolsUtil.isPortolioDependentCourseTools(app.getApplicationName() ) )
        {
          //skip the tool in unsupported portfolio build
          if( !isPortfolioEnabled )
          {
            continue;
          }
        }
        
        // skip content tools
        if(app.getApplicationName ().contains("content")){
        	continue;
        }
        
        String strLabel = getLocalizedLabelForCourseTools( app.getApplicationLabel(), 
                                                           app.getPluginId(), APP_RESOURCE_BUNDLE );
        // The suffix is added before the label becomes the map key. So a disabled tool sorts by
        // its suffixed label and does not collide with an enabled tool of the same base label.
        if( !app.isEnabled() )
        { 
            strLabel = strLabel + " " + unavailableToolSymbol;
        }
        // This mutates the objects in the input list.
        app.setApplicationLabel( strLabel );
        resultMap.put( strLabel, app );
      }
      
      result.addAll(resultMap.values());
    }
    // A null input yields an empty list, never null.
    return result;
  }
  
  /**
   * Returns the localized label for a course tool, looked up first in the plugin bundle and then in the
   * service bundle; falls back to the key itself.
   * 
   * @param strLabelKey the label key
   * @param strPluginId the external id of the plugin, may be empty
   * @param strResourceBundle the service bundle name; empty defaults to the application bundle
   * @return the localized label, or an empty string if the key is empty
   * @throws PersistenceException 
   */
  public static String getLocalizedLabelForCourseTools( String strLabelKey, String strPluginId, String strResourceBundle )
      throws PersistenceException
  {
    String strLabel = "";
    // An empty key returns "" without any bundle lookup.
    if( StringUtil.notEmpty( strLabelKey ) )
    {
      // first try the plugin bundles
      if( StringUtil.notEmpty( strPluginId ) )
      {
        Id pluginId = Id.generateId( PlugIn.DATA_TYPE, strPluginId );
        // Plugin lookup is skipped when the generated id is Id.UNSET_ID; the comparison is by
        // reference.
        if( pluginId != Id.UNSET_ID )
        {
          PlugInManager pluginMgr = PlugInManagerFactory.getInstance();
          
          // Only plugins marked as localized are asked, and only their "common" bundle.
          if( pluginMgr.isPlugInLocalized( pluginId ) )
          {
            strLabel = LocalizationUtil.getBundleString( "common", strLabelKey, pluginId );
          }
        }
      }
      
      // An empty plugin result falls through to the service bundle, then to the key itself.
      if( StringUtil.isEmpty( strLabel ) )
      {      
        if( StringUtil.isEmpty( strResourceBundle ) )
        {
          strResourceBundle = APP_RESOURCE_BUNDLE;
        }
        // Then try service bundles
        strLabel = LocalizationUtil.getServiceBundleString( strResourceBundle, strLabelKey );
      }
      if( StringUtil.isEmpty( strLabel ) )
      {
        strLabel = strLabelKey;
      }
    }
    return strLabel;
  }
}
