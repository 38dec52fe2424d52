package blackboard.platform.context.impl;

import blackboard.base.InitializationException;
import blackboard.data.IBbObject;
import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.navigation.NavigationItem;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.GroupMembershipDbLoader;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.context.AuditContainer;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextEntry;
import blackboard.platform.context.ContextHandler;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.security.DomainAdmin;
import blackboard.platform.security.DomainManager;
import blackboard.platform.security.DomainManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.EntitlementList;
import blackboard.platform.security.Entitlements;
import blackboard.platform.security.SecurityContext;
import blackboard.platform.security.SystemRole;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.vxi.data.VirtualHost;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;
import blackboard.platform.vxi.service.VirtualSystemException;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Implementation of the request context.
 */
public class ContextImpl implements Context
{
  public static final String COURSE_PARAM_NAME = "course_id";
  public static final String GROUP_PARAM_NAME = "group_id";
  public static final String CONTENT_PARAM_NAME = "content_id";
  public static final String FORM_OBJ = "form_obj";
  public static final String FORM_KEY_PARAM_NAME = "form_key";
  public static final String FORM_ID_PARAM_NAME = "form_id";
  public static final String FORM_TYPE_PARAM_NAME = "form_type";
  public static final String FORM_TYPE_LABEL = "form_type_label";
  public static final String DEPLOYMENT_PARAM_NAME = "deploymentId";
  public static String NAV_ITEM = "nav_item";
  public static String MODE = "mode";

  public static final String URL_STRING = "request.url.string";

  /**
   * This is the locale of the end user's browser, as reported by the request.
   */
  public static final String BROWSER_LOCALE = "browser.session.locale";

  /**
   * Tab ID
   */
  public static final String TAB_ID = "tab_id";

  /**
   * Tab Tab Group ID
   */
  public static final String TAB_TAB_GROUP_ID = "tab_tab_group_id";

  private static final String STR_COURSE_REQUEST = "/courses/1/";

  private static final String SECURITY_CONTEXTS = "securityContexts";

  private int _refCount;
  private boolean _resolveSession = true;
  private boolean _resolvedKeys = false;
  // whether we've attempted to load coursemembership yet
  private boolean _courseMembershipLoaded = false;
  // whether we've attempted to load the groupmembership yet
  private boolean _groupMembershipLoaded = false;
  private Context.OverrideType _contextOverride = null;

  private Id _userId = Id.UNSET_ID;
  private User _user;
  private Id _courseId = Id.UNSET_ID;
  private Course _course;
  private CourseMembership _courseMembership = null;
  private Id _groupId = Id.UNSET_ID;
  private Group _group;
  private GroupMembership _groupMembership = null;
  private String _ipAddress = "";
  private Id _contentId = Id.UNSET_ID;
  private Content _content;
  private VirtualHost _virtualHost;
  private VirtualInstallation _virtualInstallation;
  private String _strHostName;
  private BbSession _session;
  private Map<String, Object> _hMap;
  private HttpServletRequest _request;
  private EntitlementList _entitlements;
  private IBbObject _contextTarget;
  // per request context handlers
  private Collection<ContextHandler> _contextHandlers;

  /**
   * Constructor
   * 
   * @param req
   * @param contextHandlers
   */
  public ContextImpl(HttpServletRequest req, Collection<ContextHandler> contextHandlers)
  {
    _strHostName = req.getServerName();
    _contextHandlers = contextHandlers;
    _hMap = new HashMap<String, Object>();
    _request = req;
  }

  /**
   * Initializes a ContextImpl object for the passed host name alone
   */
  ContextImpl(String hostName, Collection<ContextHandler> contextHandlers)
  {
    _strHostName = hostName;
    _contextHandlers = contextHandlers;
    _hMap = new HashMap<String, Object>();
  }

  public HttpServletRequest getRequest()
  {
    return _request;
  }

  void resolveKeys()
  {
    loadContentId(_request);
    loadCourseId(_request);
    loadGroupId(_request);
    loadRequestInformation(_request);
    loadIPAddress(_request);
    loadTarget(_request);
    loadContextOverride(_request);
    loadContextHandlers(_request);

    _resolvedKeys = true;
    _resolveSession = true;
  }

  private void loadIPAddress(HttpServletRequest request)
  {
    // X-Forwarded-For is taken only from a proxy named in bbconfig.webserver.trusted.proxies
    // (addresses separated by ','); a client's own header is not
    String proxies = ConfigurationServiceFactory.getInstance().getBbProperty("bbconfig.webserver.trusted.proxies", "");
    _ipAddress = Arrays.asList(proxies.split("\\s*,\\s*")).contains(request.getRemoteAddr()) ? request.getHeader("X-Forwarded-For") : null;
    if (_ipAddress != null)
    {
      // the X-Forwarded-For header could be one IP or many separated by ','; the last is the one
      // the named proxy added, those before it came with the request
      int commaIndex = _ipAddress.lastIndexOf(",");
      if (commaIndex != -1)
        _ipAddress = _ipAddress.substring(commaIndex + 1).trim();
      // Truncate to at most 16 characters
      if (_ipAddress.length() > 16)
        _ipAddress = _ipAddress.substring(0, 16);
    }
    else
    {
      // the standard request IP is used when X-Forwarded-For is not set or not from a named proxy
      _ipAddress = request.getRemoteAddr();
    }
  }

  /**
   * This method will compare the HttpServletRequest object that was passed in to the one that is
   * part of this context object. If they are the same, then the keys were read out of a request and
   * the method returns true. If the request objects are different (or if the request is null), then
   * the keys were retrieved some other way and the method returns false.
   * 
   * @return boolean
   */
  public boolean hasResolvedKeysFromRequest(HttpServletRequest req)
  {
    return ((_resolvedKeys) && (req != null) && (req.equals(_request)));
  }

  /**
   * Initializes a ContextImpl object for the passed VirtualHost
   * 
   * @param virtualHost
   */
  public ContextImpl(VirtualHost virtualHost, Collection<ContextHandler> contextHandlers)
  {
    _virtualHost = virtualHost;
    _contextHandlers = contextHandlers;
    _hMap = new HashMap<String, Object>();
  }

  /**
   * Initializes a ContextImpl object for the passed VirtualInstallation
   * 
   * @param virtualInstallation
   */
  public ContextImpl(VirtualInstallation virtualInstallation,
      Collection<ContextHandler> contextHandlers)
  {
    _virtualInstallation = virtualInstallation;
    _contextHandlers = contextHandlers;
    _hMap = new HashMap<String, Object>();
  }

  public ContextImpl(VirtualHost virtualHost, VirtualInstallation virtualInstallation,
      Collection<ContextHandler> contextHandlers)
  {
    _virtualHost = virtualHost;
    _virtualInstallation = virtualInstallation;
    _contextHandlers = contextHandlers;
    _hMap = new HashMap<String, Object>();
  }

  /**
   * Determines if the contexts are the same.
   * 
   * @param cmp
   * @return
   */
  public boolean equals(ContextImpl cmp)
  {
    if (checkIdEquality(getGroupId(), cmp.getGroupId()))
      if (checkIdEquality(getUserId(), cmp.getUserId()))
        if (checkIdEquality(getCourseId(), cmp.getCourseId()))
          if (checkIdEquality(getContentId(), cmp.getContentId()))
            if (getVirtualHostKey().equals(cmp.getVirtualHostKey()))
              if (getVirtualInstallationBbUid().equals(cmp.getVirtualInstallationBbUid()))
                if (getAttributes().equals(cmp.getAttributes()))
                  return true;
    return false;
  }

  /**
   * Copies all info from the target context and places it into this context.
   * 
   * @param target
   */
  void merge(Context target)
  {
    Id userId = target.getUserId();
    if (ContextImpl.isChangedId(userId, _userId))
    {
      _userId = userId;
      _user = null;
      _courseMembership = null;
      _courseMembershipLoaded = false;
      _groupMembership = null;
      _groupMembershipLoaded = false;
    }
    Id courseId = target.getCourseId();
    if (ContextImpl.isChangedId(courseId, _courseId))
    {
      _courseId = courseId;
      _course = null;
      _courseMembership = null;
      _courseMembershipLoaded = false;
      _groupMembership = null;
      _groupMembershipLoaded = false;
    }

    Id groupId = target.getGroupId();
    if (ContextImpl.isChangedId(groupId, _groupId))
    {
      _groupId = groupId;
      _group = null;
      _groupMembership = null;
      _groupMembershipLoaded = false;
    }
    Id contentId = target.getContentId();
    if (ContextImpl.isChangedId(contentId, _contentId))
    {
      _contentId = contentId;
      _content = null;
    }
    try
    {
      VirtualHost vHost = target.getVirtualHost();
      if (null != vHost && !vHost.equals(_virtualHost))
        _virtualHost = vHost;
      VirtualInstallation vi = target.getVirtualInstallation();
      if (null != vi && !vi.equals(_virtualInstallation))
        _virtualInstallation = vi;
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logError("", e);
    }
    _hMap.putAll(target.getAttributes());
  }

  /**
   * @return a list of SecurityContexts
   */
  @SuppressWarnings("unchecked")
  public List<SecurityContext> getSecurityContexts()
  {
    // lazily initialize the attribute
    List<SecurityContext> contexts = (List<SecurityContext>) getAttribute(SECURITY_CONTEXTS);
    if (null == contexts)
    {
      contexts = new ArrayList<SecurityContext>();
      for (ContextHandler handler : _contextHandlers)
      {
        List<SecurityContext> handlerContexts = handler.getSecurityContexts(this);
        if (null != handlerContexts)
          contexts.addAll(handlerContexts);
      }
      setAttribute(SECURITY_CONTEXTS, contexts);
    }
    return contexts;
  }

  // /////////////////////////////////////The following is to support debugging

  /**
   * Returns a string representation of this object.
   */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    // added this so it's easier to read if you print it out.. it can be
    // changed to "\n" if you want a real break.
    String strLineSep = " ";

    sb.append("Group Id : " + getGroupId());
    sb.append(strLineSep);

    sb.append("User Id : " + getUserId());
    sb.append(strLineSep);

    sb.append("Course Id : " + getCourseId());
    sb.append(strLineSep);

    sb.append("Content Id : " + getContentId());
    sb.append(strLineSep);

    sb.append("Virtual Host Key : " + getVirtualHostKey());
    sb.append(strLineSep);

    sb.append("Virtual Host Installation BbUid : " + getVirtualInstallationBbUid());

    return sb.toString();
  }

  /**
   * check equality of 2 Id Object.
   * 
   * @param orig
   *          id1
   * @param current
   *          id2
   * @return boolean True if 2 Id's are identical.
   */
  private boolean checkIdEquality(Id orig, Id current)
  {
    if (orig == null || current == null)
    {
      if (orig == null && current == null)
      {
        return true;
      }
    }
    else if (orig == Id.UNSET_ID && current == Id.UNSET_ID)
    {
      return true;
    }
    else if (orig != Id.UNSET_ID && current != Id.UNSET_ID)
    {
      if (orig.equals(current))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Constructor by id's and virtual host id.
   * 
   * @param virtualHostId
   * @param courseId
   * @param userId
   * @param groupId
   * @param contentId
   * @param contextHandlers
   */
  ContextImpl(Id virtualHostId, Id courseId, Id userId, Id groupId, Id contentId,
      Collection<ContextHandler> contextHandlers)
  {
    _userId = userId;
    _groupId = groupId;
    _courseId = courseId;
    _contentId = contentId;
    _contextHandlers = contextHandlers;

    _hMap = new HashMap<String, Object>();

    VirtualInstallationManager vm = VirtualInstallationManagerFactory.getInstance();
    _virtualHost = vm.getVirtualHostById(virtualHostId);
    _virtualInstallation = vm.getVirtualInstallationById(_virtualHost.getVirtualInstallationId());

    _resolveSession = false;
  }

  private void resolveSessionData()
  {
    if (_resolveSession)
    {
      _resolveSession = false;
      _userId = Id.UNSET_ID;
      _session = null;
      if (_request != null)
      {
        BbSessionManagerService bMgr = null;
        bMgr = BbSessionManagerServiceFactory.getInstance();
        _session = bMgr.getSession(_request);
        _userId = _session.getUserId();
      }
    }
  }

  /**
   * Set course id
   * 
   * @param courseId
   */
  public void setCourseId(Id courseId)
  {
    _courseId = courseId;
    _courseMembershipLoaded = false;
    _entitlements = null;
    _course = null;
  }

  /**
   * Set userId
   * 
   * @param userId
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
    _user = null;
    _courseMembership = null;
    _courseMembershipLoaded = false;
    _groupMembership = null;
    _groupMembershipLoaded = false;
    _entitlements = null;
  }

  private BbPersistenceManager getDbPersistenceManager() throws InitializationException
  {
    VirtualInstallation inst = getVirtualInstallation();
    BbPersistenceManager mgr = BbPersistenceManager.getInstance(inst);
    return mgr;
  }

  static String getStringCourseId(String requestUri)
  {
    int nIndex = requestUri.indexOf(STR_COURSE_REQUEST);
    if (nIndex != -1)
    {
      int nStartIdx = nIndex + STR_COURSE_REQUEST.length();
      int nEndIdx = requestUri.indexOf("/", nStartIdx);
      if (nEndIdx == -1)
        nEndIdx = requestUri.length();
      return requestUri.substring(nStartIdx, nEndIdx);
    }
    else
    {
      return null;
    }
  }

  /**
   * Loads course id from the request.
   * 
   * @param req
   */
  private void loadCourseId(HttpServletRequest req)
  {
    _courseId = Id.UNSET_ID;
    String coursePkStr = UrlUtil.getRequestParameter(req, COURSE_PARAM_NAME);
    if (!StringUtil.isEmpty(coursePkStr))
    {
      try
      {
        _courseId = getDbPersistenceManager().generateId(Course.DATA_TYPE, coursePkStr);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo(
            "Error generating id from course context string: " + coursePkStr, e);
      }
    } else {
      String courseIdStr = getStringCourseId(req.getRequestURI());
      if (!StringUtil.isEmpty(courseIdStr))
      {
        try
        {
          _course = CourseDbLoader.Default.getInstance().loadByCourseId(courseIdStr);
          _courseId = _course.getId();
        }
        catch (KeyNotFoundException e)
        {
          LogServiceFactory.getInstance().logInfo("Course not found in DB.  courseID: "
              + courseIdStr, e);
        }
        catch (PersistenceException e)
        {
          LogServiceFactory.getInstance()
              .logInfo("Error loading course from db.  courseID: " + courseIdStr, e);
        }
      }
    }
  }

  /**
   * Loads group id from the request.
   * 
   * @param req
   */
  private void loadGroupId(HttpServletRequest req)
  {
    _groupId = Id.UNSET_ID;
    String groupPkStr = UrlUtil.getRequestParameter(req, GROUP_PARAM_NAME);
    if (!StringUtil.isEmpty(groupPkStr))
    {
      try
      {
        _groupId = getDbPersistenceManager().generateId(Group.DATA_TYPE, groupPkStr);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo(
            "Error generating id from group context string: " + groupPkStr, e);
      }
    }
  }

  /**
   * Loads content id from the request.
   * 
   * @param req
   */
  private void loadContentId(HttpServletRequest req)
  {
    _contentId = Id.UNSET_ID;
    String contentPkStr = UrlUtil.getRequestParameter(req, CONTENT_PARAM_NAME);
    if (!StringUtil.isEmpty(contentPkStr))
    {
      try
      {
        _contentId = getDbPersistenceManager().generateId(Content.DATA_TYPE, contentPkStr);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo(
            "Error generating id from content context string: " + contentPkStr, e);
      }
    } 
  }

  /**
   * Loads request specific information such as the request URL and the guest session and browser
   * locale values.
   * 
   * @param req
   */
  private void loadRequestInformation(HttpServletRequest req)
  {
    // Add the request url to the hashmap
    setAttribute(URL_STRING, req.getRequestURL().toString());

    // Add the guest session locale to the hashmap
    String locale = RequestUtil.getCookie(req, "guest.session.locale");
    if (!StringUtil.isEmpty(locale))
    {
      setAttribute("guest.session.locale", locale);
    }

    // Set the browser locale - it is the same as what Java thinks it is,
    // but reformatted as language_COUNTRY.
    Locale lObj = req.getLocale();
    if (lObj != null)
    {
      StringBuffer sb = new StringBuffer();
      sb.append(lObj.getLanguage());
      sb.append("_");

      if (lObj.getCountry().length() > 0)
      {
        sb.append(lObj.getCountry());
      }
      else
      {
        sb.append(lObj.getLanguage().toUpperCase());
      }

      setAttribute(BROWSER_LOCALE, sb.toString());
    }

    // Set the http session on the context
    setAttribute("request.http_session", req.getSession());
  }

  private void loadTarget(HttpServletRequest req)
  {
    String targetId = req.getParameter("user_id");
    if (!StringUtil.isEmpty(targetId))
    {
      try
      {
        Id id = PersistenceServiceFactory.getInstance().getDbPersistenceManager()
            .generateId(User.DATA_TYPE, targetId);
        _contextTarget = UserDbLoader.Default.getInstance().loadById(id);
      }
      catch (Exception e)
      {
        // the target user is left unset if it cannot be loaded
      }
    }
  }

  /**
   * If the parameter is present, sets the context override from it.
   * 
   * @param req
   */
  private void loadContextOverride(HttpServletRequest req)
  {
    String override = req.getParameter("context_override");
    if (!StringUtil.isEmpty(override))
    {
      try
      {
        _contextOverride = Context.OverrideType.valueOf(override);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Context Override request parameter is not valid");
      }
    }
  }

  /**
   * Loads all of the context handlers in the set to resolve keys for them.
   * 
   * @param req
   */
  private void loadContextHandlers(HttpServletRequest req)
  {
    try
    {
      BbPersistenceManager bpm = getDbPersistenceManager();
      for (ContextHandler c : _contextHandlers)
      {
        List<ContextEntry> contextEntries = c.resolveKeys(req, bpm);
        for (ContextEntry contextEntry : contextEntries)
        {
          _hMap.put(contextEntry.getString(), contextEntry.getObject());
        }
      }
    }
    catch (InitializationException e)
    {
      LogServiceFactory.getInstance().logInfo("Error loading database persistence manager.", e);
    }
  }

  /**
   * Increment the reference count.
   * 
   * @return
   */
  protected int incRefCount()
  {
    return ++_refCount;
  }

  /**
   * Decrement the reference count.
   * 
   * @return
   */
  protected int decRefCount()
  {
    return --_refCount;
  }

  /**
   * Returns the reference count.
   * 
   * @return
   */
  protected int getRefCount()
  {
    return _refCount;
  }

  /**
   * Determines if the current context has enough information to be a content context. This does
   * not do any database calls other then checking if content ID is set.
   * 
   * @return boolean
   */
  public boolean hasContentContext()
  {
    return _contentId != null && _contentId.isSet();
  }

  /**
   * Determines if the current context has enough information to be a database context. This does
   * not do any database calls, it checks whether a host name or a virtual host is set.
   * 
   * @return <code>true</code> if there is enough information or <code>false</code> if there is
   *         not.
   */
  public boolean hasSystemContext()
  {
    if (_strHostName != null || _virtualHost != null)
    {
      return true;
    }

    return false;
  }

  /**
   * Determines if the current context has enough information to be a request context. This does not
   * do any database calls, it checks whether the request URL has been stored.
   * 
   * @return boolean
   */
  public boolean hasRequestContext()
  {
    return _hMap.containsKey(URL_STRING);
  }

  /**
   * Determines if the current context has enough information to be a user context. This does not do
   * any database calls, it does a check on if user ID is set or not.
   * 
   * @return boolean
   */
  public boolean hasUserContext()
  {
    resolveSessionData();
    return _userId != null && _userId.isSet();
  }

  /**
   * Determines if the current context has enough information to be a course context. This does not
   * do any database calls, it does a check on if course ID is set or not.
   * 
   * @return boolean
   */
  public boolean hasCourseContext()
  {
    return _courseId.isSet();
  }

  /**
   * Determines if the current context has enough information to be a group context. This does not
   * do any database calls, it does a check on if group ID is set or not.
   * 
   * @return boolean
   */
  public boolean hasGroupContext()
  {
    return _groupId.isSet();
  }

  /**
   * Gets the course ID currently set into the context.
   * 
   * @return The course ID or Id.UNSET_ID if it is not set.
   */
  public Id getCourseId()
  {
    return _courseId;
  }

  /**
   * Lazy loads the course.
   * 
   * @return The course or null if one is not set
   */
  public Course getCourse()
  {
    if (_course == null && hasCourseContext())
    {
      try
      {
        CourseDbLoader loader = (CourseDbLoader) getDbPersistenceManager()
            .getLoader("CourseDbLoader");
        _course = loader.loadById(getCourseId());

      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course", e);
      }
    }
    return _course;
  }

  /**
   * Sets the context course.
   * 
   * @param course
   */
  public void setCourse(Course course)
  {
    _course = course;
    _courseId = course.getId();
    _courseMembership = null;
    _courseMembershipLoaded = false;
    _entitlements = null;
  }

  /**
   * Lazy loads the course membership.
   * 
   * @return The course membership or null if one is not set
   */
  public CourseMembership getCourseMembership()
  {
    // try and load membership if we have not loaded it yet
    // and we have user and course
    if (!_courseMembershipLoaded && hasCourseContext() && hasUserContext())
    {
      try
      {
        CourseMembershipDbLoader loader = (CourseMembershipDbLoader) getDbPersistenceManager()
            .getLoader("CourseMembershipDbLoader");
        _courseMembership = loader.loadByCourseAndUserId(getCourseId(),
            getUserId());
        _courseMembershipLoaded = true;
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course membership", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading course membership", e);
      }
    }
    return _courseMembership;
  }

  /**
   * Returns the current request URL.
   * 
   * @return A string with the request URL, or null if the current context did not have a
   *         valid request set.
   */
  public String getRequestUrl()
  {
    // this value is stored in the attribute map
    String strUrl = (String) getAttribute(URL_STRING);
    return strUrl;
  }

  /**
   * Returns the specified request parameter value, or <code>null</code> if it was not specified.
   * 
   * @param key
   *          The parameter name
   * @return The parameter value
   */
  public String getRequestParameter(String key)
  {
    if (!hasRequestContext())
      return null;

    return _request.getParameter(key);
  }

  /**
   * Returns the current hostname
   * 
   * @return A string representing hostname.
   */
  public String getHostName()
  {
    return _strHostName;
  }

  /**
   * Returns the guest session locale, if any.
   * 
   * @return The guest session locale
   */
  public String getGuestSessionLocale()
  {
    return (String) getAttribute("guest.session.locale");
  }

  /**
   * Returns the current browser locale setting, computed from the locale reported by the request.
   * 
   * @return The locale string.
   */
  public String getBrowserLocale()
  {
    return (String) getAttribute(BROWSER_LOCALE);
  }

  /**
   * The current IP Address, if it was set
   * 
   * @return the IP Address, or an empty string if it was not loaded
   */
  public String getIPAddress()
  {
    return _ipAddress;
  }

  /**
   * Returns the current group ID being used
   * 
   * @return The group id being used.
   */
  public Id getGroupId()
  {
    return _groupId;
  }

  /**
   * Sets the group to be associated with this context.
   * 
   * @param group
   */
  public void setGroup(Group group)
  {
    _group = group;
    _groupId = group.getId();
    _groupMembership = null;
    _groupMembershipLoaded = false;
    _entitlements = null;
  }

  /**
   * Lazy loads the Group object for this context.
   * 
   * @return The group for this context or null if one is not set
   */
  public Group getGroup()
  {
    if (_group == null && hasGroupContext())
    {
      try
      {
        _group = GroupDAO.get().loadById(_groupId);
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group", e);
      }
    }
    return _group;
  }

  /**
   * Lazy loads the Group membership for this context.
   * 
   * @return The Group membership in the current course or null if one is not set
   */
  public GroupMembership getGroupMembership()
  {
    // try and load membership if we have not loaded it yet
    // and we have user and group
    if (!_groupMembershipLoaded && hasGroupContext() && hasUserContext())
    {
      try
      {
        GroupMembershipDbLoader loader = GroupMembershipDbLoader.Default.getInstance();
        _groupMembership = loader.loadByGroupAndUserId(getGroupId(), getUserId());
        _groupMembershipLoaded = true;
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group membership", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading group membership", e);
      }
    }
    return _groupMembership;
  }

  /**
   * Returns the current user id.
   * 
   * @return Id associated with the user
   */
  public Id getUserId()
  {
    if (null == _userId || Id.UNSET_ID == _userId)
      _resolveSession = true;
    resolveSessionData();

    if ((null == _userId || Id.UNSET_ID == _userId) && null != _user)
      _userId = _user.getId();
    return _userId;
  }

  /**
   * Sets the user to be associated with this context. Should be called at the time when the user is
   * created or changes.
   * 
   * @param user
   */
  public void setUser(User user)
  {
    if (user != null && isChangedId(user.getId(), _userId))
      setUserId(user.getId());
    _user = user;
  }

  /**
   * Lazy loads the User object for this context. The data is cached when it is loaded. It should be
   * invalidated (using setUser(null)) when the user object is changed.
   * 
   * @return The user for this context or null if one is not set
   */
  public User getUser()
  {
    if (_user == null && hasUserContext())
    {
      User user = null;
      // Sometimes session doesn't exist. e.g. system batch job.
      try
      {
        user = (User) ((BbSessionImpl) _session).getBbAttributes().getBbObject("User");
      }
      catch (Exception exc)
      {
        // session invalid
        LogServiceFactory.getInstance().logDebug("session invalid", exc);
      }
      if (user != null && user.getId().equals(_userId))
      {
        _user = user;
      }
      else
      {
        try
        {
          UserDbLoader loader = (UserDbLoader) getDbPersistenceManager().getLoader("UserDbLoader");
          _user = loader.loadById(getUserId());

        }
        catch (Exception e)
        {
          LogServiceFactory.getInstance().logInfo("Error loading user", e);
        }
      }
      setUser(_user);
    }
    return _user;
  }

  /**
   * Returns the current content ID being used.
   * 
   * @return The content id being used.
   */
  public Id getContentId()
  {
    return _contentId;
  }

  /**
   * Returns the content for this context if current content id is set.
   * 
   * @return The instance of content is content id is set, null otherwise.
   */
  public Content getContent()
  {
    if (_content == null && hasContentContext())
    {
      try
      {
        ContentDbLoader loader = (ContentDbLoader) getDbPersistenceManager().getLoader(
            "ContentDbLoader");
        _content = loader.loadById(getContentId());
      }
      catch (KeyNotFoundException e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading content", e);
      }
      catch (Exception e)
      {
        LogServiceFactory.getInstance().logInfo("Error loading content", e);
      }
    }
    return _content;
  }

  /**
   * Sets the content for this context. Should be called at the time when the content is created or
   * changed.
   * 
   * @param content
   *          The content object stored in the context
   */
  public void setContent(Content content)
  {
    _content = content;
    if (null != content)
      _contentId = content.getId();
    else
      _contentId = Id.UNSET_ID;
  }

  /**
   * @return the content of this context if it is available, null otherwise
   */
  public Content getAvailableContent()
  {
    Content content = getContent();
    return (content != null && content.getIsAvailable()) ? content : null;
  }

  /**
   * @return the object the request targets, if one was loaded
   */
  public IBbObject getContextTarget()
  {
    return _contextTarget;
  }

  /**
   * @return the locale of the context's user, null if there is no user
   */
  public String getLocale()
  {
    User user = getUser();
    return (user == null) ? null : user.getLocale();
  }

  /**
   * @return the named attribute of the request, null without a request
   */
  public Object getRequestAttribute(String key)
  {
    return (_request == null) ? null : _request.getAttribute(key);
  }

  /**
   * @return the audit data of this context: its user and IP address
   */
  public AuditContainer getAuditContainer()
  {
    return new AuditContainer(getUserId(), getIPAddress());
  }

  /**
   * Returns the BB UID for the Virtual Installation of this request. An empty string is returned if
   * the Virtual Installation cannot be determined or if there isn't a system context.
   * 
   * @return
   */
  private String getVirtualInstallationBbUid()
  {
    VirtualInstallation vInst = null;
    String bbuid = "";
    try
    {
      vInst = getVirtualInstallation();
      if (vInst != null)
        bbuid = vInst.getBbUid();
    }
    catch (VirtualSystemException vse)
    {
      // Do nothing, bbuid will be an empty string
    }
    return bbuid;
  }

  /**
   * Returns the Virtual Host key for this request. The returned value is the request hostname if
   * one is set, otherwise the Virtual Host hostname. An empty string will be returned if there is
   * not a system context.
   * 
   * @return
   */
  private String getVirtualHostKey()
  {
    if (!hasSystemContext())
      return "";
    if (_strHostName != null)
      return _strHostName;
    if (_virtualHost != null)
      return _virtualHost.getHostname();
    return "";
  }

  /**
   * @return
   * @throws VirtualSystemException
   * @see blackboard.platform.context.Context#getVirtualInstallation()
   */
  public VirtualInstallation getVirtualInstallation() throws VirtualSystemException
  {
    if (_virtualInstallation == null && hasSystemContext())
    {
      VirtualInstallationManager vm = VirtualInstallationManagerFactory.getInstance();
      _virtualInstallation = vm.getVirtualInstallation(this.getVirtualHostKey());
    }

    return _virtualInstallation;
  }

  /**
   * @return
   * @throws VirtualSystemException
   * @see blackboard.platform.context.Context#getVirtualHost()
   */
  public VirtualHost getVirtualHost() throws VirtualSystemException
  {
    if (_virtualHost == null && hasSystemContext())
    {
      VirtualInstallationManager vm = VirtualInstallationManagerFactory.getInstance();
      _virtualHost = vm.getVirtualHost(this.getVirtualHostKey());
    }

    return _virtualHost;
  }

  /**
   * @return
   * @see blackboard.platform.context.Context#getSession()
   */
  public BbSession getSession()
  {
    resolveSessionData();
    return _session;
  }

  /**
   * @return The HttpSession object
   */
  public HttpSession getHttpSession()
  {
    HttpSession result = null;
    if (_request != null)
    {
      result = _request.getSession();
    }
    return result;
  }

  /**
   * @return
   * @see blackboard.platform.context.Context#getEntitlements()
   */
  public Entitlements getEntitlements()
  {
    if (null == _entitlements)
    {
      _entitlements = new EntitlementList();
      CourseMembership membership = getCourseMembership();
      if (null != membership)
      {
        for (Entitlement entitlement : membership.getRole().getEntitlements())
          _entitlements.add(entitlement);
        GroupMembership groupMembership = getGroupMembership();
        if (groupMembership != null)
        {
          try
          {
            for (Entitlement gEntitlement : groupMembership.getRole().getEntitlements())
              _entitlements.add(gEntitlement);
          }
          catch (KeyNotFoundException e)
          {
            LogServiceFactory.getInstance().logError("Error loading group membership role", e);
          }
        }
      }

      try
      {
        DomainManager dm = DomainManagerFactory.getInstance();
        List<DomainAdmin> admins = dm.getUserDomainAdmins(getUserId());
        if (null != getCourse() && OverrideType.ADMIN_PANEL != getContextOverride())
        {
          List<SystemRole> roles = dm.getEffectiveRoles(admins, getCourse());
          for (SystemRole role : roles)
            _entitlements.addAll(role.getEntitlements());
        }
        else if (null != _contextTarget)
        {
          List<SystemRole> roles = dm.getEffectiveRoles(admins, _contextTarget);
          for (SystemRole role : roles)
            _entitlements.addAll(role.getEntitlements());
        }
        else
        {
          if (getUser() != null)
          {
            List<SystemRole> roles = dm.getEffectiveRoles(admins, getUser());
            for (SystemRole role : roles)
              _entitlements.addAll(role.getEntitlements());
          }
          for (DomainAdmin da : admins)
            _entitlements.addAll(da.getSystemRole().getEntitlements());
        }
      }
      catch (PersistenceException e)
      {
        LogServiceFactory.getInstance().logError("Could not load entitlements.", e);
      }

      // first add all of the entitlements
      for (ContextHandler c : _contextHandlers)
        _entitlements.addAll(c.getEffectiveEntitlements(this));

      // then check for any restrictions
      for (ContextHandler c : _contextHandlers)
      {
        Entitlements restrict = c.getRestrictedEntitlements(this);
        if (restrict != null)
        {
          EntitlementList intersection = new EntitlementList();
          for (Entitlement ent : _entitlements)
          {
            if (restrict.has(ent))
              intersection.add(ent);
          }
          _entitlements = intersection;
        }
      }
    }

    return _entitlements;
  }

  /**
   * 
   * @param name
   * @param value
   */
  public void setAttribute(String name, Object value)
  {
    _hMap.put(name, value);
  }

  /**
   * 
   * @param name
   */
  public Object getAttribute(String name)
  {
    return _hMap.get(name);
  }

  public Map<String, Object> getAttributes()
  {
    return _hMap;
  }

  public Object removeAttribute(String name)
  {
    return (_hMap.remove(name));
  }

  /**
   * This method checks to see if the new id is passed in, and if it has been changed from the old
   * id passed in. A new Id will be considered as unset if it is passed in as null.
   * 
   * @param newId
   * @param oldId
   * @return boolean Whether the IDs have changed.
   */
  public static boolean isChangedId(Id newId, Id oldId)
  {
    Id comp1, comp2;

    // The IDs can't be null
    comp1 = newId;
    comp2 = oldId;

    if (comp1 == null)
    {
      comp1 = Id.UNSET_ID;
    }

    if (comp2 == null)
    {
      comp2 = Id.UNSET_ID;
    }

    // If the new Id is not set, it is okay to have either set or not set for
    // the old value. You cannot change a value to 'not set' as nulls cannot
    // be passed in for keys.
    if (!comp1.isSet())
    {
      return false;
    }
    else
    {
      // The "Id.equals" check will return 'false' if the old id is not set
      // while the new id is. This is how we test the change operation.
      return !(comp1.equals(comp2));
    }
  }

  /**
   * @param override
   *          The context override to set.
   */
  public void setContextOverride(Context.OverrideType override)
  {
    _contextOverride = override;
  }

  /**
   * @return Returns the context override.
   */
  public Context.OverrideType getContextOverride()
  {
    return _contextOverride;
  }

  @SuppressWarnings("unchecked")
  public List<NavigationItem> getNavigationBridgeList() {
    return (List<NavigationItem>) getAttribute("nav_bridge_list");
  }

  public WorkContextInfo getWorkContext() {
    return (WorkContextInfo) getAttribute("work_context");
  }

  public Id getTabId() {
    return (Id)getAttribute(TAB_ID);
  }

  public Id getTabTabGroupId()
  {
    return (Id)getAttribute(TAB_TAB_GROUP_ID);
  }
}
