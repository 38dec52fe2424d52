package blackboard.platform.security.authentication;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.platform.api.PublicAPI;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.servlet.RequestSessionFilter;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.session.impl.SessionDAO;

import java.security.SecureRandom;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/*
 * Utility methods for challenge tokens and session lookups used during
 * authentication.
 */
@PublicAPI
public class RDBMSAuthUtil
{
  private static final SecureRandom RANDOM = new SecureRandom();

  public static void init(ConfigurationService cfg)
  {
  }

  /**
   * Generates a hash off of a random number (for security purposes)
   * @return String the generated string
   */
  static String generateChallenge()
  {
    String randomValue = String.valueOf(RANDOM.nextDouble());
    return SecurityUtil.getHashValue(randomValue);
  }

  /**
   * Constructs a hash off of a value
   * @param value String the value to hash
   * @return String the generated string
   */
  public static String getHashValue(String value)
  {
    return SecurityUtil.getHashValue(value);
  }

  /**
   * Stores the challenge token in the attributes of the session
   *
   * @param challengeToken...the token to store
   * @param apiSessionID...the apiSessionID
   */
  @Deprecated
  static void persistChallengeToken(String challengeToken, int apiSessionID)
  {
    persistChallengeToken(challengeToken, (long)apiSessionID);
  }
  
  static void persistChallengeToken(String challengeToken, long apiSessionID)
  {

    try
    {
      Id id = PkId.generateId(BbSessionImpl.DATA_TYPE, apiSessionID);
      BbSessionImpl session = SessionDAO.Factory.getInstance().loadById(id);
      session.getBbAttributes().setString("OneTimeToken", challengeToken);
      SessionDAO.Factory.getInstance().updateSession(session);
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logWarning("Failed to store challenge token", e);
    }
  }

  /**
   * gets the challenge token from the attributes of the session
   *
   * @param apiSessionID
   * @return challengeToken
   */
  @Deprecated
  public static String loadChallengeToken(int apiSessionID) {
    return loadChallengeToken((long)apiSessionID);
  }
  
  public static String loadChallengeToken(long apiSessionID)
  {
    try
    {
      Id id = PkId.generateId(BbSessionImpl.DATA_TYPE, apiSessionID);
      BbSessionImpl session = SessionDAO.Factory.getInstance().loadById(id);
      return session.getBbAttributes().getString("OneTimeToken");
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logWarning("Failed to load challenge token", e);
    }
    return null;
  }

  /**
   * Returns the session ID from the HttpServletRequest.
   *
   * @param request
   * @return session ID, or -1 if it could not be determined
   */
  static long getSessionId(HttpServletRequest request) {
    try
    {
      String md5SessionId = getCookieMD5SessionId(request);
      return getSessionIdForMd5(md5SessionId);
    }
    catch (Exception e)
    {
      LogServiceFactory.getInstance().logWarning("", e);
    }
    return -1;
  }

  /**
   * Returns the MD5 session ID from the session cookie, or from the
   * "session-id" request attribute if there is none.
   *
   * @param request
   * @return MD5 session ID
   */
  static String getCookieMD5SessionId(HttpServletRequest request) {

    String cookieMd5SessionId = null;
    
    Cookie sessionCookie = RequestSessionFilter.getSessionCookie(request, false);
    
    if ( null != sessionCookie ) {
      cookieMd5SessionId = sessionCookie.getValue(); 
    }
    
    if (cookieMd5SessionId == null) {
      cookieMd5SessionId = (String)(request.getAttribute("session-id"));
    }
  
    return cookieMd5SessionId;
  }
  public static boolean sessionCookiePersisted(String md5SessionId) throws BbSecurityException{

    return getSessionIdForMd5(md5SessionId) > -1;
  }
  /**
   * Returns the session ID from cookie value.
   *
   * @param md5SessionId
   * @return session ID, or -1 if no session was found
   * @throws BbSecurityException if the session could not be loaded
   */
  static long getSessionIdForMd5(String md5SessionId) throws BbSecurityException
  {

    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("security");

    try
    {
      BbSession session = BbSessionManagerServiceExFactory.getInstance().loadSession(md5SessionId, false, false);
      if (session == null) {
        LogServiceFactory.getInstance().logDebug(bundle.getString("auth.persist.error.session"));
        return -1;
      }

      return session.getBbSessionKey();
    }
    catch (PersistenceException e)
    {
      LogServiceFactory.getInstance().logWarning("Failed to load session", e);
      throw new BbSecurityException(bundle.getString("auth.persist.error.user"));
    }
  }
}
