package blackboard.data.course;

import blackboard.platform.dataintegration.mapping.CourseCloneFactory;
import blackboard.platform.dataintegration.mapping.impl.CourseCloneConfigImpl;

/**
 * Queues course copy operations on the course clone executor.
 */
public class CourseCloneQueueOperationHandlerFactory
{
  private static final CourseCloneQueueOperationHandlerFactory INSTANCE = new CourseCloneQueueOperationHandlerFactory();

  public static CourseCloneQueueOperationHandlerFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * Queues an exact copy of the source course into the target course. Both courses are named by
   * their batch uids, as the clone executor expects.
   * 
   * @param sourceCourse the course to copy
   * @param targetCourse the course to copy into
   * @param isUpdate whether the target course already exists
   */
  public void queueExactCopyCloneTask(Course sourceCourse, Course targetCourse, boolean isUpdate)
  {
    // A new config is an exact copy.
    CourseCloneConfigImpl cloneConfig = new CourseCloneConfigImpl();
    cloneConfig.setUpdate(isUpdate);
    CourseCloneFactory.getInstance().queuedClone(sourceCourse.getBatchUid(), targetCourse.getBatchUid(), cloneConfig);
  }
}
