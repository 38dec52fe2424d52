package blackboard.platform.session.impl;

import blackboard.base.InitializationException;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.BbServiceException;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.SessionFileManager;
import blackboard.platform.log.Log;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.servlet.RequestContextUtil;
import blackboard.platform.servlet.RequestSessionFilter;
import blackboard.platform.servlet.SessionCookieUtil;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerService;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionType;
import blackboard.util.FileUtil;
import blackboard.util.RequestUtil;
import blackboard.util.StringUtil;
import blackboard.util.UrlUtil;
import blackboard.util.UuidFactory;

import com.google.common.base.Preconditions;

import java.io.File;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation class for BbSessionManagerService.
 */
public class BbSessionManagerServiceImpl implements BbSessionManagerServiceEx
{
  /**
   * Indicate that the session timestamp update should be supressed for this request
   */
  public static final String SUPPRESS_SESSION_TIMESTAMP_UPDATE_HEADER = "Suppress-Session-Timestamp-Update";

  /**
   * a marker value that we store in the map when the key is a valid and intended to return a NULL
   */
  protected static final String NULL_CACHE_VALUE = "___NULL___";

  /**
   * Algorithm tried first in serviceStartup; if it is unavailable, the platform's default
   * SecureRandom is used instead.
   */
  private static final String PRNG_ALGORITHM = "SHA1PRNG";

  /**
   * Config value is in seconds; serviceInit converts it to milliseconds.
   */
  private static final String SESSION_ACCESS_TIME_MIN_UPDATE_INTERVAL =
     "bbconfig.session.access_time.minimum_update_interval";

  /**
   * Request parameter carrying the session hash.
   */
  public static final String BSESSION_MD5 = "bsession_md5";

  /**
   * Request attribute holding the session for the current request.
   */
  private static final String REQUEST_KEY = "bb-session-key";

  /**
   * Static filter file name.
   */
  private static final String FINGERPRINT_IP_FILTER_FILE = "config/bb-session-fingerprint-excluded-addresses.txt";

  /**
   * Instance members.
   */
  private final BbSessionAttributeCache<String> _sessionAttributeCache;
  private final BbSessionAttributeCache<Object> _sessionObjectCache;
  private final SessionKeyDAO _sessionKeyDao;

  /**
   * Instance members.
   */
  private Random _random;
  private LogService _log;
  private SessionFingerprintHelper _fingerprintHelper;

  /**
   * Holds seconds between parsing and the multiply in serviceInit, so it must not be read before
   * serviceInit returns. Example: config "300" becomes 300000.
   */
  private long _sessionAccessUpdateMinInterval;   // milliseconds once initialized.

  private Log _sessionFingerprintLog;

  /**
   * Session key that marks "no session". NullSession reports -1, so comparing getBbSessionKey()
   * against this separates real sessions from the placeholder.
   */
  static final int NO_SESSION = -1;

  public BbSessionManagerServiceImpl()
  {
    _sessionKeyDao = SessionKeyDAO.Factory.getInstance();
    _sessionAttributeCache = new BbSessionAttributeCache<String>("blackboard.BbSessionAttributeCache");
    _sessionObjectCache = new BbSessionAttributeCache<Object>("blackboard.BbSessionObjectCache");
  }

  /**
   * Takes the DAO and both caches directly instead of building the named caches the public
   * constructor uses.
   */
  BbSessionManagerServiceImpl(SessionKeyDAO sessionKeyDao, BbSessionAttributeCache<String> sessionAttributeCache,
                              BbSessionAttributeCache<Object> sessionObjectCache) {
    _sessionKeyDao = sessionKeyDao;
    _sessionAttributeCache = sessionAttributeCache;
    _sessionObjectCache = sessionObjectCache;
  }

  /**
   * Get the BbSession instance for this request.
   */
  @Override
  public BbSession getSession(HttpServletRequest request)
  {
    // Memoized per request, so every later call in the same request returns this object, even when
    // it is NullSession.
    BbSession session = (BbSession)request.getAttribute(REQUEST_KEY);
    if (session != null)
      return session;

    // Any failure here, including findSessionHash throwing when the request carries no hash, ends
    // in NullSession. serviceInit must already have set _fingerprintHelper and _log.
    try
    {
      session = loadSession(request);

      // Check if we should fingerprint the session
      if (_fingerprintHelper.shouldFingerprintSession(session))
      {
        // Generate the fingerprint for this request and compare it to the one in the session
        String fingerprint = _fingerprintHelper.constructFingerprint(request);
        if (!_fingerprintHelper.validFingerprint(session, fingerprint))
        {
          // The fingerprint is not valid, log the validation failure information
          SessionFingerprintHelper.Action action = _fingerprintHelper.getFingerprintActionSetting();

          StringBuilder logMsg = new StringBuilder("Session fingerprint changed. ");
          logMsg.append("sessionId = ").append(session.getBbSessionKey());
          logMsg.append(", userName = ").append(session.getUserName());
          logMsg.append(", userPk1 = ").append(session.getUserId().toExternalString()).append(", ip = ");
          logMsg.append(request.getRemoteAddr()).append(", userAgent = \"");
          logMsg.append(request.getHeader("User-Agent")).append("\"");
          _sessionFingerprintLog.logInfo(logMsg.toString());

          // Do what we've been told to do if the fingerprint is invalid
          switch (action)
          {
            case log:
              // Log-only mode accepts the new fingerprint and persists it, so later requests from
              // the same client match again and are not logged.
              storeSessionFingerprint(session, fingerprint);
              break;
            case logAndInvalidate:
              // Replaces the session for this request only; the stored session is not removed
              // here.
              session = NullSession.INSTANCE;
              break;
            default:
              break;
          }
        }
      }

      BbSessionImpl sessionImpl;
      // Only a real session is cast to BbSessionImpl; NullSession never gets a request context.
      if (session.getBbSessionKey() != NO_SESSION)
      {
        sessionImpl = (BbSessionImpl)session;
        sessionImpl.setContext(new RequestContextImpl());
      }
    }
    catch (Exception e)
    {
      _log.logInfo("Error loading session", e);
      session = NullSession.INSTANCE;
    }

    // Failures are stored too, so a failed lookup is not retried within the same request.
    setSession(request, session);
    return session;
  }

  /**
   * Add the provided fingerprint to the provided session object and write the session to disk.
   */
  private void storeSessionFingerprint(BbSession session, String fingerprint)
  {
    BbSessionImpl sessionImpl = (BbSessionImpl) session;
    sessionImpl.setFingerprint(fingerprint);
    SessionDAO.Factory.getInstance().updateSession(sessionImpl);
  }

  /**
   * Set the BbSession instance for this request.
   */
  @Override
  public void setSession(HttpServletRequest request, BbSession session)
  {
    request.setAttribute(REQUEST_KEY, session);
  }

  /**
   * Get the session associated with this request.  If there is no session
   * associated with this request, then a new session object is created, and
   * associated with the current request before it is returned.
   */
  @Override
  public BbSession safeGetSession(HttpServletRequest request, HttpServletResponse response)
  {
    BbSession session = getSession(request);

    // A new session is created only when none was found, and only then is a new client cache GUID
    // cookie issued.
    if (session.getBbSessionKey() == NO_SESSION)
    {
      session = createSession(request, response);
      setSession(request, session);
      setClientCacheGUIDCookie(request, response);
    }

    return session;
  }

  @Override
  public List<BbSession> getActiveSessionList()
  {
    return SessionDAO.Factory.getInstance().loadActiveSessions();
  }

  private void setClientCacheGUIDCookie(HttpServletRequest request, HttpServletResponse response)
  {
    if (response != null)
    {
      String clientCacheGUID = UuidFactory.createFormattedUuid();
      RequestUtil.setCookie(request, response, "web_client_cache_guid", clientCacheGUID,
         request.isSecure());
    }
  }
  public BbSession createSession(HttpServletRequest request, HttpServletResponse response)
  {
    BbSession session = createSession();

    try
    {
      // Write the fingerprint into the session
      generateSessionFingerprint(request, session);
    }
    catch (Exception e)
    {
      // If the fingerprint generation fails log a message, and return a NULL session instance.
      _log.logInfo("Could not create session. Return NullSession.INSTANCE", e);
      // Any failure while fingerprinting drops the new session object; no session cookie is
      // written in that case.
      return NullSession.INSTANCE;
    }

    if (response != null)
    {
      SessionCookieUtil.addSessionCookie(request, response, session);
    }
    
    // Key published as a string request attribute for use elsewhere in the request.
    request.setAttribute("int-session-id", String.valueOf(session.getBbSessionKey()));
    
    return session;
  }
  /**
   * Create a new session.
   */
  @Override
  public BbSession createSession()
  {
    BbSessionImpl session = null;
    try
    {
      // Create a new BbSessionImpl object.
      session = new BbSessionImpl();
      session.setSessionManager(this);

      // Insert the session into the database
      SessionDAO.Factory.getInstance().insertSession(session);

      // Generate session hashes for all session types.
      session.setBbSessionIdMd5(generateSessionHash(session));
      // Each call draws fresh random bytes, so the four hashes differ even though they share the
      // session key.
      session.setBbSecureSessionIdMd5(generateSessionHash(session));
      session.setBbFileServerSessionIdMd5(generateSessionHash(session));
      session.setBbFileOneTimeSessionIdMd5(generateSessionHash(session));

      // Persist the session hashes.
      SessionDAO.Factory.getInstance().updateSession(session);

      return session;
    }
    catch (Exception e)
    {
      // We were unable to create a new session instance. Return a null session object.
      _log.logInfo("Could not create session. Return NullSession.INSTANCE", e);
      return NullSession.INSTANCE;
    }
  }

  /**
   * Creates a fingerprint and stores it in the session object.
   */
  @Override
  public void generateSessionFingerprint(HttpServletRequest request, BbSession session)
  {
    if (_fingerprintHelper.isFingerprintingEnabled())
    {
      String fingerprint = _fingerprintHelper.constructFingerprint(request);
      storeSessionFingerprint(session, fingerprint);
    }
  }

  /**
   * remove a session
   */
  @Override
  public void removeSession(BbSession session)
  {
    // Files go first, then the record. Errors are logged and swallowed, so callers never see a
    // failure.
    try
    {
      // remove the session files
      removeSessionFiles(session);
      // remove the session database record
      SessionDAO.Factory.getInstance().removeSession(session);
    }
    catch (Exception e)
    {
      _log.logWarning("Could not delete session: " + session.getBbSessionKey(), e);
    }
  }
  /**
   * Removes the session directory.
   */
  @Override
  public void removeSessionFiles(BbSession session)
  {
    try
    {
      if (session instanceof BbSessionImpl)
      {
        BbSessionImpl sessionImpl = (BbSessionImpl) session;
        SessionFileManager mgr = (SessionFileManager) FileSystemServiceFactory.getInstance().getFileManager(
           BbSessionImpl.DATA_TYPE);
        if (mgr.isSessionDirExist(sessionImpl.getId()))
        {
          File sessionDirectory = session.getSessionDirectory();
          // A delete failure is logged, not thrown, so session cleanup carries on.
          if (!FileUtil.delete(sessionDirectory))
            _log.logWarning("Failed to delete timed out session directory " + sessionDirectory.getAbsolutePath());
        }
      }
    }
    catch (Exception e)
    {
      _log.logWarning("Could not delete session files for session: "
         + session.getBbSessionKey(), e);
    }
  }                                                                             
  /**
   * Load session through the persistence layer.
   */
  private BbSessionImpl loadSession(HttpServletRequest req) throws BbServiceException,
     PersistenceException
  {
    boolean secured = req.isSecure();

    // Find session hash.
    String hash = findSessionHash(req, secured);
    
    //check to see if the update timestamp should be suppressed
    String suppressTimestampUpdateHeader =  req.getHeader(SUPPRESS_SESSION_TIMESTAMP_UPDATE_HEADER);
    // Only a non-empty header equal to "true", ignoring case, suppresses the update; any other
    // value leaves updates on.
    boolean suppressTimestampUpdate = StringUtil.notEmpty(suppressTimestampUpdateHeader) && suppressTimestampUpdateHeader.equalsIgnoreCase("true");

    // Find session by hash.
    BbSessionImpl session = loadSession(hash, secured, !suppressTimestampUpdate);
    if(session == null)
    {
      // The file-server hash type is tried only for file server requests, and only after the
      // normal lookup finds nothing.
      if (RequestContextUtil.get().isFileServerRequest(req))
      {
        // BbFs type access, then pull XID session out.
        session = loadSession(hash, BbSessionType.FileServer, !suppressTimestampUpdate);
      }
    }
    
    
    return session;
  }
  
  /**
   * Tries to load the session by hash. Updates the last access time when updateAccessTime is set; a
   * cached session is returned only while the database still holds it.
   */
  @Override
  public BbSessionImpl loadSession(String hash, boolean secured, boolean updateAccessTime) throws PersistenceException {
    BbSessionCache cache = BbSessionCache.getInstance();
    BbSessionImpl session = secured ? cache.getBySecureMd5(hash) : cache.getByMd5(hash);
    if (session != null) {
      return checkCachedSession(cache, session, SessionDAO.Factory.getInstance().loadSession(hash, secured) != null, updateAccessTime);
    }
    if (session == null) {
      session = SessionDAO.Factory.getInstance().loadSession(hash, secured);
      // load from db successfully, put in cache and update access time
      if (session != null) {
        session.setSessionManager(this);
        // The cache is filled only when the access time is updated. A suppressed request leaves
        // the cache unchanged, so the next lookup reads the database again.
        if(updateAccessTime) {
          SessionDAO.Factory.getInstance().updateSessionAccessTime(session, _sessionAccessUpdateMinInterval);
          cache.put(session);
        }
      }
    }
    return session;
  }
  
  /**
   * Loads the session by hash, updating its last access time.
   */
  @Override
  public BbSessionImpl loadSession(String hash, boolean secured) throws PersistenceException {
    return loadSession(hash, secured, true);
  }

  public BbSessionImpl loadSession(String hash, BbSessionType type, boolean updateAccessTime) {
    BbSessionCache cache = BbSessionCache.getInstance();
    BbSessionImpl session = null;
    if (type != BbSessionType.FileServer) {
      if(type == BbSessionType.Secure) {
        session = cache.getBySecureMd5(hash);
      } else {
        session = cache.getByMd5(hash);
      }
    } else {
      session = cache.getByFileMd5(hash);
    }
    if (session != null) {
      return checkCachedSession(cache, session, SessionDAO.Factory.getInstance().loadSession(hash, type) != null, updateAccessTime);
    }

    if (session == null) {
      session = SessionDAO.Factory.getInstance().loadSession(hash, type);
      // load from db successfully, put in cache and update access time
      if (session != null) {
        session.setSessionManager(this);
        if(updateAccessTime) {
          SessionDAO.Factory.getInstance().updateSessionAccessTime(session, _sessionAccessUpdateMinInterval);
          cache.put(session);
        }
      }
    }
    return session; 
  }

  /**
   * @return the cached session, its access time updated when updateAccessTime is set; null when
   *         the database no longer holds it (removed or invalidated), and it leaves the cache
   */
  private BbSessionImpl checkCachedSession(BbSessionCache cache, BbSessionImpl session, boolean stored, boolean updateAccessTime) {
    if (!stored) {
      cache.flush(session);
      return null;
    }
    if (updateAccessTime) {
      SessionDAO.Factory.getInstance().updateSessionAccessTime(session, _sessionAccessUpdateMinInterval);
      cache.put(session);
    }
    return session;
  }

  /**
   * Generate MD5 hash.
   */
  @Override
  public String generateSessionHash(BbSession session)
  {
    // 32 random bytes become 64 hex digits after the decimal session key. Example: key 42 gives
    // "42" plus 64 hex characters, and that string is hashed.
    byte[] seed = new byte[32];
    _random.nextBytes(seed);
    StringBuilder raw = new StringBuilder(String.valueOf(session.getBbSessionKey()));
    for (byte b : seed)
    {
      raw.append(String.format("%02x", b));
    }
    return SecurityUtil.getHashValue(raw.toString());
  }

  /**
   * Find session hash in request.
   */
  private String findSessionHash(HttpServletRequest req, boolean secured) throws BbServiceException
  {
    // Lookup order: the hash supplied by the filter; then, for non-secure requests only, the
    // bsession_md5 parameter and a session id embedded in the URL; then the file-server one-time
    // pair.
    String sessionHash = RequestSessionFilter.getSessionHash(req,secured);
    if (null != sessionHash)
    {
      return sessionHash;
    }
    if (!secured)
    {
      String sessionId = req.getParameter(BSESSION_MD5);
      if (sessionId != null && sessionId.length() > 0)
        return sessionId;

      // Attempt to find session from url
      sessionId = UrlUtil.getEmbeddedSessionId(req.getRequestURI());
      if (StringUtil.notEmpty(sessionId))
      {
        return sessionId;
      }
    }
      if (RequestContextUtil.get().isFileServerRequest(req))
      {
        //First pass hash loaded from the database.
        String fileHash = UrlUtil.getRequestParameter(req, "f_hash");
        String oneTimeHash = UrlUtil.getRequestParameter(req, "one_hash");
        if (StringUtil.notEmpty(fileHash) && StringUtil.notEmpty(oneTimeHash))
        {
          BbSessionImpl session = SessionDAO.Factory.getInstance().loadFileServerSessionOneTime(fileHash);
          Map<String, String> keys = loadKeys(session);
          // The one-time hash is a session key whose value is the time it was issued, as a string.
          if (keys.containsKey(oneTimeHash))
          {
            String value = keys.get(oneTimeHash);
            // The key is consumed on first use unless this is a /bbcswebdav request whose URI
            // contains "/xid-". In that case it stays usable for repeated chunk requests until it
            // expires.
            if (!req.getContextPath().startsWith("/bbcswebdav") || !req.getRequestURI().contains("/xid-"))
            {
              //Remove per-chunk access
              removeKey(session, oneTimeHash);
            }
            try
            {
              // The value must be in the default-locale DateFormat format. A parse failure, like
              // expiry, falls through to the "not found" exception.
              Date d = DateFormat.getInstance().parse(value);
              Date now = new Date();
              // Valid for 15 minutes after issue: 15 * 60 * 1000 = 900000 ms.
              d.setTime(d.getTime() + 15 * 60 * 1000);
              if (now.before(d))
              {
                // Return the hash if session not expired, else throws exception.
                if (secured)
                {
                  return session.getBbSecureSessionIdMd5();
                }
                else
                {
                  return session.getBbSessionIdMd5();
                }
              }
            }
            catch (ParseException p)
            {
              // Throws exception below.
            }
          }
        }

      }


    // no session hash found
    throw new BbServiceException("Session id not found.");
  }

  /**
   * Initializes the service.
   */
  @Override
  public void serviceInit(ConfigurationService config)
  {
    _log = LogServiceFactory.getInstance();
    _sessionFingerprintLog = _log.getConfiguredLog("session");

    try
    {
      _fingerprintHelper = new SessionFingerprintHelper(config.resolveFile(FINGERPRINT_IP_FILTER_FILE, true));
    }
    catch (InitializationException e)
    {
      // A missing or unreadable filter file does not stop init; the helper is built without it.
      _fingerprintHelper = new SessionFingerprintHelper();
    }

    // Read and set the minimum access time update interval.
    try
    {
      String interval = config.getBbProperty(SESSION_ACCESS_TIME_MIN_UPDATE_INTERVAL);
      _sessionAccessUpdateMinInterval = Long.parseLong(interval);
    }
    catch (Exception e)
    {
      // Default 300 seconds, converted to 300000 ms below.
      _sessionAccessUpdateMinInterval = 5 * 60; // Default to five minutes.
    }

    _sessionAccessUpdateMinInterval *= 1000;  // Convert seconds to milliseconds.
  }
  /**
   * Get the service interface class.
   */
  @Override
  public Class<?> getServiceInterface()
  {
    return BbSessionManagerService.class;
  }

  /**
   * Called at shutdown.
   */
  @Override
  public void serviceShutdown()
  {
  }

  /**
   * Called at startup.
   */
  @Override
  public void serviceStartup()
  {
    try
    {
      _random = SecureRandom.getInstance(PRNG_ALGORITHM);
    }
    catch (Exception e)
    {
      _random = new SecureRandom();
    }
  }

  /**
   * create a new row for name, value
   */
  @Override
  public void storeKey(String name, String value, BbSessionImpl session)
  {
    Preconditions.checkNotNull(name);
    Preconditions.checkNotNull(session);

    String cachedValue = _sessionAttributeCache.get(session.getBbSessionKey(), name);
    // Skips the write when the cached value equals the new non-null value. Storing null always
    // rewrites, because the cache holds the marker, not null.
    if (null != cachedValue && cachedValue.equals(value))
    {
      //the value is already in the cache
      return;
    }

    putAttributeToCache(session, name, value);

    //if persistent, the cache itself is the datastore now
    //don't touch the DB
    if (!_sessionAttributeCache.isPersistent())
    {
      _sessionKeyDao.storeKey(name, value, session);
    }
  }

  /**
   * remove the data for the a key and session
   */
  @Override
  public void removeKey(BbSession session, String name)
  {
    Preconditions.checkNotNull(session);
    Preconditions.checkNotNull(name);

    _sessionAttributeCache.flush(session.getBbSessionKey(), name);

    //if persistent, the cache itself is the datastore now
    //don't touch the DB
    if (!_sessionAttributeCache.isPersistent())
    {
      _sessionKeyDao.removeKey(session, name);
    }
  }

  @Override
  public void removeAllKeys(BbSession session)
  {
    Preconditions.checkNotNull(session);

    //remove from cache
    _sessionAttributeCache.flushAll(session.getBbSessionKey());

    //if persistent, the cache itself is the datastore now
    //don't touch the DB
    if (!_sessionAttributeCache.isPersistent())
    {
      _sessionKeyDao.removeAllKeys(session);
    }
  }

  /**
   * load session data for a given name
   * If the key is not found in the database, a null marker is cached for it.
   */
  @Override
  public String loadKey(BbSessionImpl session, String key)
  {
    Preconditions.checkNotNull(session);
    Preconditions.checkNotNull(key);

    String value = _sessionAttributeCache.get(session.getBbSessionKey(), key);

    // Database lookup happens only on a cache miss with a non-persistent cache. A cached marker,
    // or a value stored literally as NULL_CACHE_VALUE, reads back as null.
    if (null == value && !_sessionAttributeCache.isPersistent())
    {
      //key not found in the cache, not persistent
      //go look in the DB
      value = loadAttributeFromDatabase(session).get(key);
      if (value == null)
      {
        //cache the missing value as a null marker
        putAttributeToCache(session, key, null);
      }
    }
    else
    {
      value = NULL_CACHE_VALUE.equals(value) ? null : value;
    }

    return value;
  }
  /**
   * load all session data, from the cache if it is persistent, else from the DB
   */
  @Override
  public Map<String, String> loadKeys(BbSessionImpl session)
  {
    Preconditions.checkNotNull(session);

    if (_sessionAttributeCache.isPersistent())
    {
      return _sessionAttributeCache.getAll(session.getBbSessionKey());
    }

    return loadAttributeFromDatabase(session);
  }

  @Override
  public void storeObject(BbSession session, String name, Object value)
  {
    Preconditions.checkNotNull(session);
    Preconditions.checkNotNull(name);

    putObjectToCache(session, name, value);
  }

  @Override
  public Object loadObject(BbSession session, String name)
  {
    Preconditions.checkNotNull(session);
    Preconditions.checkNotNull(name);

    Object value = _sessionObjectCache.get(session.getBbSessionKey(), name);
    // Reference comparison against the constant that putObjectToCache stores; an equal but
    // distinct string is returned as is.
    value = NULL_CACHE_VALUE == value ? null : value;

    return value;
  }

  @Override
  public Map<String, Object> loadObjects(BbSession session)
  {
    Preconditions.checkNotNull(session);

    return _sessionObjectCache.getAll(session.getBbSessionKey());
  }

  @Override
  public void removeObject(BbSession session, String name)
  {
    Preconditions.checkNotNull(session);
    Preconditions.checkNotNull(name);

    _sessionObjectCache.flush(session.getBbSessionKey(), name);
  }

  @Override
  public void removeAllObjects(BbSession session)
  {
    Preconditions.checkNotNull(session);

    //remove from cache
    _sessionObjectCache.flushAll(session.getBbSessionKey());
  }

  @Override
  public List<Id> getSessionIdsByAttribute(String key, String value)
  {
    if (_sessionAttributeCache.isPersistent())
    {
      return _sessionAttributeCache.getSessionIdsByAttribute(key, value);

    }

    //fall back to the database if we are in a non-persistent cache state
    return SessionKeyDAO.Factory.getInstance().loadSessionIdsByNameAndShortValue(key, value);
  }

  /**
   * Get data from the database and put all attributes into the cache
   */
  private Map<String, String> loadAttributeFromDatabase(BbSessionImpl session)
  {
    Map<String, String> keys = _sessionKeyDao.loadKeys(session);
    for (Map.Entry<String, String> attr : keys.entrySet())
    {
      // Every database row is cached, with null values replaced by the marker.
      putAttributeToCache(session, attr.getKey(), attr.getValue());
    }
    return keys;
  }

  /**
   * put the attribute into the cache escaping NULL values with a place holder
   */
  private void putAttributeToCache(BbSessionImpl session, String key, String value)
  {
    // The cache stores the marker instead of null, so "known absent" differs from "not cached".
    String escapedValue = null == value ? NULL_CACHE_VALUE : value;
    _sessionAttributeCache.put(session.getBbSessionKey(), key, escapedValue);
  }

  private void putObjectToCache(BbSession session, String key, Object value)
  {
    Object escapedObject = null == value ? NULL_CACHE_VALUE : value;
    _sessionObjectCache.put(session.getBbSessionKey(), key, escapedObject);
  }

  @Override
  public void authenticateSession(User user, BbSession session)
  {
    // NullSession and other implementations are ignored; nothing is persisted for them.
    if (!(session instanceof BbSessionImpl))
    {
      return;
    }

    BbSessionImpl sessionImpl = (BbSessionImpl) session;

    sessionImpl.setUser(user);
    updateSession(sessionImpl);
  }

  @Override
  public void logoutSession(BbSession session)
  {
    if (!(session instanceof BbSessionImpl))
    {
      return;
    }

    BbSessionImpl sessionImpl = (BbSessionImpl) session;

    // The user is cleared and persisted before keys and objects are removed. An update failure is
    // only logged, and the removals still run.
    sessionImpl.setUser(null);
    updateSession(sessionImpl);
    removeAllKeys(sessionImpl);
    removeAllObjects(sessionImpl);
  }
  private void updateSession(BbSessionImpl session)
  {
    try
    {
      SessionDAO.Factory.getInstance().updateSession(session);
    }
    catch (Exception e)
    {
      _log.logError("Could not update session.", e);
    }
  }
}
