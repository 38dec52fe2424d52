package blackboard.platform.authentication.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.user.UserDbLoaderEx;
import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationProvider;
import blackboard.platform.authentication.AuthenticationProviderManagerEx;
import blackboard.platform.authentication.EventType;
import blackboard.platform.authentication.SessionManagerEx;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.security.PermissionInterfaceFactory;
import blackboard.platform.session.BbSession;
import blackboard.platform.session.BbSessionManagerServiceEx;
import blackboard.platform.session.BbSessionManagerServiceExFactory;
import blackboard.platform.session.BbSessionManagerServiceFactory;
import blackboard.platform.session.impl.BbSessionImpl;
import blackboard.platform.session.impl.CookieKillerHelper;
import blackboard.platform.session.impl.NullSession;
import blackboard.platform.session.impl.SessionDAO;
import blackboard.platform.session.impl.SessionKeyDAO;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Session side of authentication. It attaches users to sessions and records the provider used in a
 * global session key. It also fires the login and logout events.
 */
public class SessionManagerImpl implements SessionManagerEx
{
  private static final String PROVIDER_SESSION_KEY = "session.authentication.provider";

  public static SessionManagerEx getInstance()
  {
    // The constructor is private, so this is the only way in. Every call returns a new instance
    // wrapped by PermissionInterfaceFactory.
    return PermissionInterfaceFactory.wrap(SessionManagerEx.class, new SessionManagerImpl());
  }

  /**
   * Default constructor of the session and authentication manager.
   */
  private SessionManagerImpl()
  {
    // Do nothing
  }

  /**
   * Instructs the session manager to attach a guest user onto the given session.
   */
  @Override
  public void attachGuestToSession(BbSession session)
  {
    try
    {
      // Authenticate the session with the guest user
      User guestUser = UserDbLoaderEx.Default_2.getInstance().loadGuestUser();
      // The context refresh must come after authentication so that it sees the guest user. No
      // provider key is stored and no login event fires for a guest.
      BbSessionManagerServiceExFactory.getInstance().authenticateSession(guestUser, session);

      // Refresh the context so that the PIs are up to date.
      ContextRefresher.Factory.getInstance().refreshContext();
    }
    catch(KeyNotFoundException e)
    {
      // Both lookup failures surface as unchecked PersistenceRuntimeException.
      throw new PersistenceRuntimeException(e);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Instructs the session manager to attach a (presumably) not-authenticated <code>BbSession</code> with a particular
   * user.
   * 
   * @param user
   *          the <code>User</code> that should be attached to the session after this authentication is completed
   * @param provider
   *          the <code>AuthenticationProvider</code> that was used to authenticate the user (if any)
   * @param session
   *          the <code>BbSession</code> to which the user will be attached
   * @param logMessage
   *          the message that should be associated with this login in audit history
   * @param request
   *          the <code>HttpServletRequest</code> associated with this login
   */
  @Override
  public void attachUserToSession(User user, AuthenticationProvider provider, BbSession session, String logMessage,
      HttpServletRequest request)
  {
    // Authenticate the session
    BbSessionManagerServiceExFactory.getInstance().authenticateSession(user, session);

    // Store the Authentication provider.
    Id apId = Id.UNSET_ID;
    // Without a provider no key is stored. getLoginAuthenticationProvider then returns null, and
    // removeSession fires no logout event for this session. The login event still fires, carrying
    // UNSET_ID.
    if(provider != null)
    {
      // get authentication provider string id to store in session
      apId = provider.getId();

      try
      {
        // Stored in external string form. getLoginAuthenticationProvider parses it back with the
        // same data type.
        session.setGlobalKey(PROVIDER_SESSION_KEY, apId.toExternalString());
      }
      catch(PersistenceException pe)
      {
        throw new PersistenceRuntimeException(pe);
      }
    }

    // Refresh the context so that the PIs are up to date.
    ContextRefresher.Factory.getInstance().refreshContext();

    // Post the authentication event
    AuthenticationEvent authEvent = new AuthenticationEvent(EventType.Login, new Date(), session.getUserName(), logMessage, apId, session, request);
    // Fired after the refresh, with the user name read from the now-authenticated session.
    AuthenticationListenerHelper.Factory.getInstance().fireAuthenticationEvent(authEvent);
  }

  /**
   * Gets the authentication provider that was used to associate the session with a user.
   * 
   * @param session
   *          the <code>BbSession</code> for which to obtain the <code>AuthenticationProvider</code>
   * @return the <code>AuthenticationProvider</code> stored in the session, or null if none
   */
  @Override
  public AuthenticationProvider getLoginAuthenticationProvider(BbSession session)
  {
    try
    {
      AuthenticationProvider result = null;

      // Get the provider id from the session.
      String providerId = session.getGlobalKey(PROVIDER_SESSION_KEY);

      // If there is an associated provider id, then return that provider.
      if(StringUtil.notEmpty(providerId))
        result = AuthenticationProviderManagerEx.Factory.getInstance().loadAuthenticationProvider(
            Id.generateId(AuthenticationProvider.DATA_TYPE, providerId));

      // Null when the key is absent or empty.
      return result;
    }
    catch(PersistenceException pe)
    {
      throw new PersistenceRuntimeException(pe);
    }
  }

  /**
   * Exposes a mechanism for ending a specified session
   * 
   * @param session
   *          session which should be removed
   * @param logMessage
   *          message that should be associated with this login in audit history
   * @param request
   *          the <code>HttpServletRequest</code> associated with this login
   */
  @Override
  public void removeSession(BbSession session, String logMessage, HttpServletRequest request)
  {
    // Post the logout event if the user logged in with an authentication provider
    AuthenticationProvider ap = getLoginAuthenticationProvider(session);
    // The logout event is fired before removal, while the session's user name and data can still
    // be read.
    if(null != ap)
    {
      AuthenticationEvent authEvent = new AuthenticationEvent(EventType.Logout, new Date(), session.getUserName(), logMessage, ap.getId(), session, request);
      AuthenticationListenerHelper.Factory.getInstance().fireAuthenticationEvent(authEvent);
    }

    BbSessionManagerServiceEx bbSessionManager = BbSessionManagerServiceExFactory.getInstance();
    bbSessionManager.removeSession(session);
    // With a null request only the stored session is removed. No request binding is cleared.
    if(request != null)
    {
      bbSessionManager.setSession(request, null);
    }
  }

  /**
   * Logs out the session by closing the session and and then erasing all cookies associated with the session.
   * 
   * @param request
   * @param response
   * @param logMessage
   *          a custom message to be logged in audit history
   */
  @Override
  public void logoutSession(HttpServletRequest request, HttpServletResponse response, String logMessage)
  {
    // A missing or unauthenticated context session is ignored, and its cookies are left in place.
    BbSession session = getContextSession();
    if(session != null && session.isAuthenticated())
    {
      // kill the cookies first, then the session
      CookieKillerHelper.Factory.getInstance().killCookies(request, response);

      removeSession(session, logMessage, request);
    }
  }

  /**
   * Accesor for the <code>BbSession</code> associated with the active context.
   * 
   * @return a <code>BbSession</code> object from the active context (if present and session exists) or null.
   */
  @Override
  public BbSession getContextSession()
  {
    Context ctx = ContextManagerFactory.getInstance().getContext();
    if(ctx != null)
    {
      BbSession session = ctx.getSession();
      // A NullSession is reported as null, so callers need only a null check.
      return session instanceof NullSession ? null : session;
    }
    return null;
  }

  /**
   * This returns the BbSession from the supplied request and response If there isnt a session already, then this
   * creates one
   * 
   * @param request
   * @param response
   * @return a BbSession for this session.
   */
  @Override
  public BbSession getSession(HttpServletRequest request, HttpServletResponse response)
  {
    return BbSessionManagerServiceFactory.getInstance().safeGetSession(request, response);
  }

  /**
   * Loads a session by a session md5 id.
   * 
   * @param sessionMd5Id
   * 
   * @return a session, or null if no session is found.
   */
  @Override
  public BbSession getSessionByMd5Id(String sessionMd5Id)
  {
    BbSession session = null;
    try
    {
      BbSessionManagerServiceEx bbSessionManager = BbSessionManagerServiceExFactory.getInstance();
      session = bbSessionManager.loadSession(sessionMd5Id, false);
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }

    return session;
  }

  /**
   * Loads a list of <code>BbSession</code>'s by a global key's name and value.
   * 
   * @param name
   * @param shortValue
   * 
   * @return a list of <code>BbSession</code>'s, empty list if no sessions are found.
   */
  @Override
  public List<BbSession> getSessionsByGlobalKey(String name, String shortValue)
  {
    List<Id> sessionIds = SessionKeyDAO.Factory.getInstance().loadSessionIdsByNameAndShortValue(name, shortValue);
    List<BbSessionImpl> loadedSessions = SessionDAO.Factory.getInstance().loadByIds(sessionIds);
    // Copied into a new list because List<BbSessionImpl> cannot be returned as List<BbSession>
    // under Java generics.
    return new ArrayList<BbSession>(loadedSessions);
  }
}
