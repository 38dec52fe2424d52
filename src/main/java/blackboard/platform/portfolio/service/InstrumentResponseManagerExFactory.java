/*
 * Builds a new InstrumentResponseManagerImpl on every call, with no caching or sharing.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.portfolio.service.impl.InstrumentResponseManagerImpl;

public class InstrumentResponseManagerExFactory
{
  public static InstrumentResponseManagerEx getInstance()
  {
    return new InstrumentResponseManagerImpl();
  }
}
