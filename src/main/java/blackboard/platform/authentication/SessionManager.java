package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.data.user.User;
import blackboard.platform.security.PluginPermission;
import blackboard.platform.session.BbSession;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Every method here carries a PluginPermission on the sessionmanager attribute. Methods that
 * change session state require the set action, and methods that only look sessions up require get.
 * New methods should follow the same split.
 */
public interface SessionManager
{
  /**
   * This delegates to SessionManagerEx.Factory, so both interfaces hand out the same
   * SessionManagerImpl instance.
   */
  public static final IFactory<? extends SessionManager> Factory = SessionManagerEx.Factory;
  
  /**
   * Attaches a user to the given session.
   *  
   * @param user The user to attach user and role session values.
   * @param provider The authentication provider used to login.
   * @param session The session to create session items.
   * @param key The security token.
   * @param httpRequest The request information.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="set")
  public void attachUserToSession(User user, AuthenticationProvider provider, BbSession session, String key, 
                              HttpServletRequest httpRequest);
  
  /**
   * Remove a user from a session.
   * 
   * @param session The session to remove
   * @param reason The reason why the user should be removed.
   * @param httpRequest The request information.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="set")
  public void removeSession(BbSession session, String reason, 
                            HttpServletRequest httpRequest);
  
  /**
   * @param session The session to inspect.
   * @return The configured provider used to login to this session.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="get")
  public AuthenticationProvider getLoginAuthenticationProvider(BbSession session);
		
  /**
   * @return Then session bound to the current thread.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="get")
  public BbSession getContextSession();
  
  /**
   * @param request The {@link HttpServletRequest} for the session.
   * @param response The {@link HttpServletResponse} for the session.
   * @return The found session.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="get")
  public BbSession getSession(HttpServletRequest request, HttpServletResponse response);

  /**
   * @param md5Id The md5 hash of the session key.
   * @return The found session.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="get")
  public BbSession getSessionByMd5Id(String md5Id);
  
  /**
   * @param httpRequest The {@link HttpServletRequest} for the session.
   * @param httpResponse The {@link HttpServletResponse} for the session.
   * @param reason 
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="set")
  public void logoutSession(HttpServletRequest httpRequest, HttpServletResponse httpResponse, String reason);

  /**
   * @param globalKeyName The name of the global key 
   * @param globalKeyValue The value to check for
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="get")
  public List<BbSession> getSessionsByGlobalKey(String globalKeyName, String globalKeyValue);
}
