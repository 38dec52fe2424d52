/*
 * Wraps the platform session for authentication code. The request constructor resolves the integer
 * session id, the MD5 session id and the one-time challenge token once, falling back to request
 * attributes when the session lacks an id, and the getters return those stored values.
 * associateSessionWithUser and disassociateCurrentSessionAndUser hand the held session to the
 * session manager service; after the no-argument constructor that session is null.
 */
package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

/**
 * Wraps the session held by the session manager service for use by the authentication code.
 */
public class SessionStub
{
  /**
   * Marker for an unresolved integer id, returned by getSessionId when neither the session nor the
   * int-session-id request attribute yields a number.
   */
  public static final int NULL_VALUE = -1;

  //session from the session manager service and the service itself
  private BbSession _bbSession = null;
  private BbSessionManagerServiceEx _sessionMgr = null;
  
  private int _sessionId = NULL_VALUE;

  //MD5 form of the session id.
  private String _md5SessionId = null;

  //One-time challenge token from the request.
  private String _challengeToken = null;

  public SessionStub()
  {
    _sessionMgr = BbSessionManagerServiceExFactory.getInstance();
  }

  public SessionStub(HttpServletRequest request) throws BbSecurityException
  {
    this();
    _bbSession= _sessionMgr.getSession(request);
    
    //MD5 and int.
    _md5SessionId = _bbSession.getBbSessionIdMd5();   
    // Falls back to the session-id request attribute when the session carries no MD5 id; the value
    // stays null if that attribute is also absent.
    if (_md5SessionId == null) {
        _md5SessionId = (String) request.getAttribute("session-id");
    }
    // Any failure reading the id is only logged at debug level, which leaves _sessionId at -1 so
    // the request fallback below runs.
    try {
        _sessionId = _bbSession.getBbSessionId();    
    } catch (Exception e) {
        LogServiceFactory.getInstance().logDebug("Cannot get session id", e);
    }
    
    if (_sessionId == -1) {
        String strSessionId = (String) request.getAttribute("int-session-id");
        try {
            // An absent attribute makes Integer.valueOf(null) throw NumberFormatException, as does
            // a non-numeric string, and either way the id stays -1; for example, an attribute of
            // "42" yields 42.
            _sessionId = Integer.valueOf(strSessionId);
        } catch (Exception e) {
            ; //the attribute was never set
        }
    }
    
    //Challenge token
    _challengeToken = request.getParameter("one_time_token");
  }

  /**
   * Returns the value resolved in the constructor, including any fallback from the request.
   */
  public int getSessionId() 
  {    
    return _sessionId;
  }
  
  public String getMd5SessionId()
  {
    return _md5SessionId;
  }
  
  public String getChallengeToken()
  {
    return _challengeToken;
  }

  /**
   * An empty name, an unknown user, a user who is not available and any persistence failure all
   * raise the same invalid-user message, so callers cannot tell these cases apart; exceptions from
   * authenticateSession itself propagate unchanged.
   */
  public void associateSessionWithUser(String userName) throws BbAuthenticationFailedException,
          BbSecurityException
  {
    if(StringUtil.isEmpty(userName))
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("security");
      throw new BbSecurityException(bundle.getString("auth.persist.invalid.user_id"));
    }

    try
    {
      User user = UserDbLoader.Default.getInstance().loadByUserName(userName);
      if (!user.getIsAvailable())
      {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("security");
        throw new BbSecurityException(bundle.getString("auth.persist.invalid.user_id"));
      }      
      //Allow the exceptions to fall through.
      _sessionMgr.authenticateSession(user, _bbSession);
    }
    catch(KeyNotFoundException e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("security");
      throw new BbSecurityException(bundle.getString("auth.persist.invalid.user_id"));
    }
    catch(PersistenceException e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("security");
      throw new BbSecurityException(bundle.getString("auth.persist.invalid.user_id"));
    }
    
  } 

  public void disassociateCurrentSessionAndUser() throws BbSecurityException 
  {
    _sessionMgr.logoutSession(_bbSession);
  }
  
  public String toString() {
    return toString(PlatformUtil.EOL());
  }
  private String toString(String sep) {
    // The format starts with a fixed newline and puts the platform line separator between the two
    // ids, so each id follows the default Object text on its own line.
    String msg = String.format("\nsession id: %s%ssession id as MD5 hash: %s", getSessionId(), sep, getMd5SessionId());
    return super.toString() + msg;
  } 

}
