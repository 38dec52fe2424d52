/*
 * Links authentication to user events. On a logout authentication event it passes the session's
 * user id, the username, the current time and the HTTP session id to a UserEventManager, which
 * decides whether to queue a logout task. Other event types are ignored.
 */
package blackboard.platform.user.event.impl;

import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationListener;
import blackboard.platform.authentication.EventType;
import blackboard.platform.user.event.UserEventManager;
import blackboard.platform.user.event.UserEventManagerFactory;

import java.util.Calendar;

public class UserEventAuthenticationListener
    implements AuthenticationListener
{
  public static final String EXTENSION_ID = "blackboard.platform.userEventAuthListener";

  /* (non-Javadoc)
   * @see blackboard.platform.authentication.AuthenticationListener#onAuthenticationEvent(blackboard.platform.authentication.AuthenticationEvent)
   */
  @Override
  public void onAuthenticationEvent(final AuthenticationEvent event)
  {
    if (event.getEventType() == EventType.Logout)
    {
      getUserEventManager().createLogoutEvent(event.getSession().getUserId(), event.getUsername(),
          Calendar.getInstance(),
          event.getRequest().getSession().getId());
    }
  }

  /**
   * Each call returns a new manager from the factory. Subclasses can override this to supply a
   * different manager.
   */
  protected UserEventManager getUserEventManager()
  {
    return UserEventManagerFactory.getInstance();
  }
}
