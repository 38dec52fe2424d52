package blackboard.apps.bb5.session;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.UserContext;
import blackboard.util.TextFormat;
import blackboard.util.UuidFactory;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.servlet.http.HttpServletRequest;

/**
 * Provides context sensitive information to HTML pages.
 */
@Deprecated
public class ContextUrlHandler
{
  // request header and session keys used to determine the requesting user and course context
  private static final String REFERRER = "REFERER";
  /**
   * Session-wide keys: the request id and its creation time are stored once per session and reused
   * by later calls.
   */
  private static final String REQUEST_TAG = "REQUEST.ID";
  private static final String REQUEST_TIMESTAMP_TAG = "REQUEST.ID.TIMESTAMP";

  /**
   * Loaded on first use and kept for the life of this handler. A null after loading leaves the
   * matching tokens unreplaced.
   */
  private Course _course;
  private User _user;
  private CourseMembership _member;

  private final BbSession _session;
  private final HttpServletRequest _request;
  private String _referrer;
  private String _url;
  private Id _courseId;
  private UserContext _uCtx;
  private CourseContext _cCtx;

  /**
   * Nothing is looked up here. Contexts, user, course and membership are fetched only when a token
   * needs them.
   */
  public ContextUrlHandler(BbSession session,
                           HttpServletRequest request)
  {
    _request = request;
    _session = session;
  }

  public UserContext getUserContext()
  {
    // A non-null result is cached. A null result is not cached, so each call repeats the lookup.
    // setUserContext overrides it.
    if (_uCtx == null)
    {
      _uCtx = _session.lookupUserContext(_request);
    }
    return _uCtx;
  }

  public void setUserContext(UserContext ctx)
  {
    _uCtx = ctx;
  }

  public CourseContext getCourseContext()
  {
    // Same caching as getUserContext. A null result is looked up again on the next call.
    if (_cCtx == null)
    {
       _cCtx = _session.lookupCourseContext(_request);
    }
    return _cCtx;
  }

  public void setCourseContext(CourseContext ctx)
  {
    _cCtx = ctx;
  }

  /**
   * Searches for the special context sensitive tags and if present, replace them with the
   * appropriate value.
   *
   * @param url the url string to encode with context sensitive data
   * @return String the encoded messaged
   */
  public String encodeUrl(String url)
    throws PersistenceException
  {
    // Null or empty input is returned as is, without reading the request.
    if (url == null || url.length() == 0)
      return url;

    String val = url;
    _url = url;
    // The Referer header is the source for the course id and the fallback return url. Without the
    // header, the url itself is searched instead.
    _referrer = _request.getHeader(REFERRER);
    if (_referrer == null)
      _referrer = url;

    ArrayList<ContextEntity> entityList = ContextEntity.parseContextEntity(url);

    // loop through the list of context sensitive objects pulled from the URL;
    // populate entity with the attribute value, if possible.
    for (Iterator<ContextEntity> it = entityList.iterator(); it.hasNext();)
    {
      ContextEntity ce = it.next();
      if (ce.isValid() == false)
        continue;

      queryObjectAttribute(ce);
      // Unknown objects or attributes, or missing data, leave the value null, so the token stays
      // in the output verbatim.
      if (ce.getValue() == null)
        continue;

      // Applied to the running result, so earlier substitutions are kept. The search text is the
      // escaped form from ContextEntity.toString.
      val = TextFormat.replace(val, ce.toString(), ce.getValue());
    }
    return val;
  }

  private void queryObjectAttribute(ContextEntity entity)
    throws PersistenceException
  {
    String obj = entity.getObject();
    // Object and attribute names match case-insensitively, so ${user.id} and ${USER.ID} resolve
    // the same way.
    if (obj.equalsIgnoreCase(ContextEntity.OBJECT_COURSE))
    {
      loadCourseData();
      unmarshallCourseAttributes(entity);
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
      loadUserData();
      unmarshallUserAttributes(entity);
    }
    else if (obj.equalsIgnoreCase(ContextEntity.OBJECT_MEMBERSHIP))
    {
      loadMembershipData();
      unmarshallMembershipAttributes(entity);
    }
  }

  private void unmarshallMembershipAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    if (_member == null)
      return;
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
      entity.setValue(_member.getRole().toString());
  }

  private void unmarshallUserAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    if (_user == null)
      return;
    // BATCH_UID gives the batch uid, ID the user name, and ROLE the one-character system role
    // code.
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID))
      entity.setValue(_user.getBatchUid());
    else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
      entity.setValue(_user.getUserName());
    else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ROLE))
      entity.setValue(String.valueOf(Bb5Util.systemRoleToChar(_user.getSystemRole())));
  }

  private void unmarshallCourseAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    if (_course == null)
      return;
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_EXTERNAL_ID))
      entity.setValue(_course.getBatchUid());
  }

  private void unmarshallRequestAttributes(ContextEntity entity)
    throws PersistenceException
  {
    String att = entity.getAttribute();
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
      entity.setValue(extractRequestId());
    else if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_RETURN_URL))
    {
      // The return parameter of the url itself wins. The referrer is tried only when the url has
      // none.
      att = extractReturnUrl(_url);
      if (att == null)
        att = extractReturnUrl(_referrer);
      entity.setValue(att);
    }
  }

  private void unmarshallSessionAttributes(ContextEntity entity)
  {
    String att = entity.getAttribute();
    if (att.equalsIgnoreCase(ContextEntity.ATTRIBUTE_ID))
      entity.setValue(_session.getBbSessionIdMd5());
  }

  /**
   * Find and load the Course object from BB database.
   *
   */
  private void loadCourseData()
  throws PersistenceException
  {
    // The course context is preferred. The database load by the course id from the referrer runs
    // only when there is no context.
    if (_course != null)
      return;

    CourseContext ctx = null;

    ctx = getCourseContext();
    if (ctx != null)
    {
      _course = ctx.getCourse();
    }
    else
    {
      CourseDbLoader cLoader = CourseDbLoader.Default.getInstance();
      _course = cLoader.loadById(extractCourseId());
    }
  }

  private void loadUserData()
  throws PersistenceException
  {
    // The user context is preferred. Otherwise the user is loaded by the session's user id.
    if (_user != null)
      return;

    UserContext ctx = null;

    ctx = getUserContext();
    if (ctx != null)
    {
      _user = ctx.getUser();
    }
    else
    {
      UserDbLoader uLoader = UserDbLoader.Default.getInstance();
      _user = uLoader.loadById(_session.getUserId());
    }
  }

  private void loadMembershipData()
  throws PersistenceException
  {
    if (_member != null)
      return;

    CourseMembershipDbLoader mLoader = CourseMembershipDbLoader.Default.getInstance();
    // Always read from the database, using the course id from the referrer and the session's user
    // id. A user who is not enrolled has none and the token is left as it is.
    try
    {
      _member = mLoader.loadByCourseAndUserId(extractCourseId(), _session.getUserId());
    }
    catch (KeyNotFoundException knfe)
    {;}

  }

  /**
   *  Parses the return url, if it exists.
   *
   * @pre url is a url string
   * @post the return url is extracted from query string
   * @param url the string of a URL
   * @return String the return url value
   */
  private String extractReturnUrl(String url)
  {
    String val = null;
    try
    {
      // Example: "a?x=1&return=/b&y=2" gives "/b". Group 2 runs to the next whitespace and is then
      // cut at the first '&'.
      Matcher m = Pattern.compile("\\?(\\S*)return=(\\S+)&?").matcher(url);
      if (!m.find())
        return null;
      val = m.group(2);
      int idx = val.indexOf("&");
      if (idx >= 0)
        val = val.substring(0, idx);
    }
    catch (PatternSyntaxException pse)
    {;}
    return val;
  }

  /**
   *  Create a session and request id key, if they have not been defined yet.
   *
   *  @post created a session and request id key in the current session
   *  @return String the value associated with the current session
   */
  private String extractRequestId()
  throws PersistenceException
  {
    // Created once per session and then reused, so every url encoded in that session gets the same
    // request id.
    String val = _session.getGlobalKey(REQUEST_TAG);
    // test to see if the request id has been generated
    if (val != null)
      return val;

    val = UuidFactory.createFormattedUuid();

    _session.setGlobalKey(REQUEST_TAG, val);
    GregorianCalendar cal = new GregorianCalendar();
    // Records when the id was created, stored next to it under its own key.
    _session.setGlobalKey(REQUEST_TIMESTAMP_TAG, DbUtil.calendarToString(cal));

    return val;
  }

  /**
   * Parses the referring url looking for the course id pattern; ie.
   *    /courses/_courseid/content
   * If more than one course pattern is found, the first one is always returned.
   */
  private Id extractCourseId()
  {
    // Cached after the first success. If the referrer has no match, the IllegalArgumentException
    // below is not caught here and escapes from encodeUrl.
    if (_courseId != null)
      return _courseId;

    try
    {
      // Matches text such as "/courses/_12_1/content". find stops at the first occurrence.
      Matcher m = Pattern.compile("/courses/_+(\\d+)_+(\\d+)/content").matcher(_referrer);
      if (!m.find())
        throw new IllegalArgumentException("No matches found.");
      _courseId = Id.generateId(Course.DATA_TYPE, "_" + m.group(1) + "_" + m.group(2));
    }
    catch (PatternSyntaxException pse)
    {;}
    catch (PersistenceException pe)
    {
      throw new RuntimeException("Failure in generating course id", pe);
    }
    return _courseId;
  }

  public static void main(String[] args)
  {
    ContextUrlHandler ctx = new ContextUrlHandler(null, null);
    try
    {
      String out = ctx.encodeUrl("http://campus.example/registratar/home.jsp?request=${request.id}");
      System.out.println("out string : " + out);
    }
    catch (Exception e)
    {
      System.out.println("failure : " + e.toString());
    }
  }

  /**
   * Internal class for holding context sensitive objects.
   * This class parses expressions of the form ${object.attribute},
   * where valid objects are:  course, user, request, session, membership
   * and properties is any value of the context object.
   */
  static class ContextEntity
  {
    // valid context sensitive objects
    static final String OBJECT_COURSE = "COURSE";
    static final String OBJECT_USER = "USER";
    static final String OBJECT_SESSION = "SESSION";
    static final String OBJECT_REQUEST = "REQUEST";
    static final String OBJECT_MEMBERSHIP = "MEMBERSHIP";

    // applicable properties of context sensitive objects
    static final String ATTRIBUTE_EXTERNAL_ID = "BATCH_UID";
    static final String ATTRIBUTE_ID = "ID";
    static final String ATTRIBUTE_ROLE = "ROLE";
    static final String ATTRIBUTE_RETURN_URL = "RETURN";

    private String _object;
    private String _attribute;
    private String _value;

    protected String getObject()
    {
      return _object;
    }

    protected String getAttribute()
    {
      return _attribute;
    }

    protected String getValue()
    {
      return _value;
    }

    protected void setValue(String val)
    {
      _value = val;
    }

    protected boolean equals(ContextEntity ce)
    {
      if (getObject().equalsIgnoreCase(ce.getObject()))
        return true;
      return false;
    }

    protected boolean isValid()
    {
      if (_object != null && _attribute != null)
        return true;
      return false;
    }

    /**
     * Returns the ${object.attribute} pattern for replacement in
     * the url.
     *
     * @return String the ${object.attribute} pattern
     */
    @Override
    public String toString()
    {
      // Gives the token with '$' and braces backslash-escaped, e.g. \$\{user.ID\}, keeping the
      // original case of both parts.
      return "\\$\\{" + _object + "." + _attribute + "\\}";
    }

    /**
     * Extracts context sensitive objects, of form ${object.attribute} and returns
     * an ArrayList of the objects.
     * @post parsed objects in url of form ${object.attribute} and returns an array of
     * ContextEntity objects; Discards expressions without a '.'; doesn't try to validate
     * particular objects, just super structure.
     * @param url the URL to search for objects
     * @return ArrayList an array of the parsed objects
     */
    static ArrayList<ContextEntity> parseContextEntity(String url)
    {
      ArrayList<ContextEntity> aList = new ArrayList<ContextEntity>(10);

      try
      {
        // The capture excludes spaces, '$' and '}', so it ends at the token's own closing brace.
        Matcher m = Pattern.compile("\\$\\{([^ \\$\\}]+)\\}").matcher(url);
        while (m.find())
        {
          ContextEntity ce = new ContextEntity();
          String tmp = m.group(1);
          // Splits at the first dot, so "user.a.b" gives object "user" and attribute "a.b". Tokens
          // without a dot are dropped.
          int idx = tmp.indexOf(".");    // parse off first '.' char.
          if (idx < 0)
            continue;
          ce._object = tmp.substring(0, idx);
          ce._attribute = tmp.substring(idx + 1);
          aList.add(ce);
        }
      }
      catch (PatternSyntaxException pse)
      {;}
      return aList;
    }
  }

}
