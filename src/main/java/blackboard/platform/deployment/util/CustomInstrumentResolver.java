package blackboard.platform.deployment.util;

import blackboard.platform.deployment.Instrument;
import blackboard.util.resolver.ResolverComponent;

/**
 * Resolver for the instrument's context variables, such as instrument_context.owner.
 * @see ResolverComponent
 */
public class CustomInstrumentResolver implements ResolverComponent
{
  private Instrument _instrument = null;

  public CustomInstrumentResolver(Instrument instrument)
  {
    _instrument = instrument;
  }

  public String[] getKeys()
  {
    return new String[] { "instrument_context" };
  }

  /**
   * "owner" gives the title of the instrument's context owner; other keys resolve to null.
   */
  public String resolve(String method, String[] attributes)
  {
    if (null != _instrument && "owner".equalsIgnoreCase(method))
      return _instrument.getContextOwnerTitle();
    return null;
  }
}
