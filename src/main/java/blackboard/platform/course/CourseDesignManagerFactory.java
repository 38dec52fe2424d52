/*
 * Hands out a CourseDesignManager by giving a new CourseDesignManagerImpl to
 * TransactionInterfaceFactory, so each call builds a fresh implementation to wrap.
 */
package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.CourseDesignManagerImpl;

/**
 * Creates {@link CourseDesignManager} instances.
 *
 */
public class CourseDesignManagerFactory
{
  public static final CourseDesignManager getInstance()
  {
    return TransactionInterfaceFactory.getInstance(CourseDesignManager.class,
        new CourseDesignManagerImpl());
  }
}
