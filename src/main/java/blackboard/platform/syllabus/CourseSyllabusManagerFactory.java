/*
 * Returns a new CourseSyllabusManager on every getInstance call, with nothing cached.
 */
package blackboard.platform.syllabus;

public class CourseSyllabusManagerFactory
{
  public CourseSyllabusManagerFactory()
  { }

  public static CourseSyllabusManager getInstance()
  {
    return new CourseSyllabusManager();
  }

}
