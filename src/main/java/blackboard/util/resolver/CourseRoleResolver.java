/*
 * Turns a course role field name, passed as the token key, into that role's display label for the
 * given course.
 */
package blackboard.util.resolver;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

public class CourseRoleResolver implements ResolverComponent
{

    private Course _course = null;

   /**
    * Constructor.
    *
    * @param course
    *
    */
    public CourseRoleResolver(Course course)
    {

       _course = course;

    }

    public String[] getKeys()
    {
        return new String[] { "course_role" };
    }

    public String resolve(String key, String[] arg1)
    {

        String role = key;
        // The result starts as the key itself, so when loading the role throws
        // PersistenceException the raw key is returned unchanged. Other exceptions propagate.
        String result = key;
        String roleLabel = "";
 
        try
        {
            CourseRoleDbLoader loader = CourseRoleDbLoader.Default.getInstance();
            CourseMembership.Role r = CourseMembership.Role.fromFieldName(role);
            CourseRole crd = loader.loadByCourseRole(r);

            // A null course or any non-COMMUNITY service level uses the course-facing name. Only
            // communities use the organization name.
            if ( null != _course && _course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY ) {
               roleLabel = crd.getOrgName();
            } else {
               roleLabel = crd.getCourseName();
            }

            result = roleLabel;
        }
        catch (PersistenceException e) {}

        return result;
    }

}
