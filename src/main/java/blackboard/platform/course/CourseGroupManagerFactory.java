package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.CourseGroupManagerImpl;

public final class CourseGroupManagerFactory
{
  private CourseGroupManagerFactory()
  {
  }

  /**
   * Get an instance that handles transactions. This is most of the time the preferred way to
   * get an instance of the manager.
   *
   * @return
   */
  public static CourseGroupManager getInstance()
  {
    // Returns a transaction-handling wrapper around a new CourseGroupManagerImpl each call.
    return TransactionInterfaceFactory.getInstance(
        CourseGroupManager.class,new CourseGroupManagerImpl());
  }

  /**
   * Get an instance that does not provider transaction wrappers. You most likely do
   * not want to use this unless you have a good reason to deal with transactions. In
   * that case be purposefull about this.
   *
   * @return the instance
   */
  public static CourseGroupManager getInstanceNoTransaction()
  {
    // The bare impl has no wrapper, so the @Transaction methods run without one and the caller
    // must manage the transaction.
    return new CourseGroupManagerImpl();
  }
}
