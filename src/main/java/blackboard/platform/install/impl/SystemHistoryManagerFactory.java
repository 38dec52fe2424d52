/*
 * Hands out one SystemHistoryManagerImpl, created at class initialization and shared by every
 * caller.
 */
package blackboard.platform.install.impl;

import blackboard.platform.install.SystemHistoryManager;

public class SystemHistoryManagerFactory
{
  public static final SystemHistoryManager getInstance()
  {
    return INSTANCE;
  }

  private static final SystemHistoryManager INSTANCE = new SystemHistoryManagerImpl();
}
