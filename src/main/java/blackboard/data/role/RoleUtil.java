/*
 * Static role checks compare by reference against enum constants, so each returns true only for
 * that exact constant. A null course role gives false in all three course checks, and
 * isUserSystemAdmin guards null itself.
 */
package blackboard.data.role;

import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;

/**
 * Checks on course and system roles.
 */
public class RoleUtil
{
  public static boolean isGuestRole(CourseMembership.Role role)
  {
    return role == CourseMembership.Role.GUEST;
  }

  public static boolean isStudentRole(CourseMembership.Role role)
  {
    return role == CourseMembership.Role.STUDENT;
  }

  public static boolean isInstructorRole(CourseMembership.Role role)
  {
    return role == CourseMembership.Role.INSTRUCTOR;
  }

  /**
   * False for a null user.
   */
  public static boolean isUserSystemAdmin(User user)
  {
    // getSystemRole returns null for a stored identifier that matches no system role, so such a
    // user is reported as not an admin.
    return user != null && user.getSystemRole() == User.SystemRole.SYSTEM_ADMIN;
  }
}
