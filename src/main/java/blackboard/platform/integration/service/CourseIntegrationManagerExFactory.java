package blackboard.platform.integration.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.integration.service.impl.CourseIntegrationManagerImpl;

/**
 * This is a factory to create instances of the CourseIntegrationManagerEx class.
 */
public class CourseIntegrationManagerExFactory
{
  public static CourseIntegrationManagerEx getInstance()
  {
    // Wraps a new implementation in an interface proxy for the Ex interface, so @Transaction on
    // convertCourse takes effect.
    return TransactionInterfaceFactory.getInstance(CourseIntegrationManagerEx.class,
        new CourseIntegrationManagerImpl());
  }
}
