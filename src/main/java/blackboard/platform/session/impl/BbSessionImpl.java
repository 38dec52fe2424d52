package blackboard.platform.session.impl;

import blackboard.data.BbObject;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.CourseContext;
import blackboard.platform.session.GroupContext;
import blackboard.platform.session.RequestContext;
import blackboard.platform.session.UserContext;
import blackboard.util.resolver.Resolver;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Session backed by a BbObject attribute map; global keys are cached in memory after the first
 * load, and all four context lookups share one request context.
 */
public class BbSessionImpl extends BbObject implements BbSession
{
  public BbSessionImpl()
  {
    // Initialize any basic attributes. This is generally so we might use
    // this bits as a filter for persists and other operations.

    _bbAttributes.setId("id", Id.UNSET_ID);
    // Hash fields start null so an unpopulated session carries no hash until one is explicitly
    // set.
    _bbAttributes.setString(BbSessionDef.ID_HASH, null);
    _bbAttributes.setString(BbSessionDef.ID_SHASH, null);
    // UNSET_ID rather than null keeps isAuthenticated() false for a new session instead of failing
    // on a missing id.
    _bbAttributes.setId(BbSessionDef.USER_ID, Id.UNSET_ID);
    _bbAttributes.setString(BbSessionDef.USER_NAME, null);
    _bbAttributes.setCalendar(BbSessionDef.TIMESTAMP, null);
    _bbAttributes.setString(BbSessionDef.BATCH_UID, null);
    _bbAttributes.setString(BbSessionDef.ONE_TIME_TOKEN, null);
    _bbAttributes.setBbObject(BbSessionDef.USER, null);
    // Defaults the secondary key to 1 for the user foreign key.
    _bbAttributes.setInteger(BbSessionDef.USER_ID_SOS_PK2, 1);
  }

  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  public int getBbSessionId()
  {
    // Assumes the id is a PkId; an id of any other Id type throws ClassCastException here.
    return ((PkId) _bbAttributes.getId("id")).getPk1();
  }

  public String getBbSessionIdMd5()
  {
    return _bbAttributes.getString(BbSessionDef.ID_HASH);
  }

  public String getBbSSessionIdMd5()
  {
    return _bbAttributes.getString(BbSessionDef.ID_SHASH);
  }

  /**
   * @return the key of the session row
   */
  public long getBbSessionKey()
  {
    return ((PkId) _bbAttributes.getId("id")).getKey();
  }

  public void setBbSessionIdMd5(String md5)
  {
    _bbAttributes.setString(BbSessionDef.ID_HASH, md5);
  }

  public String getBbSecureSessionIdMd5()
  {
    return _bbAttributes.getString("IdSecureHash");
  }

  public void setBbSecureSessionIdMd5(String md5)
  {
    _bbAttributes.setString("IdSecureHash", md5);
  }

  public String getBbFileServerSessionIdMd5()
  {
    return _bbAttributes.getString("IdFileServerHash");
  }

  public void setBbFileServerSessionIdMd5(String md5)
  {
    _bbAttributes.setString("IdFileServerHash", md5);
  }

  public String getBbFileOneTimeSessionIdMd5()
  {
    return _bbAttributes.getString("IdFileOneTimeHash");
  }

  public void setBbFileOneTimeSessionIdMd5(String md5)
  {
    _bbAttributes.setString("IdFileOneTimeHash", md5);
  }

  public String getFingerprint()
  {
    return _bbAttributes.getString("Fingerprint");
  }

  public void setFingerprint(String fingerprint)
  {
    _bbAttributes.setString("Fingerprint", fingerprint);
  }

  /**
   * Associates the session with the user, or with no user when null.
   */
  public void setUser(User user)
  {
    _bbAttributes.setBbObject(BbSessionDef.USER, user);
    _bbAttributes.setId(BbSessionDef.USER_ID, (user == null) ? Id.UNSET_ID : user.getId());
    _bbAttributes.setString(BbSessionDef.USER_NAME, (user == null) ? null : user.getUserName());
    _bbAttributes.setString(BbSessionDef.BATCH_UID, (user == null) ? null : user.getBatchUid());
  }

  /**
   * Encode a string to be in the context for this session.
   * 
   * @param s
   *          Template string
   * @return actual string dereferenced by session
   */
  public String encodeSessionContext(String s)
  {
    return Resolver.getDefaultResolver().resolve(s);
  }

  /**
   * Encode an string to be in the context for this session.
   * 
   * @param req
   *          Request with a valid session
   * @param s
   *          Template string
   * @return actual string dereferenced by session
   */
  public String encodeTemplateUrl(HttpServletRequest req, String s)
  {
    return encodeSessionContext(s);
  }

  public String encodeNavigationItemURL(HttpServletRequest req, String s)
  {
    return encodeSessionContext(s);
  }

  /**
   * Returns the session's root directory, creating it if it does not exist.
   */
  public File getSessionDirectory() throws FileSystemException
  {
    SessionFileManager sMgr = (SessionFileManager) FileSystemServiceFactory
        .getInstance().getFileManager(DATA_TYPE);
    // The directory is derived from the session id, so an unsaved session resolves a path for an
    // unset id.
    File sessionDirectory = sMgr.getRootDirectory(getId());

    // The result of mkdirs() is ignored, so a failed create still returns a directory that does
    // not exist.
    if (!sessionDirectory.exists())
      sessionDirectory.mkdirs();

    return sessionDirectory;
  }

  public String getWebSessionDirectory() throws FileSystemException
  {
    SessionFileManager sMgr = (SessionFileManager) FileSystemServiceFactory
        .getInstance().getFileManager(DATA_TYPE);
    return sMgr.getWebRootDirectory(getId());
  }

  /**
   * @see blackboard.platform.session.BbSession#getUserId()
   */
  public Id getUserId()
  {
    return _bbAttributes.getSafeId(BbSessionDef.USER_ID);
  }

  /**
   * @see blackboard.platform.session.BbSession#getUserName()
   */
  public String getUserName()
  {
    return _bbAttributes.getSafeString(BbSessionDef.USER_NAME);
  }

  /**
   * @see blackboard.platform.session.BbSession#isAuthenticated()
   */
  public boolean isAuthenticated()
  {
    // A session counts as authenticated only once a user id has been set; getSafeId is relied on
    // to return a usable Id.
    return getUserId().isSet();
  }

  /**
   * @see blackboard.platform.session.BbSession#lookupUserContext(HttpServletRequest)
   */
  public UserContext lookupUserContext(HttpServletRequest request)
  {
    // All four lookups return the same shared context and ignore the request; this is null until
    // setContext has been called.
    return _context;
  }

  /**
   * @see blackboard.platform.session.BbSession#lookupRequestContext(HttpServletRequest)
   */
  public RequestContext lookupRequestContext(HttpServletRequest request)
  {
    return _context;
  }

  /**
   * @see blackboard.platform.session.BbSession#lookupCourseContext(HttpServletRequest)
   */
  public CourseContext lookupCourseContext(HttpServletRequest request)
  {
    return _context;
  }

  /**
   * @see blackboard.platform.session.BbSession#lookupGroupContext(HttpServletRequest)
   */
  public GroupContext lookupGroupContext(HttpServletRequest request)
  {
    return _context;
  }

  /**
   * Lookup a global key associated with the session.
   * 
   * @param key
   *          Key to lookup
   * @return Actual key which is mapped to an arbitrary value
   * @exception PersistenceException
   *              Thrown if an exception occurs when persisting
   */
  public String getGlobalKey(String key) throws PersistenceException
  {
    // Lazy load on first access: one loadKeys call, after which reads come from the cache and miss
    // later changes made elsewhere.
    if (_attributes == null)
      _attributes = getSessionManager().loadKeys(this);
    return _attributes.get(key);
  }

  /**
   * Set a global key associated with the session.
   * 
   * @param key
   *          Key to lookup
   * @param value
   *          Value associated with the key to be set
   * @exception PersistenceException
   *              Thrown if an exception occurs when persisting
   */
  public void setGlobalKey(String key, String value)
      throws PersistenceException
  {
    // The cache is loaded before writing so that the put below lands in a full map, not a partial
    // one that would hide other keys.
    if (_attributes == null)
      _attributes = getSessionManager().loadKeys(this);
    // Persist before caching: if storeKey throws, the cache is left unchanged and still matches
    // the store.
    getSessionManager().storeKey(key, value, this);
    _attributes.put(key, value);
  }

  /**
   * Remove a global key associated with the session.
   * 
   * @param key
   *          Key to remove
   * @exception PersistenceException
   *              Thrown if an exception occurs when persisting
   */
  public void removeGlobalKey(String key) throws PersistenceException
  {
    // Removed from the store first; the cache is only touched when already loaded, since a later
    // load will not contain the key.
    getSessionManager().removeKey(this, key);
    if (_attributes != null)
      _attributes.remove(key);
  }

  /**
   * Does nothing in this implementation.
   */
  public void setAttribute(String name, Object value, Scope scope)
  {

  }

  /**
   * Always returns null in this implementation.
   */
  public Object getAttribute(String name, Scope rootScoped)
  {
    return null;
  }

  /**
   * Always returns null in this implementation.
   */
  public Object removeAttribute(String name, Scope rootScoped)
  {
    return null;
  }

  /**
   * Creation time is not tracked.
   * 
   * @return always -1
   */
  public long getCreateTimeMillis()
  {
    return -1;
  }

  /**
   * Return the last timestamp on this session usage.
   * 
   * @return timestamp of the last access, or -1 if none is set
   */
  public long getLastAccessTimeMillis()
  {
    Calendar c = _bbAttributes.getCalendar(BbSessionDef.TIMESTAMP);
    // A missing timestamp yields -1, the same sentinel getCreateTimeMillis uses.
    if (c != null)
      return c.getTimeInMillis();
    return -1;
  }

  public void setLastAccessTimeMillis(long millis)
  {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(millis);
    _bbAttributes.setCalendar(BbSessionDef.TIMESTAMP, c);
  }

  /**
   * Objects are stored through the session manager service, under this session's key.
   */
  public Object getGlobalObject(String key)
  {
    return BbSessionManagerServiceExFactory.getInstance().loadObject(this, key);
  }

  public void setGlobalObject(String key, Object value)
  {
    BbSessionManagerServiceExFactory.getInstance().storeObject(this, key, value);
  }

  public void removeGlobalObject(String key)
  {
    BbSessionManagerServiceExFactory.getInstance().removeObject(this, key);
  }

  void setSessionManager(BbSessionManagerServiceImpl sessionManager)
  {
    _sessionManager = sessionManager;
  }

  /**
   * The session manager this session was made or loaded by, else the session manager service.
   */
  private BbSessionManagerServiceEx getSessionManager()
  {
    return _sessionManager != null ? _sessionManager : BbSessionManagerServiceExFactory.getInstance();
  }

  void setContext(RequestContextImpl ctx)
  {
    _context = ctx;
    // Back-links the context so context lookups can reach this session; passing null throws
    // NullPointerException.
    _context.setBbSession(this);
  }

  // ////////////////////////////////////////////////////////////////////////////
  // Static Fields
  // ////////////////////////////////////////////////////////////////////////////

  /**
   * BbSession DataType
   */
  public final static DataType DATA_TYPE = new DataType(BbSessionImpl.class);

  // ////////////////////////////////////////////////////////////////////////////
  // Private Members
  // ////////////////////////////////////////////////////////////////////////////

  /**
   * Session manager we are associated with
   */
  private BbSessionManagerServiceImpl _sessionManager;

  /**
   * Global keys associated with the session, loaded lazily.
   */
  private Map<String, String> _attributes;

  /**
   * Request Context for the session. All session information is registered in a
   * single context.
   */
  private RequestContextImpl _context;
}
