/*
 * Hands out ReportDefinitionManager instances that SecureInterfaceFactory builds around a new
 * ReportDefinitionManagerImpl on every call.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportDefinitionManagerImpl;
import blackboard.platform.security.SecureInterfaceFactory;

public class ReportDefinitionManagerFactory
{
  public final static ReportDefinitionManager getInstance()
  {
    // Callers receive the factory's result, not the bare implementation.
    return (SecureInterfaceFactory.<ReportDefinitionManager>getInstance(ReportDefinitionManager.class, 
                                                                        new ReportDefinitionManagerImpl()));
  }
}
