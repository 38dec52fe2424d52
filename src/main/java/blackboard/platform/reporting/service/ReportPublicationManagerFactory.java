/*
 * Supplies ReportPublicationManager instances; every getInstance call constructs a fresh
 * ReportPublicationManagerImpl.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportPublicationManagerImpl;

public class ReportPublicationManagerFactory
{
  public static ReportPublicationManager getInstance()
  {
    return new ReportPublicationManagerImpl();
  }
}
