/*
 * Hands out a new LmsTabModuleManagerImpl on every call, so no instance is cached or shared.
 */
package blackboard.platform.integration.service;

import blackboard.platform.integration.service.impl.LmsTabModuleManagerImpl;

/**
 * Create LmsTabModuleManager instance.
 * 
 */
public class LmsTabModuleManagerFactory
{
  public static LmsTabModuleManager getInstance()
  {
    return new LmsTabModuleManagerImpl();
  }
}
