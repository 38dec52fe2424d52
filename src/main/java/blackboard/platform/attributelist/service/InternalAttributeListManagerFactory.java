/*
 * Returns the internal manager API, backed by the same implementation class as the public factory,
 * newly built per call.
 */
package blackboard.platform.attributelist.service;

import blackboard.platform.attributelist.service.impl.AttributeListManagerImpl;

public class InternalAttributeListManagerFactory
{
  public static final InternalAttributeListManager getInstance()
  {
    return new AttributeListManagerImpl();
  }
}
