/*
 * Hands out the public manager API, building a new AttributeListManagerImpl on every call.
 */
package blackboard.platform.attributelist.service;

import blackboard.platform.attributelist.service.impl.AttributeListManagerImpl;

public class AttributeListManagerFactory
{
  public static AttributeListManager getInstance()
  {
    return new AttributeListManagerImpl();
  }
}
