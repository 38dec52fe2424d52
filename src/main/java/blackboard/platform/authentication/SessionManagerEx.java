/*
 * Extends SessionManager with guest attachment and owns the singleton factory that
 * SessionManager.Factory points to, backed by the SessionManagerImpl instance.
 */
package blackboard.platform.authentication;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.authentication.impl.SessionManagerImpl;
import blackboard.platform.security.PluginPermission;
import blackboard.platform.session.BbSession;

public interface SessionManagerEx extends SessionManager
{
  public static final IFactory<SessionManagerEx> Factory = SingletonFactory.getFactory(SessionManagerImpl.getInstance());
  
  /**
   * Uses the same "set" permission as attachUserToSession.
   */
  @PluginPermission(type = "attribute", name = "sessionmanager", actions="set")
  public void attachGuestToSession(BbSession session);
}
