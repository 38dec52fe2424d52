/*
 * Returns a new CourseManagerImpl on every call; nothing is cached.
 */
package blackboard.data.course;

import blackboard.data.course.impl.CourseManagerImpl;

public class CourseManagerFactory
{
    public static CourseManager getInstance()
    {
        return new CourseManagerImpl();
    }
}
