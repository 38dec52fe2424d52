package blackboard.platform.context;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.impl.UserDbMap;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.util.StringUtil;
import blackboard.util.TextFormat;
import blackboard.util.UrlUtil;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Encodes URLs using the current context
 * <br><br>
 * Valid Objects
 * <table border="1" cellspacing="0" cellpadding="2">
 * <tr><td>UserContext</td><td>
 *	<ul>
 *	<li>@X@USER.ID@X@ => Blackboard Username (Blackboard Internal)
 *	<li>@X@USER.BATCH_UID@X@ => Batch UID (External)
 *	<li>@X@USER.PK_STRING@X@ => Blackboard Id
 *	<li>@X@USER.LOCALE@X@ => Current Locale
 *	<li>@X@USER.INSTITUTION_ROLE@X@ => Institutional Role
 *	<li>@X@USER.PRIMARY_INSTITUTION_ROLE@X@ => Institutional Role
 *	<li>@X@USER.SECONDARY_INSTITUTION_ROLE@X@ => Institutional Roll
 *	<li>@X@USER.ROLE@X@ => Blackboard System Role (Blackboard Internal)
 * </ul>
 *	</td></tr>
 * <tr><td>CourseContext</td><td>
 *	<ul>
 * <li>@X@COURSE.ID@X@ => Course ID (Blackboard Internal)
 * <li>@X@COURSE.BATCH_UID@X@ => Course External UID
 * <li>@X@COURSE.PK_STRING@X@ => Course Blackboard Id
 * <li>@X@COURSE.URL@X@ => System URL to Course
 * <li>@X@COURSE.LOCALE@X@ => Course Locale
 * <li>@X@COURSE.ROLE@X@ => User Role in Course
 *	</ul>
 * </td></tr>
 * <tr><td>OrgContext</td><td>(Same as CourseContext but with Org instead of Course)</td></tr>
 * <tr><td>SystemContext</td><td>
 *	<ul>
 * <li>@X@SYSTEM.SITE_ID@X@ => Virtual Host Name
 * <li>@X@SYSTEM.LOCALE@X@ => System Default Locale
 *	</ul>
 * </td></tr>
 * <tr><td>ContentContext</td><td>
 * <ul>
 * <li>@X@CONTENT.ID@X@ => Content Blackboard Internal Id
 * <li>@X@CONTENT.PK_STRING@X@ => Content Blackboard Id
 * <li>@X@CONTENT.URL@X@ => Content External URL
 *	</ul>
 * </td></tr>
 * <tr><td>SessionContext</td><td>
 * <ul>
 * <li>@X@SESSION.ID@X@ => Sesion ID for the current user
 *	</ul>
 * </td></tr>
 * <tr><td>RequestContext</td><td>
 * <ul>
 * <li>@X@REQUEST.LOCALE@X@ => Request Locale (Either the Users, Org/Institution or System depending on where the Request is processed)
 * <li>@X@REQUEST.ID@X@ => Internal Blackboard Request Id
 * <li>@X@REQUEST.RETURN@X@ => Returns the return paramter on the request
 *	</ul>
 * </td></tr>
 * </table>
 *
 */
public class ContextUrlHandler
{
  /**
   * Header name is spelled "REFERER" as in the HTTP standard, not "REFERRER".
   */
  private static final String REFERRER = "REFERER";
  private static final String RETURN = "return";

  /**
   * Session global keys under which the generated request id and its creation time are stored.
   */
  private static final String REQUEST_TAG = "REQUEST.ID";
  private static final String REQUEST_TIMESTAMP_TAG = "REQUEST.ID.TIMESTAMP";

  // cached values for quick lookup and to pass the objects between calls
  private Course _course;
  /**
   * These fields cache loaded data for the life of this handler, so one instance should serve a
   * single request and context.
   */
  private Content _content;
  private User _user;
  private StringBuffer _userSecondaryRoles;
  private CourseMembership _member;


  private HttpServletRequest _request;
  private String _referrer;
  private String _url;
  private Id _courseId;

  private UserContext _uCtx;
  private CourseContext _cCtx;
  private ContentContext _cntCtx;
  private SystemContext _sCtx;
  private ContextManager _cMgr;
  private BbSession _session;
  /**
   * Generated once per handler so every REQUEST.ID token in one URL gets the same value.
   */
  private String _strRequestId;


  public ContextUrlHandler(BbSession session, HttpServletRequest request)
  {
    _request = request;
    _session = session;
    try
    {
      _cMgr = ContextManagerFactory.getInstance();
    }
    catch (Exception exc)
    {
      // The original exception is not chained; only this message reaches the caller.
      throw new RuntimeException("Failure in location ContextManager");
    }

  }


  public UserContext getUserContext()
  {
    if (_uCtx == null)
    {
      // All four context getters return the same Context object from the manager, cached
      // separately per role until a setter replaces it.
      _uCtx = _cMgr.getContext();
    }
    return _uCtx;
  }

  public SystemContext getSystemContext()
  {
    if (_sCtx == null)
    {
      _sCtx = _cMgr.getContext();
    }
    return _sCtx;
  }

  public void setUserContext(UserContext ctx)
  {
    _uCtx = ctx;
  }

  public CourseContext getCourseContext()
  {
    if (_cCtx == null)
    {
      _cCtx = _cMgr.getContext();
    }
    return _cCtx;
  }

  public ContentContext getContentContext()
  {
    if (_cntCtx == null)
    {
      _cntCtx = _cMgr.getContext();
    }
    return _cntCtx;
  }

  public void setCourseContext(CourseContext ctx)
  {
    _cCtx = ctx;
  }

  /**
   * API to Encode a Url
   *
   * @param url
   * @return the url with all context tokens replaced
   * @throws PersistenceException
   */
  public String encodeUrl(String url)
      throws PersistenceException
  {
    // If URL is null, we have nothing to do
    if (url == null || url.length() == 0)
    {
      // Null and empty input are returned unchanged.
      return (url);
    }

    // Process the incoming string
    String val = url;

    // make local copies to url and referrer
    _url = url;
    // The Referer header is used later as a fallback source for the return URL and the course id.
    _referrer = _request.getHeader(REFERRER);

    //since we may be posting from non-request or with no
    //external data at the time, there may be no referrer
    //value set.  For bb-security purposes we need *something*
    //to put in this value.  So if it's empty, set it to us.
    //It's likely that the producer of this post/url has been
    //clever enough to put it in here so we can use it.
    if (_referrer == null)
    {
      // Without a Referer header the URL being encoded stands in for it, so later lookups always
      // have a non-null string.
      _referrer = url;
    }

    // get to the context so we can determine what to check along the way
    List<ContextEntity> entityList = ContextEntity.parseContextEntity(url);

    Iterator<ContextEntity> it = entityList.iterator();
    while (it.hasNext())
    {
      ContextEntity ce = it.next();

      // Entities missing an object or attribute part are skipped and their token stays in the URL.
      if (!ce.isValid())
      {
        continue;
      }

      queryObjectAttribute(ce);

      // A null value leaves the token in place; an unmatched attribute keeps the default empty
      // value and so erases the token.
      if (ce.getValue() == null)
      {
        continue;
      }
      // Replaces every occurrence of the token text, so repeated tokens are all filled in on the
      // first pass.
      val = TextFormat.replace(val, ce.toString(), ce.getValue());

    }
    return (val);
  }

  /**
   * match object to the correct value
   *
   * @param entity
   * @throws PersistenceException
   */
  private void queryObjectAttribute(ContextEntity entity)
      throws PersistenceException
  {
    String obj = entity.getObject();
    Context ctx = _cMgr.getContext();

    // Organization tokens are handled exactly like course tokens.
    if (obj.equalsIgnoreCase(ContextEntity.OBJECT_COURSE) || obj.equalsIgnoreCase(ContextEntity.OBJECT_ORGANIZATION))
    {
      if (ctx.hasCourseContext())
      {
        loadCourseData();
        unmarshallCourseAttributes(entity);
      }
    }

    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_CONTENT))
    {
      if (ctx.hasContentContext())
      {
        if (ctx.hasCourseContext())
        {
          loadCourseData();
        }
        loadContentData();
        unmarshallContentAttributes(entity);
      }
    }

    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_SYSTEM))
    {
      unmarshallSystemAttributes(entity);
    }

    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_REQUEST))
    {
      unmarshallRequestAttributes(entity);
    }

    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_SESSION))
    {
      unmarshallSessionAttributes(entity);
    }

    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_USER))
    {
      if (ctx.hasUserContext())
      {
        loadUserData();
        unmarshallUserAttributes(entity);
      }
    }

    // since we're a course member we need a course context and a user context
    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_MEMBERSHIP))
    {
      // Membership needs both a course and a user, otherwise the token keeps its default empty
      // value.
      if (ctx.hasCourseContext())
      {
        if (ctx.hasUserContext())
        {
          loadMembershipData();
          unmarshallMembershipAttributes(entity);
        }
      }
    }
  }

  /**
   * acquire membership data
   *
   * @param entity
   */
  private void unmarshallMembershipAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    // No membership loaded means nothing is set and the token resolves to empty.
    if (_member == null)
    {
      return;
    }

    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
    {
      // The role is rendered through the database enum mapping, giving its stored string form.
      DbBbEnumMapping bbEnumMap = (DbBbEnumMapping) CourseMembershipDbMap.MAP.getMapping("Role");
      entity.setValue(bbEnumMap.enumToString(_member.getRole()));
      return;
    }
  }

  /**
   * acquire user data
   *
   * @param entity
   */
  private void unmarshallUserAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    if (_user == null)
    {
      return;
    }

    // Batch UID
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID))
    {
      entity.setValue(_user.getBatchUid());
      return;
    }
    // ID
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
    {
      entity.setValue(_user.getUserName());
      return;
    }

    // Blackboard PK String
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PK_STRING))
    {
      // The external string form of the primary key id.
      entity.setValue(_user.getId().toExternalString());
      return;
    }

    // LOcale
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE))
    {
      // USER.LOCALE and REQUEST.LOCALE both use the locale manager's current locale, not a field
      // of the user record.
      entity.setValue((LocaleManagerFactory.getInstance().getLocale()).getLocale());
      return;
    }

    // System Role
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
    {
      DbBbEnumMapping bbEnumMap = (DbBbEnumMapping) UserDbMap.MAP.getMapping("SystemRole");
      entity.setValue(bbEnumMap.enumToString(_user.getSystemRole()));
      return;
    }

    // Institutional Role
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_INST_ROLE) || att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PRIMARY_INST_ROLE))
    {
      entity.setValue(_user.getPortalRole().getRoleID());
      return;
    }

    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_SECONDARY_INST_ROLE))
    {
      // A comma separated list of secondary role ids, for example "staff,alumni"; empty when the
      // user has none.
      entity.setValue(_userSecondaryRoles.toString());
      return;
    }
  }

  /**
   * acquire course data
   *
   * @param entity
   * @throws PersistenceException
   */
  private void unmarshallCourseAttributes(ContextEntity entity)
      throws PersistenceException
  {
    String att = entity.getAttribute();
    if (_course == null)
    {
      return;
    }

    // Batch UID
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID))
    {
      entity.setValue(_course.getBatchUid());
      return;
    }

    // Course ID
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
    {
      entity.setValue(_course.getCourseId());
      return;
    }

    // Blackboard PK String
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PK_STRING))
    {
      entity.setValue(_course.getId().toExternalString());
      return;
    }

    // Course URL
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_URL))
    {
      // Built from the course id string, for example "/courses/1/ABC101/".
      String url = "/courses/1/" + _course.getCourseId() + "/";
      entity.setValue(url);
      return;
    }

    // Users role in the course
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
    {
      // Loads membership on demand because the course branch in queryObjectAttribute does not load
      // it. A user with no membership in the course leaves the token empty.
      loadMembershipData();
      if (_member != null)
      {
        entity.setValue(_member.getRole().toExternalString());
      }
      return;
    }

    // LOcale
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE))
    {
      entity.setValue(resolveLocale(_course.getLocale()));
      return;
    }

  }

  /**
   * acquire content data
   *
   * @param entity
   */
  private void unmarshallContentAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();

    if (_content == null)
    {
      return;
    }

    // Blackboard PK String
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
    {
      entity.setValue(_content.getId().toExternalString());
      return;
    }

    // Blackboard PK String
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_PK_STRING))
    {
      entity.setValue(_content.getId().toExternalString());
      return;
    }

    // Content URL
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_URL))
    {
      // Uses the cached course, which is loaded when a course context is available.
      if (_course == null)
      {
        return;
      }
      String url = "/courses/1/" + _course.getCourseId() + "/content/" + _content.getId().toExternalString();
      entity.setValue(url);
      return;
    }
  }

  /**
   * acquire request data
   *
   * @param entity
   * @throws PersistenceException
   */
  private void unmarshallRequestAttributes(ContextEntity entity)
      throws PersistenceException
  {
    String att = entity.getAttribute();

    // request ID
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
    {
      entity.setValue(extractRequestId());
      return;
    }

    // LOcale
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE))
    {
      entity.setValue((LocaleManagerFactory.getInstance().getLocale()).getLocale());
      return;
    }

    // Sources are tried in order: request query string, the URL being encoded, the referrer's
    // return parameter, and finally the referrer itself.
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_RETURN_URL))
    {
      // try the query string first, then our first pass URL
      att = extractReturnUrl(_request.getQueryString());
      if (StringUtil.isEmpty(att))
        att = extractReturnUrl(_url);

      // try the return parameter out of the url
      if (StringUtil.isEmpty(att))
        att = extractReturnUrl(_referrer);

      // if not try the referee
      if (StringUtil.isEmpty(att))
        att = _referrer;

      //default
      entity.setValue(att);

    }
  }

  /**
   * acquire the system data
   *
   * @param entity
   */
  private void unmarshallSystemAttributes(ContextEntity entity)
      throws PersistenceException
  {
    String att = entity.getAttribute();

    // SITE_ID is the host name of the current virtual host.
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_SITE_ID))
    {
      entity.setValue(getSystemContext().getVirtualHost().getHostname());
      return;
    }
    // Locale

    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_LOCALE))
    {
      entity.setValue((LocaleManagerFactory.getInstance().getDefaultLocale()).getLocale());
      return;
    }
  }

  /**
   * acquire the session data
   *
   * @param entity
   */
  private void unmarshallSessionAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();

    // session ID
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
    {
      // Uses the MD5 form of the session id.
      entity.setValue(_session.getBbSessionIdMd5());
    }
  }

  /**
   * attach and retain course data
   *
   * @throws PersistenceException
   */
  private void loadCourseData()
      throws PersistenceException
  {
    // Loaded at most once per handler.
    if (_course != null)
    {
      return;
    }
    CourseContext ctx = null;
    ctx = getCourseContext();
    if (ctx != null)
    {
      _course = ctx.getCourse();
    }
    else
    {
      // Reached only when the context manager returns no course context; the course is then loaded
      // by the id extracted from the referrer.
      CourseDbLoader cLoader = (CourseDbLoader)
          PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseDbLoader");
      _course = cLoader.loadById(extractCourseId());
    }
  }

  /**
   * attach and retain content data
   */
  private void loadContentData()
  {
    if (_content != null)
    {
      return;
    }
    ContentContext ctx = null;

    ctx = getContentContext();

    if (ctx != null)
    {
      _content = ctx.getContent();
    }
  }

  private String resolveLocale(String locale)
  {
    // An empty or null course locale falls back to the system default locale.
    if (locale != null && locale.length() > 0)
    {
      return (locale);
    }

    return ((LocaleManagerFactory.getInstance().getDefaultLocale()).getLocale());
  }

  private void loadUserData()
      throws PersistenceException
  {
    if (_user != null)
    {
      return;
    }

    UserContext ctx = null;
    ctx = getUserContext();

    if (ctx != null)
    {
      _user = ctx.getUser();
    }
    else
    {
      // Reached only when no user context is available; the user is then loaded by the session's
      // user id.
      UserDbLoader uLoader = (UserDbLoader)
          PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("UserDbLoader");

      _user = uLoader.loadById(_session.getUserId());
    }

    //load the associated portal roles for this user
    PortalRoleDbLoader proleLoader = PortalRoleDbLoader.Default.getInstance();
    // The primary portal role is reloaded and attached on each first load of the user.
    PortalRole portalRole = (PortalRole) proleLoader.loadById(_user.getPortalRoleId());
    _user.setPortalRole(portalRole);

    // Secondary roles are built once and reused for later tokens.
    if (_userSecondaryRoles == null)
    {
      //load the secondary roles and set them
      _userSecondaryRoles = new StringBuffer();
      List<PortalRole> secPortalRoles = proleLoader.loadSecondaryRolesByUserId(_user.getId());

      for (int i = 0; i < secPortalRoles.size(); i++)
      {
        // A comma goes before every entry except the first.
        if (_userSecondaryRoles.length() > 0)
        {
          _userSecondaryRoles.append(",");
        }

        PortalRole role = (PortalRole) secPortalRoles.get(i);
        _userSecondaryRoles.append(role.getRoleID());
      }
    }
  }


  private void loadMembershipData()
      throws PersistenceException
  {
    if (_member != null)
    {
      return;
    }

    CourseMembershipDbLoader mLoader = (CourseMembershipDbLoader)
        PersistenceServiceFactory.getInstance().getDbPersistenceManager().getLoader("CourseMembershipDbLoader");

    // Looks up the membership of the session user in the current course; a user who is not
    // enrolled has none and _member stays null.
    try
    {
      _member = mLoader.loadByCourseAndUserId(extractCourseId(), _session.getUserId());
    }
    catch (KeyNotFoundException knfe)
    {
    }
    return;
  }


  /**
   * return the return url
   *
   * @param url
   * @return the value of the return parameter
   */
  private String extractReturnUrl(String url)
  {
    String val = null;

    // Returns the "return" parameter of the given URL or query string.
    val = UrlUtil.getRequestParameter(url, RETURN);
    return (val);
  }

  /**
   * create the request id once and store it with its timestamp in the session
   *
   * @return the request id
   */
  private String extractRequestId()
      throws PersistenceException
  {
    // Later calls return the cached id without touching the session again.
    if (_strRequestId != null)
    {
      return _strRequestId;
    }

    _strRequestId = UuidFactory.createFormattedUuid();

    // Stores the id and, below, its creation time in the session under fixed keys, so each new
    // handler overwrites the previous request's values.
    _session.setGlobalKey(REQUEST_TAG, _strRequestId);

    // set the timestamp
    GregorianCalendar cal = new GregorianCalendar();

    _session.setGlobalKey(REQUEST_TIMESTAMP_TAG, DbUtil.calendarToString(cal));

    return (_strRequestId);
  }

  /**
   * Extract the course id from the referrer and assume the service is of a course
   *
   * @return the course id
   */
  private Id extractCourseId()
  {
    // Cached after the first successful lookup; the UNSET result is not cached.
    if (_courseId != null)
    {
      return _courseId;
    }

    if (getCourseContext() != null)
    {
      _courseId = _cCtx.getCourseId();
      return (_courseId);
    }

    // else we need to be tricky here
    DatabaseContainer dc = DatabaseContainer.getDefaultInstance();

    try
    {
      // fully tear apart the referrer
      Matcher m = Pattern.compile("/courses/_+(\\d+)_+(\\d+)/content").matcher(_referrer);
      if (!m.find())
      {
        return Id.UNSET_ID;
      }

      // On a persistence failure a runtime exception carrying the cause is thrown.
      _courseId = dc.generateId(Course.DATA_TYPE, "_" + m.group(1) + "_" + m.group(2));
    }
    catch (PatternSyntaxException pse)
    {
    }
    catch (PersistenceException pe)
    {
      throw new RuntimeException("Failure in generating course id", pe);
    }

    return (_courseId);
  }


  /**
   * encode a sample url and print the result
   *
   * @param args
   */
  public static void main(String[] args)
  {
    // Builds a handler with no session and no request to show how a URL with a context token is
    // encoded.
    ContextUrlHandler ctx = new ContextUrlHandler(null, null);

    try
    {
      // The token here is lower case, which works because object and attribute names are matched
      // case-insensitively.
      String out = ctx.encodeUrl("http://campus.example/registratar/home.jsp?request=@X@request.id@X@");

      System.out.println("out string : " + out);
    }
    catch (Exception e)
    {
      System.out.println("failure : " + e.toString());
    }
  }

  /**
   * internal object used to retain values pulled out of the url
   */
  static class ContextEntity
  {
    static final String OBJECT_SYSTEM = "SYSTEM";
    static final String OBJECT_COURSE = "COURSE";
    static final String OBJECT_CONTENT = "CONTENT";
    static final String OBJECT_ORGANIZATION = "ORGANIZATION";
    static final String OBJECT_USER = "USER";
    static final String OBJECT_SESSION = "SESSION";
    static final String OBJECT_REQUEST = "REQUEST";
    static final String OBJECT_MEMBERSHIP = "MEMBERSHIP";

    static final String ATTRIBUTE_EXTERNAL_ID = "BATCH_UID";
    static final String ATTRIBUTE_SITE_ID = "SITE_ID";
    static final String ATTRIBUTE_ID = "ID";
    static final String ATTRIBUTE_LOCALE = "LOCALE";
    static final String ATTRIBUTE_PK_STRING = "PK_STRING";
    static final String ATTRIBUTE_ROLE = "ROLE";
    static final String ATTRIBUTE_INST_ROLE = "INSTITUTION_ROLE";
    static final String ATTRIBUTE_PRIMARY_INST_ROLE = "PRIMARY_INSTITUTION_ROLE";
    static final String ATTRIBUTE_SECONDARY_INST_ROLE = "SECONDARY_INSTITUTION_ROLE";
    static final String ATTRIBUTE_RETURN_URL = "RETURN";
    static final String ATTRIBUTE_URL = "URL";

    private String _object;
    private String _attribute;
    /**
     * Starts empty so an attribute no branch handles blanks its token, while a null set by a
     * branch keeps it.
     */
    private String _value = "";

    public ContextEntity()
    {
    }

    protected String getObject()
    {
      return (_object);
    }

    protected String getAttribute()
    {
      return (_attribute);
    }

    protected String getValue()
    {
      return (_value);
    }

    protected void setValue(String val)
    {
      _value = val;
    }

    /**
     * An overload, not an override of Object.equals; it compares only the object part, ignoring
     * case.
     */
    protected boolean equals(ContextEntity ce)
    {
      if (getObject().equalsIgnoreCase(ce.getObject()))
      {
        return (true);
      }
      return (false);
    }

    protected boolean isValid()
    {
      if (_object == null ||
          _attribute == null)
      {
        return (false);
      }
      return (true);
    }

    public String toString()
    {
      // Rebuilds the token text used for replacement; this equals the source text because parsing
      // keeps the original case.
      return ("@X@" + _object + "." + _attribute + "@X@");
    }

    /**
     * return a list of contxt attribute out of the string
     *
     * @param url
     * @return the parsed entities
     */
    static List<ContextEntity> parseContextEntity(String url)
    {
      List<ContextEntity> aList = new ArrayList<ContextEntity>(10);

      try
      {
        // break the component apart
        Matcher m = Pattern.compile("@X@([^ @]+)@X@").matcher(url);

        while (m.find())
        {
          ContextEntity ce = new ContextEntity();

          // the token between the @X@ markers
          String tmp = m.group(1);

          // break apart the . in middle of the string
          int idx = tmp.indexOf(".");

          // Tokens without a dot are dropped.
          if (idx < 0)
          {
            continue;
          }

          // Splits at the first dot, so "REQUEST.ID.TIMESTAMP" gives object "REQUEST" and
          // attribute "ID.TIMESTAMP".
          ce._object = tmp.substring(0, idx);
          ce._attribute = tmp.substring(idx + 1);

          aList.add(ce);
        }
      }
      catch (PatternSyntaxException pse)
      {
      }
      return (aList);
    }
  }
}
