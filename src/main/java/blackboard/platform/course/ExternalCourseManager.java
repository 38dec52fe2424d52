/*
 * Declares loading and saving of the ExternalCourse record that belongs to a course Id.
 */
package blackboard.platform.course;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.data.course.ExternalCourse;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.course.impl.ExternalCourseManagerImpl;

public interface ExternalCourseManager
{
  /**
   * Bound to ExternalCourseManagerImpl, so callers reach the implementation through this factory
   * instead of naming it.
   */
  public static final IFactory<? extends ExternalCourseManager> Factory = SingletonFactory.getFactory(ExternalCourseManagerImpl.class);

  public ExternalCourse getExternalCourse(Id courseId)
    throws KeyNotFoundException, PersistenceRuntimeException;

  public void persistExternalCourse(ExternalCourse extCourse);
}
