package blackboard.platform.authentication.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.authentication.AuthenticationEvent;
import blackboard.platform.authentication.AuthenticationListener;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;

import java.util.Collection;

/**
 * Hands authentication events to the listeners registered at
 * {@link AuthenticationListener#EXTENSION_POINT}.
 */
public class AuthenticationListenerHelper
{
  public static final IFactory<AuthenticationListenerHelper> Factory = SingletonFactory.getFactory(AuthenticationListenerHelper.class);

  /**
   * Each listener gets the event in turn; a failing listener is logged and does not keep the
   * event from the others.
   */
  public void fireAuthenticationEvent(AuthenticationEvent event)
  {
    Collection<AuthenticationListener> listeners = ExtensionRegistryFactory.getInstance().getExtensions(AuthenticationListener.EXTENSION_POINT);
    for (AuthenticationListener listener : listeners)
    {
      try
      {
        listener.onAuthenticationEvent(event);
      }
      catch (RuntimeException e)
      {
        LogServiceFactory.getInstance().logError("Authentication listener failed: " + listener.getClass().getName(), e);
      }
    }
  }
}
