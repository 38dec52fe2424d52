/*
 * Builds a new ETLManagerImpl on every call, so no instance is kept or shared.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ETLManagerImpl;

public class ETLManagerFactory
{
  public static ETLManager getInstance()
  {
    return new ETLManagerImpl();
  }
}
