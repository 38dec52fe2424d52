package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.CourseIntegrationManagerImpl;

/**
 * This is a factory to create instances of the CourseIntegrationManager class.
 *
 */
public class CourseIntegrationManagerFactory
{
  public static CourseIntegrationManager getInstance()
  {
    // Each call builds a new implementation and wraps it for the base interface only.
    return TransactionInterfaceFactory.getInstance(CourseIntegrationManager.class,
        new CourseIntegrationManagerImpl());
  }
}
