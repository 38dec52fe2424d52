package blackboard.persist.whatsnew;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.BbServiceManager;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManager;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.external.CustomData;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.servlet.PortalRequestContext;
import blackboard.portal.servlet.PortalUtil;
import blackboard.portal.servlet.TabPortalRequestContext;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * <code>WhatsNewCache</code> represents the cached WhatsNew component results
 * for a particular user.
 * 
 */
public class WhatsNewCache
{
  public static final String PORTAL_VIEWER_ID_ATTR = "portalviewer_id";
  
  public static final String TAB_ID_ATTR = "tab_id";

  public static final String MODULE_ID_ATTR = "module_id";
  
  public static final String COURSE_ID_ATTR = "course_id";

  private Id _userId;
  private Calendar _sinceDate;
  private Calendar _loadDate;
  private Calendar _lastLoginDate;
  private List _coursePkIds;
  private Map _courseChangesForInstructor;
  private Map _courseChangesForStudent;
  private boolean _hasInstructorRoles;
  private boolean _hasParticipantRoles;
  
  /**
   * Sole constructor.
   * 
   * @param userId
   * @param sinceDate
   * @param loadDate
   * @param lastLoginDate
   * @param coursePkIds
   * @param courseChangesForInstructor
   * @param courseChangesForStudent
   * @param hasInstructorRoles
   * @param hasParticipantRoles
   */
  WhatsNewCache(Id userId,
      Calendar sinceDate,
      Calendar loadDate,
      Calendar lastLoginDate,
      List coursePkIds,
      Map courseChangesForInstructor,
      Map courseChangesForStudent,
      boolean hasInstructorRoles,
      boolean hasParticipantRoles)
  {
    // The maps and the course Id list are stored by reference.
    super();

    _userId = userId;
    setSinceDate(sinceDate);
    setLoadDate(loadDate);
    setLastLoginDate(lastLoginDate);
    setCourseChangesForInstructor(courseChangesForInstructor);
    setCourseChangesForStudent(courseChangesForStudent);
    _coursePkIds = coursePkIds;
    _hasInstructorRoles = hasInstructorRoles;
    _hasParticipantRoles = hasParticipantRoles;
  }

  /**
   * Returns the userId of the User for this WhatsNew cache.
   * 
   * @return
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Returns the sinceDate of the User for this WhatsNew cache.
   * 
   * @return
   */
  public Calendar getSinceDate()
  {
    return _sinceDate;
  }

  private void setSinceDate(Calendar sinceDate)
  {
    _sinceDate = sinceDate;
  }

  /**
   * Returns the lastLoginDate of the User for this WhatsNew cache.
   * 
   * @return
   */
  public Calendar getLastLoginDate()
  {
    return _lastLoginDate;
  }

  private void setLastLoginDate(Calendar lastLoginDate)
  {
    _lastLoginDate = lastLoginDate;
  }

  /**
   * Returns the List of coursePkIds.
   * 
   * @return
   */
  public List getCoursePkIds()
  {
    return _coursePkIds;
  }

  /**
   * Returns true if the user has roles in one or more courses for which the
   * user is an instructor.
   * 
   * @return
   */
  public boolean hasInstructorRoles()
  {
    return _hasInstructorRoles;
  }

  /**
   * Returns true if the user has roles in one or more courses for which the
   * user is a participant.
   * 
   * @return
   */
  public boolean hasParticipantRoles()
  {
    return _hasParticipantRoles;
  }

  /**
   * Returns the List of <code>CourseChanges</code> for the courses for which the
   * user is an instructor.
   * 
   * @return
   */
  public List getCourseChangesForInstructor()
  {
    Map instructorCourseChangesMap = getCourseChangesMapForInstructor();

    if (null == instructorCourseChangesMap)
    {
      return (null);
    }

    // Each call returns a new list snapshot of the map's values, in the map's iteration order. It
    // returns null only when no map was given.
    return (new ArrayList(instructorCourseChangesMap.values()));
  }

  /**
   * Returns the <code>CourseChanges</code> for a given course for which the user is an
   * instructor.
   * 
   * @return
   */
  CourseChanges getCourseChangesForInstructor(Id coursePkId)
  {
    CourseChanges courseChanges;

    Map courseChangesMap = getCourseChangesMapForInstructor();
    // Returns null when the map is absent, the key is absent, or the key maps to null.
    if ((null != courseChangesMap) && courseChangesMap.containsKey(coursePkId))
    {
      courseChanges = (CourseChanges) courseChangesMap.get(coursePkId);
    }
    else
    {
      courseChanges = null;
    }

    return (courseChanges);
  }

  /**
   * Returns the Map of <code>CourseChanges</code> for the courses for which the
   * user is an instructor.
   * 
   * @return
   */
  private Map getCourseChangesMapForInstructor()
  {
    return (_courseChangesForInstructor);
  }

  /**
   * Sets the Map for the List of <code>CourseChanges</code> for the courses
   * for which the user is an instructor.
   * 
   * @param courseChangesForInstructor
   */
  private void setCourseChangesForInstructor(Map courseChangesForInstructor)
  {
    _courseChangesForInstructor = courseChangesForInstructor;
  }

  /**
   * Returns the List of <code>CourseChanges</code> for the courses for which the
   * user is a participant.
   * 
   * @return
   */
  public List getCourseChangesForStudent()
  {
    Map studentCourseChangesMap = getCourseChangesMapForStudent();

    if (null == studentCourseChangesMap)
    {
      return (null);
    }

    // Each call returns a new snapshot list; null means no map was given.
    return (new ArrayList(studentCourseChangesMap.values()));
  }

  /**
   * Returns the <code>CourseChanges</code> for a given course for which the user is
   * a participant.
   * 
   * @return
   */
  CourseChanges getCourseChangesForStudent(Id coursePkId)
  {
    CourseChanges courseChanges;

    Map courseChangesMap = getCourseChangesMapForStudent();
    if ((null != courseChangesMap) && courseChangesMap.containsKey(coursePkId))
    {
      courseChanges = (CourseChanges) courseChangesMap.get(coursePkId);
    }
    else
    {
      courseChanges = null;
    }

    return (courseChanges);
  }

  /**
   * Returns the Map of <code>CourseChanges</code> for the courses for which the
   * user is a participant.
   * 
   * @return
   */
  private Map getCourseChangesMapForStudent()
  {
    return (_courseChangesForStudent);
  }

  /**
   * Sets the Map for the List of <code>CourseChanges</code> for the courses for
   * which the user is a participant.
   * 
   * @param courseChangesForStudent
   */
  private void setCourseChangesForStudent(Map courseChangesForStudent)
  {
    _courseChangesForStudent = courseChangesForStudent;
  }

  /**
   * Returns the load date for this WhatsNew cache.
   * 
   * @return
   */
  public Calendar getLoadDate()
  {
    return _loadDate;
  }

  private void setLoadDate()
  {
    setLoadDate(new GregorianCalendar());
  }

  private void setLoadDate(Calendar loadDate)
  {
    _loadDate = loadDate;
  }

  /**
   * Returns the hash code for this <code>WhatsNewCache</code>. The hash code
   * is the XOR of the userId, loadDate and sinceDate.
   * 
   * @return
   */
  @Override
  public int hashCode()
  {
    if (null == getUserId())
    {
      throw new IllegalStateException();
    }

    int hashResult;

    // The load and since dates must be non-null. Calendar's hash depends on its time and settings,
    // so two caches built at different instants hash differently.
    hashResult = getUserId().hashCode() ^ getLoadDate().hashCode()
        ^ getSinceDate().hashCode();

    return (hashResult);
  }

  /**
   * Returns true if the object being compared is exactly equal
   * to this <code>WhatsNewCache</code> object.
   * 
   * @param obj Object to be compared against this <code>WhatsNewCache</code>
   */
  public boolean equals(Object obj)
  {
    if (null == obj)
    {
      return (false);
    }

    if (!(obj instanceof WhatsNewCache))
    {
      return (false);
    }
    
    // Compare the hash code values, then the user Id and dates
    if (hashCode() != obj.hashCode())
    {
      return (false);
    }

    WhatsNewCache other = (WhatsNewCache) obj;
    if (!getUserId().equals(other.getUserId())
        || !getLoadDate().equals(other.getLoadDate())
        || !getSinceDate().equals(other.getSinceDate()))
    {
      return (false);
    }
    
    return (true);
  }

  /**
   * Returns the custom data for this <code>WhatsNewCache</code>.
   * 
   * @param request HTTP servlet request
   * @return
   * @throws PersistenceException
   * @throws ValidationException
   */
  static CustomData getCustomData(HttpServletRequest request)
      throws PersistenceException, ValidationException
  {

    // Returns null when the request's module_id does not load a module. Callers then get no custom
    // data.
    Module module = getModule(request);
    if (null == module)
    {
      return null;
    }

    Id moduleId = module.getId();
    Id portalViewerId = getPortalViewerId(request);

    CustomData customData = CustomData
        .getCustomData(moduleId, portalViewerId);

    return (customData);
  }

  /**
   * Returns the custom data for this <code>WhatsNewCache</code>.
   * 
   * @param pageContext servlet page context
   * @return
   * @throws PersistenceException
   * @throws ValidationException
   */
  static CustomData getCustomData(PageContext pageContext)
  throws PersistenceException, ValidationException
{
  CustomData customData = CustomData.getModulePersonalizationData(pageContext);
     
  return (customData);
}

  /**
   * Returns the Id of the PortalViewer for this http request.
   * 
   * @param request
   * @return
   * @throws PersistenceException
   */
  public static Id getPortalViewerId(HttpServletRequest request)
      throws PersistenceException
  {    
    // The parameter may be absent; its value is passed to Id.generateId unchanged.
    String strId = request.getParameter(PORTAL_VIEWER_ID_ATTR);
    Id id = Id.generateId(PortalViewer.DATA_TYPE, strId);

    return (id);
  }

  /**
   * Returns the Module for the http request.
   * 
   * @param request
   * @return
   * @throws PersistenceException
   */
  public static Module getModule(HttpServletRequest request)
      throws PersistenceException
  {
    String strId = request.getParameter(MODULE_ID_ATTR);
    Id id = Id.generateId(Module.DATA_TYPE, strId);

    ModuleDbLoader ml = ModuleDbLoader.Default.getInstance();
    Module m = ml.loadById(id);
    return (m);
  }

  /**
   * Get a recall URL for the tab associated to whatsnew module
   * 
   * @param strTabId
   * @param strModuleId
   * @param detached
   * @return
   */
  public static String getTabRecallUrl(String strTabId, String strModuleId,
      boolean detached)
  {
    if (detached)
    {
      // The Ids are inserted as given, with no encoding. Example: tab "T", module "M" and detached
      // give "/webapps/portal/tab/T/detach_module/M/".
      return ("/webapps/portal/tab/" + strTabId + "/detach_module/"
          + strModuleId + "/");
    }
    else
    {
      return ("/webapps/portal/tab/" + strTabId + "/index.jsp");
    }
  }
  
  /**
   * Returns the CourseChanges for the current course and the current user.
   * The CourseChanges is loaded from the cached information if possible. If
   * not, the cache is recreated based on the portal viewer and user Ids.
   * 
   * @param pageContext
   * @param request
   * @return
   * @throws Exception
   */
  public static CourseChanges getCourseChangesForInstructor(PageContext pageContext,
			HttpServletRequest request) throws Exception {
    // Get the current context information.
    ContextManager ctxMgr = BbServiceManager.getContextManager();
    Context ctx = ctxMgr.getContext();
    // The course comes from the current context, not from the request. The custom data may be null
    // when no module is found.
    Id courseId = ctx.getCourseId();
    
    CustomData portalData = getCustomData(request);
    CourseChanges courseChanges = WhatsNewCacheReader
        .getCourseChangesForInstructor(pageContext, portalData, courseId);

    return (courseChanges);
  }

  /**
   * Returns the CourseChanges for the current course and the current user.
   * The CourseChanges is loaded from the cached information if possible. If
   * not, the cache is recreated based on the portal viewer and user Ids.
   * 
   * @param pageContext
   * @param request
   * @return
   * @throws Exception
   */
  public static CourseChanges getCourseChangesForStudent(PageContext pageContext,
			HttpServletRequest request) throws Exception {
    // Get the current context information.
    ContextManager ctxMgr = BbServiceManager.getContextManager();
    Context ctx = ctxMgr.getContext();
    Id courseId = ctx.getCourseId();

    CustomData portalData = getCustomData(request);
    CourseChanges courseChanges = WhatsNewCacheReader
        .getCourseChangesForStudent(pageContext, portalData, courseId);

    return (courseChanges);
  }

  /**
   * Returns <code>WhatsNewCache</code> for the current user. The cache is
   * loaded from the cached information if possible. If not, the cache is
   * recreated based on the portal viewer and user Ids.
   * 
   * @param pageContext
   * @return
   * @throws Exception
   */
  public static WhatsNewCache getCache(PageContext pageContext)
      throws Exception {
    return (getCache(pageContext, false));
  }

  /**
   * Returns <code>WhatsNewCache</code> for the current user. The cache is
   * loaded from the cached information if possible. If not, the cache is
   * recreated based on the portal viewer and user Ids.
   * 
   * @param pageContext
   * @return
   * @throws Exception
   */
  public static WhatsNewCache getCache(PageContext pageContext, boolean isModule)
      throws Exception
  {
    // This overload finds custom data from the page context, while refreshCache finds it from
    // request parameters.
    CustomData portalData = getCustomData(pageContext);

    WhatsNewCache whatsNewCache = loadFromCustomData(pageContext, portalData,
        isModule);
    if (null == whatsNewCache)
    {
      // The since date is used only when no cache could be read. The rebuilt cache is also written
      // back, so the next read finds it.
      Calendar sinceDate = getDefaultSinceDate();

      whatsNewCache = createCache(pageContext, portalData, sinceDate, isModule);
    }

    return (whatsNewCache);
  }

  /**
   * Creates the <code>WhatsNewCache</code> for the current request and
   * stores it as custom data. The Calendar for the <code>WhatsNewCache</code>
   * is determined as of the sinceDate parameter.
   * 
   * @param pageContext
   * @param portalData
   * @param sinceDate
   * @return
   * @throws Exception
   */
  private static WhatsNewCache createCache(PageContext pageContext,
      CustomData portalData, Calendar sinceDate) throws Exception
  {
    return (createCache(pageContext, portalData, sinceDate, false));
  }

  /**
   * Creates the <code>WhatsNewCache</code> for the current request and
   * stores it as custom data. The Calendar for the <code>WhatsNewCache</code>
   * is determined as of the sinceDate parameter.
   * 
   * @param pageContext
   * @param portalData
   * @param sinceDate
   * @return
   * @throws Exception
   */
  private static WhatsNewCache createCache(PageContext pageContext,
      CustomData portalData, Calendar sinceDate, boolean isModule)
      throws Exception
  {
    Context ctx = BbServiceManager.getContextManager().getContext();
    User user = ctx.getUser();

    // The write happens before the return. If writing throws, the freshly loaded cache is not
    // returned.
    WhatsNewCache whatsNewCache = WhatsNewLoader
        .loadWhatsNewSince(user, sinceDate, pageContext, isModule);
    
    WhatsNewCacheWriter.write(pageContext, whatsNewCache, portalData);
    
    return (whatsNewCache);
  }

  /**
   * Returns the default calendar date for the <code>WhatsNewCache</code>.
   * 
   * @return
   */
  private static Calendar getDefaultSinceDate()
  {
    Calendar sinceDate = new GregorianCalendar();

    // The product is int arithmetic: 7 * 86,400,000 = 604,800,000 ms, which fits. Past 24 days it
    // would overflow before the long subtraction. Subtracting fixed milliseconds also shifts the
    // wall-clock time by the offset change across a daylight saving change.
    long sinceTime = sinceDate.getTimeInMillis() - getNumberOfDaysSince() * 24
        * 60 * 60 * 1000;

    sinceDate.setTimeInMillis(sinceTime);

    return (sinceDate);
  }

  /**
   * Returns the number of days since the calendar date for the <code>WhatsNewCache</code>
   * given by getSinceDate.
   * 
   * @return
   */
  private static int getNumberOfDaysSince()
  {
    // This value is separate from CourseChanges.getIntervalInDays.
    return (7);
  }

  /**
   * Returns the <code>WhatsNewCache</code> for the current request from the
   * specified custom data <code>WhatsNewCache</code> if possible. Returns null
   * if the <code>WhatsNewCache</code> cannot be loaded from the custom data.
   * 
   * @param portalData
   * @return
   * @throws Exception
   */
  private static WhatsNewCache loadFromCustomData(PageContext pageContext,
      CustomData portalData) throws Exception
  {
    return (loadFromCustomData(pageContext, portalData, false));
  }

  /**
   * Returns the <code>WhatsNewCache</code> for the current request from the
   * specified custom data <code>WhatsNewCache</code> if possible. Returns null
   * if the <code>WhatsNewCache</code> cannot be loaded from the custom data.
   * 
   * @param portalData
   * @return
   * @throws Exception
   */
  private static WhatsNewCache loadFromCustomData(PageContext pageContext,
      CustomData portalData, boolean isModule) throws Exception
  {
    // Null custom data counts as a cache miss, so getCache rebuilds the cache.
    if (null == portalData)
    {
      return null;
    }
    
    WhatsNewCache cache = WhatsNewCacheReader.getWhatsNewCache(pageContext,
        portalData, isModule);

    return (cache);
  }

  /**
   * Refreshes the cache and returns the refreshed <code>WhatsNewCache</code>
   * for the current request . The sinceDate for this
   * <code>WhatsNewCache</code> is the stored sinceDate, unless the stored
   * lastLoginDate is more recent.
   * 
   * @param pageContext
   * @param request
   * @return
   * @throws Exception
   */
  public static WhatsNewCache refreshCache(PageContext pageContext,
      HttpServletRequest request) throws Exception
  {
    return (refreshCache(pageContext, request, false));
  }

  /**
   * Refreshes the cache and returns the refreshed <code>WhatsNewCache</code>
   * for the current request . The sinceDate for this
   * <code>WhatsNewCache</code> is the stored sinceDate, unless the stored
   * lastLoginDate is more recent.
   * 
   * @param pageContext
   * @param request
   * @return
   * @throws Exception
   */
  public static WhatsNewCache refreshCache(PageContext pageContext,
      HttpServletRequest request, boolean isModule) throws Exception
  {
    CustomData portalData = getCustomData(request);

    WhatsNewCache currentCache = WhatsNewCacheReader.getWhatsNewCache(
        pageContext, portalData, isModule);

    // The default applies only when no cache was read; otherwise the cached since date replaces it
    // below.
    Calendar sinceDateForQuery = getDefaultSinceDate();

    if (currentCache != null)
    {
      Calendar cachedLastLogin = currentCache.getLastLoginDate();
      sinceDateForQuery = currentCache.getSinceDate();

      // Get the last access time of the current session.
      Calendar currentLastLogin = new GregorianCalendar();
      ContextManager ctxMgr = BbServiceManager.getContextManager();
      Context ctx = ctxMgr.getContext();
      currentLastLogin.setTimeInMillis(ctx.getSession()
          .getLastAccessTimeMillis());

      // Compare the last login date stored along with the cached
      // WhatsNew information with the session's last access time,
      // tolerating differences of just under a second.
      // If the cached date is after the sinceDate obtained above for the
      // cached WhatsNew information, use the cached date instead.
      if ((cachedLastLogin.getTimeInMillis()
          + MILLISECOND_TO_COUTERBALANCE < currentLastLogin.getTimeInMillis())
          && (cachedLastLogin.getTimeInMillis() > sinceDateForQuery
              .getTimeInMillis()))
      {
        sinceDateForQuery = cachedLastLogin;
      }
    }

    // The old data is cleared before rebuilding. createCache then writes the new cache, so a
    // refresh always replaces what was stored.
    WhatsNewCacheWriter.clearCache(portalData);

    WhatsNewCache refreshedCache = createCache(pageContext, portalData,
        sinceDateForQuery, isModule);

    return (refreshedCache);
  }

  /**
   * This is the tolerance, in milliseconds, used when comparing a stored login time with the
   * current one.
   */
  private static final int MILLISECOND_TO_COUTERBALANCE = 999;

  /**
   * Refreshes the cache if necessary and returns <code>WhatsNewCache</code>
   * for the current request. The cache will be refreshed with a 'sinceDate'
   * of the last login date or the default 'sinceDate' if an existing cache is
   * not found (stale cache).
   * 
   * @param pageContext
   * @return
   * @throws Exception
   */
  public static WhatsNewCache getLoginRefreshedCache(PageContext pageContext)
      throws Exception
  {
    return (getLoginRefreshedCache(pageContext, false));
  }

  /**
   * Refreshes the cache if necessary and returns <code>WhatsNewCache</code>
   * for the current request. The cache will be refreshed with a 'sinceDate'
   * of the last login date or the default 'sinceDate' if an existing cache is
   * not found (stale cache).
   * 
   * @param pageContext
   * @param isModule
   * @return
   * @throws Exception
   */
  public static WhatsNewCache getLoginRefreshedCache(PageContext pageContext,
      boolean isModule) throws Exception
  {
    CustomData portalData = getCustomData(pageContext);

    WhatsNewCache currentCache = WhatsNewCacheReader.getWhatsNewCache(
        pageContext, portalData, isModule);

    Calendar sinceDateForQuery = getDefaultSinceDate();

    if (currentCache != null)
    {
      Calendar cachedLastLogin = currentCache.getLastLoginDate();
      sinceDateForQuery = currentCache.getSinceDate();

      // Get the user's last login date.
      Calendar currentLastLogin = new GregorianCalendar();
      ContextManager ctxMgr = BbServiceManager.getContextManager();
      Context ctx = ctxMgr.getContext();
      // This path compares against the user's stored last login date, not the session's last
      // access time used by refreshCache.
      currentLastLogin = UserDbLoader.Default.getInstance()
          .loadById(ctx.getSession().getUserId()).getLastLoginDate();

      // Compare the last login date stored along with the cached
      // WhatsNew information with the user's last login date,
      // tolerating differences of just under a second.
      // If the cached date is after the sinceDate obtained above for the
      // cached WhatsNew information, use the cached date instead.
      if ((cachedLastLogin.getTimeInMillis()
          + MILLISECOND_TO_COUTERBALANCE < currentLastLogin.getTimeInMillis()))
      {
        // Any login newer by more than 999 ms forces a rebuild. The since date only moves to the
        // cached login if that login is later than it.
        if (cachedLastLogin.getTimeInMillis() > sinceDateForQuery
            .getTimeInMillis())
        {
          sinceDateForQuery = cachedLastLogin;
        }

        WhatsNewCacheWriter.clearCache(portalData);

        WhatsNewCache refreshedCache = createCache(pageContext, portalData,
            sinceDateForQuery, isModule);

        return (refreshedCache);
      }
    }

    // Reached when there is no cache or the login has not changed. getCache reads again and
    // rebuilds with the default since date on a miss.
    return (getCache(pageContext, isModule));
  }

  /**
   * Returns the recall URL for the specified http request associated to a
   * WhatsNew module. This allows the WhatsNew module to be refreshed within a
   * tab portal context.
   * 
   * @param request
   * @param detached
   * @return
   */
  public static String getRefreshRecallUrl(HttpServletRequest request,
      boolean detached)
  {
    String strTabId = request.getParameter(TAB_ID_ATTR);
    String strModuleId = request.getParameter(MODULE_ID_ATTR);

    // A missing parameter becomes the text "null" in the URL through string concatenation.
    String recallUrl = getTabRecallUrl(strTabId, strModuleId, detached);

    return (recallUrl);
  }
  
  /**
   * Returns the URL for refreshing the cache.
   * 
   * @return
   */
  public static String getRefreshUrl(PageContext pageContext)
  {
    return (getWhatsNewFollowOnUrl("/webapps/portal/whatsnew/refresh.jsp", null,
        pageContext));
  }

  /**
   * Returns the URL for the detailed view page for the specified Id.
   * 
   * @param courseId
   * @return
   */
  public static String getDetailedViewUrl(Id courseId, PageContext pageContext)
  {
    return (getWhatsNewFollowOnUrl("/webapps/portal/whatsnew/detailed-view.jsp", courseId,
        pageContext));
  }
  
  /**
   * Returns an URL for a WhatsNew follow-on page (detailed view or refresh)
   * based on the specified uri and a course Id (if needed). The Id value is
   * not required for the refresh uri.
   * 
   * @param uri
   * @param courseId
   * @param pageContext
   * @return
   */
  private static String getWhatsNewFollowOnUrl(String uri, Id courseId,
    PageContext pageContext)
  {
    StringBuffer urlBuf = new StringBuffer(uri);
    
    // Any failure is logged and the bare uri is returned. The buffer is only appended after every
    // step has succeeded, so the result is either the bare uri or the full URL.
    try
    {
      Module module = PortalUtil.getModule(pageContext);
      Id moduleId = module.getId();

      // Hashtable rejects null values, so each put is guarded by a null check. Parameter order in
      // the query string is not fixed.
      Map queryStringParams = new Hashtable();
      
      if (null != moduleId)
      {
        queryStringParams.put(MODULE_ID_ATTR, moduleId.toExternalString());      
      }
      
      if (null != courseId)
      {
        queryStringParams.put(COURSE_ID_ATTR, courseId.toExternalString());
      }
      
      PortalRequestContext prc = PortalUtil.getPortalRequestContext(pageContext);
      if (! StringUtil.isEmpty(prc.getAreaName()))
      {
        Id portalViewerId = prc.getPortalViewerId();
        
        // This runs only when an area name is present. If the context is not a tab context, the
        // cast throws and the bare uri is returned.
        Tab tab = ((TabPortalRequestContext)prc).getTab();
        Id tabId = tab.getId();
        
        if (null != portalViewerId)
        {
          queryStringParams.put(PORTAL_VIEWER_ID_ATTR, portalViewerId
              .toExternalString());
        }
        
        if (null != tabId)
        {
          queryStringParams.put(TAB_ID_ATTR, tabId.toExternalString());
        }
      }
      
      String queryString = UrlUtil.getQueryString(queryStringParams);
      
      // A "?" is added only if the query string lacks one. An empty query string yields the uri
      // followed by "?".
      if (!(queryString.startsWith("?")))
      {
        urlBuf.append("?");
      }
      
      urlBuf.append(queryString);      
    }
    catch (Exception e)
    {
      BbServiceManager.getLogService().logError("Error in getWhatsNewFollowOnUrl method", e);
    }
    
    return (urlBuf.toString());
  }

}
