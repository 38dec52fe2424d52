/*
 * Checks the web server's access manager against entitlements this test grants and against grants
 * the installation already holds. A grant to a system role holds for users of that role with or
 * without a course. A grant to a course role holds only for members enrolled in that role, and
 * only in that course. The installation's grants checked are those of the administrator, of the
 * course roles and of group members. Each test starts the platform and initialises its own
 * AccessManagerServiceImpl before any check. Names carry a nanoTime suffix so reruns don't
 * collide.
 */
package blackboard.platform.security;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseGroupManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.security.impl.AccessManagerServiceImpl;
import blackboard.platform.security.persist.CourseRoleEntitlementDbPersister;
import blackboard.platform.security.persist.EntitlementDbPersister;
import blackboard.platform.security.persist.SystemRoleEntitlementDbPersister;
import blackboard.test.TestPlatform;

import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Entitlements: an entitlement granted to a system role holds for its users everywhere, one
 * granted to a course role holds for that role's members in their course only; the installation's
 * own grants (the System Administrator, the course roles, the group member). Checked with the
 * access manager of the web server (the command-line one grants everything).
 */
class EntitlementJobsTest
{
  /**
   * Persists a user under a nanoTime-based user name; the caller chooses the system role.
   */
  private static User user(User.SystemRole role) throws Exception
  {
    User user = new User();
    user.setUserName("ent" + System.nanoTime());
    user.setGivenName("Ada");
    user.setFamilyName("Byron");
    user.setSystemRole(role);
    UserDbPersister.Default.getInstance().persist(user);
    return user;
  }

  /**
   * Persists one membership; a second one for the same user and course is refused, as the second
   * test asserts.
   */
  private static void enrol(User user, Course course, CourseMembership.Role role) throws Exception
  {
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(role);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
  }

  /**
   * Persists the entitlement, then a role grant carrying the same uid for the given role
   * identifier; courseRole picks the course-role persister over the system-role one. Returns the
   * entitlement so checks can pass it to the access manager.
   */
  private static Entitlement grant(String uid, String roleIdentifier, boolean courseRole) throws Exception
  {
    Entitlement entitlement = new Entitlement(uid);
    EntitlementDbPersister.Default.getInstance().persist(entitlement, null);
    RoleEntitlement grant = new RoleEntitlement(uid);
    grant.setRoleIdentifier(roleIdentifier);
    if (courseRole)
    {
      CourseRoleEntitlementDbPersister.Default.getInstance().persist(grant);
    }
    else
    {
      SystemRoleEntitlementDbPersister.Default.getInstance().persist(grant);
    }
    return entitlement;
  }

  @Test
  void systemAndCourseRoleEntitlementsHoldForTheirUsersOnly() throws Exception
  {
    TestPlatform.start();
    // Built and initialised directly with the configuration service, so the checks run against
    // this implementation.
    AccessManagerServiceImpl access = new AccessManagerServiceImpl();
    access.serviceInit(ConfigurationServiceFactory.getInstance());

    long n = System.nanoTime();
    // Example: createCourses goes to the CourseCreator system role, gradeCourse to the Instructor
    // course role.
    Entitlement createCourses = grant("test.course.create." + n, SystemRole.Ident.CourseCreator.getIdentifier(), false);
    Entitlement gradeCourse = grant("test.course.grade." + n, CourseRole.Ident.Instructor.getIdentifier(), true);

    Course course = new Course();
    course.setCourseId("ent" + n);
    course.setTitle("Entitlements " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    Course other = new Course();
    other.setCourseId("ent" + n + "b");
    other.setTitle("Entitlements " + n + " b");
    CourseDbPersister.Default.getInstance().persist(other);

    User creator = user(User.SystemRole.COURSE_CREATOR);
    User instructor = user(User.SystemRole.USER);
    User student = user(User.SystemRole.USER);
    // The course creator is enrolled only as a student, so it can be shown to hold the system
    // grant inside a course while lacking the Instructor grant.
    enrol(creator, course, CourseMembership.Role.STUDENT);
    enrol(instructor, course, CourseMembership.Role.INSTRUCTOR);
    enrol(student, course, CourseMembership.Role.STUDENT);

    // A system-role grant holds both with a null course and inside a course; the instructor's USER
    // system role lacks it.
    assertTrue(access.userHasEntitlement(creator.getId(), null, createCourses));
    assertTrue(access.userHasEntitlement(creator.getId(), course.getId(), createCourses));
    assertFalse(access.userHasEntitlement(instructor.getId(), null, createCourses));
    assertFalse(access.userHasEntitlement(creator.getId(), course.getId(), gradeCourse));

    // The course-role grant holds only for the Instructor member, only in the course of that
    // enrolment; it fails in the other course and with no course at all.
    assertTrue(access.userHasEntitlement(instructor.getId(), course.getId(), gradeCourse));
    assertFalse(access.userHasEntitlement(student.getId(), course.getId(), gradeCourse));
    assertFalse(access.userHasEntitlement(instructor.getId(), other.getId(), gradeCourse));
    assertFalse(access.userHasEntitlement(instructor.getId(), null, gradeCourse));
  }

  @Test
  void theInstallationsGrantsHoldForTheAdministratorCourseRolesAndGroupMembers() throws Exception
  {
    TestPlatform.start();
    AccessManagerServiceImpl access = new AccessManagerServiceImpl();
    access.serviceInit(ConfigurationServiceFactory.getInstance());
    long n = System.nanoTime();
    Course course = new Course();
    course.setCourseId("entg" + n);
    course.setTitle("Grants " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    Course twin = new Course();
    twin.setCourseId("entg" + n);
    twin.setTitle("Twin " + n);
    // A second course with the same course id must be refused on persist.
    assertThrows(PersistenceException.class, () -> CourseDbPersister.Default.getInstance().persist(twin));
    User instructor = user(User.SystemRole.USER);
    User student = user(User.SystemRole.USER);
    enrol(instructor, course, CourseMembership.Role.INSTRUCTOR);
    enrol(student, course, CourseMembership.Role.STUDENT);
    // Enrolling the same user in the same course again is refused, even under a different role.
    assertThrows(PersistenceException.class, () -> enrol(student, course, CourseMembership.Role.INSTRUCTOR));

    // Relies on the installation's own "administrator" account being present.
    Id admin = UserDbLoader.Default.getInstance().loadByUserName("administrator").getId();
    assertTrue(access.userHasEntitlement(admin, null, new Entitlement("system.admin.VIEW")));
    assertFalse(access.userHasEntitlement(student.getId(), null, new Entitlement("system.admin.VIEW")));
    // No grants were added in this test, so these results come from the installation's defaults
    // for the Instructor and Student course roles.
    assertTrue(access.userHasEntitlement(instructor.getId(), course.getId(), new Entitlement("course.gradebook.MODIFY")));
    assertTrue(access.userHasEntitlement(student.getId(), course.getId(), new Entitlement("course.content.VIEW")));
    assertFalse(access.userHasEntitlement(student.getId(), course.getId(), new Entitlement("course.gradebook.MODIFY")));

    Group group = new Group();
    group.setCourseId(course.getId());
    group.setTitle("Group " + n);
    // The student's existing membership id is what the group enrolls, so the membership must be
    // loaded after enrol has run.
    CourseMembership membership = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(course.getId(), student.getId());
    CourseGroupManagerFactory.getInstance().persistGroupAndEnroll(group, Collections.singleton(membership.getId()));
    // Group checks return true if any listed entitlement holds; the group member gets groups VIEW
    // but not gradebook MODIFY.
    assertTrue(access.userHasAnyEntitlementsInGroup(student.getId(), group.getId(), new String[] { "course.groups.VIEW" }));
    assertFalse(access.userHasAnyEntitlementsInGroup(student.getId(), group.getId(), new String[] { "course.gradebook.MODIFY" }));
  }
}
