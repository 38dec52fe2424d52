package blackboard.platform.course;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.impl.CourseEnrollmentManagerImpl;

public class CourseEnrollmentManagerFactory
{

  /**
   * This method should be used to get the instance of CourseEnrollmentManager
   *
   * @return {@link CourseEnrollmentManager} Instance
   */
  public static CourseEnrollmentManager getInstance()
  {
    // A new CourseEnrollmentManagerImpl is created on every call and handed to
    // TransactionInterfaceFactory, so no instance is shared between callers.
    return TransactionInterfaceFactory.getInstance(CourseEnrollmentManager.class,
        new CourseEnrollmentManagerImpl());
  }

}
