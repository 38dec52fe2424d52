/*
 * Resolves course tokens under both the "course" and "membership" keys, from a course and an
 * optional membership. resolve reads ids, titles and the web root from the course, picks localized
 * service-level labels from the "common" bundle, and maps the membership role to its stored
 * string. Any exception inside resolve, including one caused by a missing course, is rethrown
 * wrapped in NestedRuntimeException.
 */
package blackboard.util.resolver;

import blackboard.base.NestedRuntimeException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.persist.course.impl.CourseMembershipDbMap;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;

public class CourseResolver implements ResolverComponent
{
    private Course _course = null;
    private CourseMembership _courseMembership = null;

    /**
     * Without a membership, the "role" token resolves to null.
     */
    public CourseResolver(Course course)
    {
        _course = course;
    }

    public CourseResolver(Course course, CourseMembership courseMembership)
    {
        _course = course;
        _courseMembership = courseMembership;
    }

    public String[] getKeys()
    {
        return new String[] { "course", "membership" };
    }

    public String resolve(String key, String[] hints)
    {
        try
        {
            // The bundle is fetched on each call, before the key is examined, so a bundle failure
            // surfaces even for keys that never use it.
            BundleManager bundleMgr = BundleManagerFactory.getInstance();
            BbResourceBundle bundle = bundleMgr.getBundle("common");
            String rc = null;
            if(key.equalsIgnoreCase("pk_string"))
            {
                rc = _course.getId().toExternalString();
            }
            else if(key.equalsIgnoreCase("course_id") || key.equalsIgnoreCase("id"))
            {
                rc = _course.getCourseId();
            }
            else if(key.equalsIgnoreCase("batch_uid"))
            {
               rc = _course.getBatchUid();
            }
            else if(key.equalsIgnoreCase("crumb_id"))
            {
                // Worked example: title "Biology" and course id "BIO101" give "Biology (BIO101)".
                // A null or empty title gives just "BIO101".
                if (_course.getTitle() != null && _course.getTitle().length() > 0)
                  rc = _course.getTitle() + " " + '(' + _course.getCourseId() + ')';
                else
                  rc = _course.getCourseId();
            }
            else if (key.equalsIgnoreCase("service_level_label"))
            {
              // COMMUNITY courses get the organization wording, and every other service level
              // falls to the course wording.
              if (_course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
              {
                rc = bundle.getString("common.service_level_label.organization");
              }
              else
              {
                rc = bundle.getString("common.service_level_label.course");
              }
            }
            else if (key.equalsIgnoreCase("service_level_label_lc"))
            {
              // This is the same choice as above, using the lower-case variants of the labels.
              if (_course.getServiceLevelType() == Course.ServiceLevel.COMMUNITY)
              {
                rc = bundle.getString("common.service_level_label_lc.organization");
              }
              else
              {
                rc = bundle.getString("common.service_level_label_lc.course");
              }
            }
            else if(key.equalsIgnoreCase("course_name"))
            {
                rc = _course.getTitle();
            }
            else if(key.equalsIgnoreCase("url"))
            {
                CourseFileManager cMgr = 
                  (CourseFileManager) FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
                rc = cMgr.getWebRootDirectory(_course); 
            }
            else if(key.equalsIgnoreCase("role") && _courseMembership != null)
            {

               // This branch is reached only when a membership was given. "role" without one
               // matches nothing and returns null.
               CourseMembership.Role r = _courseMembership.getRole();

               // A membership with no role returns null before the mapping is consulted.
               if (r == null)
                 return null;
              rc = CourseMembershipDbMap.COURSE_ROLE_MAPPING.enumToString(r);
            }
            return rc;
        }  
        catch(Exception e)
        {
          throw new NestedRuntimeException(e); 
        }
    }

}
