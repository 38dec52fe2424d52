package blackboard.platform.batch;

import blackboard.data.course.CourseMembership;
import blackboard.persist.PersistenceException;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;

/**
 * Role handling shared by the enrollment batch helpers.
 */
public class BatchUtil
{
  /**
   * Finds the membership role named by a batch file cell: the role identifier, the role's field
   * name, or its course (organization) display name, ignoring case.
   * 
   * @return the matching role, or null if none matches
   */
  public static CourseMembership.Role getRoleFromString(String rawRole, boolean isOrg)
  {
    if (rawRole == null)
    {
      return null;
    }
    String role = rawRole.trim();
    for (CourseMembership.Role r : CourseMembership.Role.getValues())
    {
      if (role.equalsIgnoreCase(r.getIdentifier()) || role.equalsIgnoreCase(r.getFieldName())
          || role.equalsIgnoreCase(getRoleName(r, isOrg)))
      {
        return r;
      }
    }
    return null;
  }

  /**
   * The display names of the roles a batch file may use, comma separated.
   */
  public static String getRoleList(boolean includeGuest, boolean isOrg)
  {
    StringBuilder list = new StringBuilder();
    for (CourseMembership.Role r : CourseMembership.Role.getValues())
    {
      if (!includeGuest && r == CourseMembership.Role.GUEST)
      {
        continue;
      }
      if (list.length() > 0)
      {
        list.append(", ");
      }
      list.append(getRoleName(r, isOrg));
    }
    return list.toString();
  }

  private static String getRoleName(CourseMembership.Role role, boolean isOrg)
  {
    try
    {
      CourseRole courseRole = CourseRoleDbLoader.Default.getInstance().loadByCourseRole(role);
      return isOrg ? courseRole.getOrgName() : courseRole.getCourseName();
    }
    catch (PersistenceException e)
    {
      return role.getIdentifier();
    }
  }
}
