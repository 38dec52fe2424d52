/*
 * Keeps an in-memory set of logout listeners and passes the same UserEvent to each of them when
 * fireLogout is called. Listeners join and leave the set through addListener and removeListener.
 * Callers use hasListeners to skip creating an event when the set is empty.
 */
package blackboard.platform.user.event.impl;

import blackboard.platform.user.event.UserEvent;
import blackboard.platform.user.event.UserEventHandler;
import blackboard.platform.user.event.UserEventListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Fires and listens to logout events.
 */
@Deprecated
public class UserEventHandlerImpl
    implements UserEventHandler
{
  /**
   * Because this is a HashSet, a listener added twice is kept once and notified once. The order in
   * which listeners are called is unspecified.
   */
  private final Set<UserEventListener> _listeners = new HashSet<UserEventListener>();

  /* (non-Javadoc)
   * @see blackboard.platform.user.event.UserEventHandler#fireLogout(blackboard.platform.user.event.UserEvent)
   */
  @Override
  public void fireLogout(final UserEvent event)
  {
    for (UserEventListener listener : _listeners)
    {
      listener.logout(event);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.platform.user.event.UserEventHandler#addListener(blackboard.platform.user.event.UserEventListener)
   */
  @Override
  public void addListener(final UserEventListener listener)
  {
    _listeners.add(listener);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.user.event.UserEventHandler#removeListener(blackboard.platform.user.event.UserEventListener)
   */
  @Override
  public void removeListener(final UserEventListener listener)
  {
    _listeners.remove(listener);
  }

  /* (non-Javadoc)
   * @see blackboard.platform.user.event.UserEventHandler#hasListeners()
   */
  @Override
  public boolean hasListeners()
  {
    return _listeners.size() > 0;
  }
}
