package blackboard.platform.extension.service.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.platform.extension.ExtensionLifecycleListener;
import blackboard.platform.extension.service.ExtensionRegistryFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.ExceptionUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Registration events are queued until the service framework has started and firing is not
 * suspended. Queued events are then delivered in arrival order.
 */
public class ExtensionLifecycleListenerHelper
{
  /**
   * This is one shared instance, since the constructor is private.
   */
  public static IFactory<ExtensionLifecycleListenerHelper> Factory = SingletonFactory.getFactory(new ExtensionLifecycleListenerHelper());

  private final List<PendingExtensionRegistered> _pendingNotifications;
  private boolean _eventFiringSuspended;
  private boolean _serviceInitDone;

  private ExtensionLifecycleListenerHelper()
  {
    _pendingNotifications = new ArrayList<PendingExtensionRegistered>();
  }

  /**
   * Notifies ExtensionLifecycleListeners that an extension has been registered.
   * It's possible that this call will be queued for delivery later if the
   * servie is not yet ready.
   *
   * @param extensionPoint the extension point extended
   * @param extensionId the id of the extension in question
   */
  public synchronized void fireExtensionRegisteredEvent(String extensionPoint, String extensionId)
  {
    // Both conditions in canFireEvents must hold for immediate delivery; otherwise the event waits
    // in the pending list.
    if(canFireEvents())
    {
      fireExtensionRegisteredEventNow(extensionPoint, extensionId);
    }
    else
    {
      _pendingNotifications.add(new PendingExtensionRegistered(extensionPoint, extensionId));
    }
  }

  /**
   * Suspends event firing until resumeFiringEvents is called.
   */
  public synchronized void suspendFiringEvents()
  {
    _eventFiringSuspended = true;
  }

  /**
   * Resumes event firing and fires any events enqueued during suspension.
   */
  public synchronized void resumeFiringEvents()
  {
    _eventFiringSuspended = false;
    // Pending events are delivered only if the framework has already started; otherwise they stay
    // queued for serviceFrameworkStarted.
    firePendingEvents();
  }

  public synchronized void serviceFrameworkStarted()
  {
    _serviceInitDone = true;
    // Events queued before startup are released here, unless firing is currently suspended.
    firePendingEvents();
  }

  private boolean canFireEvents()
  {
    return _serviceInitDone && !_eventFiringSuspended;
  }

  private void firePendingEvents()
  {
    if(!canFireEvents())
    {
      return;
    }

    // Listeners run on the calling thread while this object's lock is held. Events fired from a
    // listener are delivered at once rather than queued.
    for(PendingExtensionRegistered notification : _pendingNotifications)
    {
      fireExtensionRegisteredEventNow(notification._extensionPoint, notification._extensionId);
    }

    // The list is cleared only after every pending event has been delivered. A failing listener
    // cannot stop the loop, because its exception is caught per listener.
    _pendingNotifications.clear();
  }

  private void fireExtensionRegisteredEventNow(String extensionPoint, String extensionId)
  {
    // Listeners are looked up again on every event, so a listener registered after queuing still
    // receives the pending events.
    Collection<ExtensionLifecycleListener> listeners = ExtensionRegistryFactory.getInstance()
        .getExtensions("blackboard.platform.extensionLifecycleListener");

    for(ExtensionLifecycleListener listener : listeners)
    {
      try
      {
        listener.extensionRegistered(extensionPoint, extensionId);
      }
      catch(Throwable e)
      {
        ExceptionUtil.checkForThreadDeath(e);
        LogServiceFactory.getInstance().logError("ExtensionLifecycleListener failed for " + extensionId, e);
      }
    }
  }

  /**
   * Information about an event pending notification. Holds necessary data until it can
   * be fired.
   */
  private static class PendingExtensionRegistered
  {
    protected final String _extensionPoint;
    protected final String _extensionId;

    public PendingExtensionRegistered(String extensionPoint, String extensionId)
    {
      _extensionPoint = extensionPoint;
      _extensionId = extensionId;
    }
  }
}
