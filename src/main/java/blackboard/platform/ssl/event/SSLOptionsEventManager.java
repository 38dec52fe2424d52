package blackboard.platform.ssl.event;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.events.BaseEventManager;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.SSLUtil;

import java.util.Collection;

/**
 * This manages SSL Option Events
 */
public class SSLOptionsEventManager extends BaseEventManager<SSLOptionsEventListener>
{

  /**
   * Single shared instance. The constructor is protected so that callers get the manager from this
   * factory.
   */
  public static final IFactory<SSLOptionsEventManager> Factory = SingletonFactory.getFactory(new SSLOptionsEventManager());

  /**
   * Protected for the singleton factory.
   */
  protected SSLOptionsEventManager()
  {
    // Nothing for now
  }

  /**
   * This fires the system wide sslMode update event out
   * 
   * @param sslMode
   */
  public void fireEvent(SSLUtil.Mode sslMode)
  {
    // If we have no mode then we just return...
    if (null == sslMode)
    {
      // A null mode is dropped silently and no listener is called.
      return;
    }
    // Get the handlers
    Collection<SSLOptionsEventListener> listeners = getHandlers();
    // Go through them
    for (SSLOptionsEventListener listener : listeners)
    {
      // Each listener gets its own try block so that one failing listener is logged and the rest
      // still hear about the mode change.
      try
      {
        listener.sslSystemWideUpdated(sslMode);
      }
      catch (Exception e)
      {
        // We will want to report this problem
        String msg = String.format("Listener failed for SSL Mode %s", sslMode.name());
        LogServiceFactory.getInstance().logError(msg, e);
      }
    }
  }

  /*
   * (non-Javadoc)
   * @see blackboard.platform.events.BaseEventManager#getExtensionName()
   */
  @Override
    protected String getExtensionName()
    {
      // Listeners are found by this extension point name.
      return SSLOptionsEventListener.EXTENSION_POINT;
    }

}
