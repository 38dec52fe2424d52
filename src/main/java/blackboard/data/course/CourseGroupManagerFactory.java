package blackboard.data.course;

import blackboard.data.course.impl.CourseGroupManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

/**
 * The manager factory for {@link CourseGroupManager}.
 */
public class CourseGroupManagerFactory {

  /**
   * Can't instantiate.
   */
  private CourseGroupManagerFactory() {
  }

  /**
   * Gives the {@link CourseGroupManager} instance.
   * 
   * @return The group manager instance
   */
  public static CourseGroupManager getInstance() {
    // Each call wraps a new implementation, so the @Transaction methods run inside the transaction
    // wrapper.
    return TransactionInterfaceFactory.getInstance(CourseGroupManager.class,
        new CourseGroupManagerImpl());
  }

  /**
   * Gives an instance without a transaction wrapper.
   * 
   * @return The group manager instance
   */
  public static CourseGroupManager getInstanceNoTransaction() {
    // Returns a bare implementation, so calls through it get no transaction wrapper.
    return new CourseGroupManagerImpl();
  }
}
