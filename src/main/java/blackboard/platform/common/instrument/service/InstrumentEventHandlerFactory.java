package blackboard.platform.common.instrument.service;

import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.util.Collection;

/**
 * Returns a list of subscribers for instrument events.
 */
public class InstrumentEventHandlerFactory
{

  /**
   * Extension point identifier.
   */
  public static final String INSTRUMENT_EVENT_HANDLER_EXTENSION_POINT = "blackboard.platform.instrumentEventHandler";

  /**
   * Returns every extension registered under the point ID. Callers should be ready for an empty
   * collection when none are registered.
   */
  public static Collection<InstrumentEventHandler> getAll()
  {
    return ExtensionRegistryFactory.getInstance().getExtensions(INSTRUMENT_EVENT_HANDLER_EXTENSION_POINT);
  }

}
