/*
 * Hands out one eagerly created DomainManagerImpl.
 */
package blackboard.platform.security;

import blackboard.platform.security.impl.DomainManagerImpl;

public class DomainManagerFactory
{
  /**
   * Built once at class initialization and returned on every call.
   */
  private static final DomainManager INSTANCE = new DomainManagerImpl();

  public static DomainManager getInstance()
  {
    return INSTANCE;
  }
}
