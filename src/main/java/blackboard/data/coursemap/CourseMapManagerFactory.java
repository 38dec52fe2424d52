package blackboard.data.coursemap;

import blackboard.data.coursemap.impl.CourseMapManagerImpl;

/**
 * This is a factory which provides an instance of a CourseMapManager
 */
public class CourseMapManagerFactory {
  public static CourseMapManager getInstance() {
    // Every call builds a new manager; no instance is reused.
    return new CourseMapManagerImpl();
  }

}
