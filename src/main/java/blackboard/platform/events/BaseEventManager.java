package blackboard.platform.events;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Base of the event managers: the handlers of an event are the extensions registered at the
 * extension point the subclass names.
 */
public abstract class BaseEventManager<T extends EventHandler>
{
  /**
   * Gets the extension point under which the handlers register.
   */
  protected abstract String getExtensionName();

  /**
   * Gets the handlers currently registered, in registry order.
   */
  protected Collection<T> getHandlers()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions( getExtensionName() );
  }
}
