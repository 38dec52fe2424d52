/*
 * Tests course enrolment and groups against the database. A student membership is stored, loaded
 * several ways, promoted to instructor and finally deleted; a group member whose group role has
 * been granted an entitlement by a plain SQL insert is checked through the access manager. A
 * second test links a child course under a parent and expects an enrolment in the child to appear
 * as a parent membership that records the child course, with enrolment availability following the
 * membership's own flag. Names carry a nanosecond suffix, and each step uses Ids set by the
 * persists before it.
 */
package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseCourseManagerFactory;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.platform.gradebook2.impl.JdbcQueryHelper;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.course.CourseEnrollmentManager;
import blackboard.platform.config.ConfigurationServiceFactory;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.platform.security.Entitlement;
import blackboard.platform.security.GroupRole;
import blackboard.platform.security.impl.AccessManagerServiceImpl;
import blackboard.platform.security.persist.EntitlementDbPersister;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * Users enrolled in a course, course groups and their members, enrolments in merged courses.
 */
class EnrolmentJobsTest
{
  @Test
  void enrolUserAndManageGroup() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4e" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);

    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    CourseMembershipDbLoader cmLoader = CourseMembershipDbLoader.Default.getInstance();
    CourseMembership read = cmLoader.loadByCourseAndUserId(c.getId(), u.getId());
    assertEquals(cm.getId(), read.getId());
    assertEquals(CourseMembership.Role.STUDENT, read.getRole());
    // The course is new, so exactly one student membership is expected.
    assertEquals(1, cmLoader.loadByCourseIdAndRole(c.getId(), CourseMembership.Role.STUDENT).size());
    // The new user belongs to this course only, so it is the first course loaded for them.
    assertEquals(c.getId(), CourseDbLoader.Default.getInstance().loadByUserId(u.getId()).get(0).getId());
    // a student is no instructor; as instructor the member loads by the instructor flag
    CourseEnrollmentManager em = CourseEnrollmentManagerFactory.getInstance();
    // Before promotion the student must not show up in the instructor-flag load.
    assertTrue(em.loadByCourseIdAndInstructorFlag(c.getId()).isEmpty());
    cm.setRole(CourseMembership.Role.INSTRUCTOR);
    // Persisting the same object with its Id set updates the existing membership's role rather
    // than adding another.
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    assertEquals(cm.getId(), em.loadByCourseIdAndInstructorFlag(c.getId()).get(0).getId());
    // a membership without a course is refused
    CourseMembership noCourse = new CourseMembership();
    // Only the user is set, and the persister is expected to reject the missing course with
    // ValidationException.
    noCourse.setUserId(u.getId());
    assertThrows(ValidationException.class, () -> CourseMembershipDbPersister.Default.getInstance().persist(noCourse));

    Group g = new Group();
    g.setCourseId(c.getId());
    g.setTitle("Group " + sfx);
    GroupDbPersister.Default.getInstance().persist(g);
    // This is the course's only group, so the first one loaded is the one just created.
    assertEquals("Group " + sfx, GroupDbLoader.Default.getInstance().loadByCourseId(c.getId()).get(0).getTitle());
    // the member's group role carries its entitlements (group_role_entitlement of the schema)
    GroupRole role = new GroupRole();
    role.setIdentifier("R" + sfx);
    role.setName("Member");
    // The role gets its Id only through this persist, and that Id is what the group membership
    // references below.
    new SimpleDAO<GroupRole>(GroupRole.class).persist(role);
    // The entitlement row is stored before the grant that names its uid.
    EntitlementDbPersister.Default.getInstance().persist(new Entitlement("test.group." + sfx), null);
    // The grant row is keyed by the role's identifier string and the entitlement uid, not by Ids.
    JdbcQueryHelper grant = new JdbcQueryHelper("insert into group_role_entitlement (group_role, entitlement_uid) values (?, ?)");
    grant.setString(1, "R" + sfx);
    grant.setString(2, "test.group." + sfx);
    grant.executeUpdate();
    GroupMembership gm = new GroupMembership();
    gm.setGroupId(g.getId());
    gm.setCourseMembershipId(cm.getId());
    gm.setRoleId(role.getId());
    GroupMembershipDbPersister.Default.getInstance().persist(gm);
    assertEquals(gm.getId(), GroupMembershipDbLoader.Default.getInstance()
        .loadByGroupAndUserId(g.getId(), u.getId()).getId());
    // The access manager is built directly and must be initialised with the configuration service
    // before it can answer queries.
    AccessManagerServiceImpl access = new AccessManagerServiceImpl();
    access.serviceInit(ConfigurationServiceFactory.getInstance());
    // The one granted uid gives true; a uid that was never granted gives false.
    assertTrue(access.userHasAnyEntitlementsInGroup(u.getId(), g.getId(), new String[] { "test.group." + sfx }));
    assertFalse(access.userHasAnyEntitlementsInGroup(u.getId(), g.getId(), new String[] { "test.other." + sfx }));

    // The group membership is deleted before the course membership it points to.
    GroupMembershipDbPersister.Default.getInstance().deleteById(gm.getId());
    assertTrue(GroupMembershipDbLoader.Default.getInstance().loadByGroupId(g.getId()).isEmpty());
    CourseMembershipDbPersister.Default.getInstance().deleteByCourseIdAndUserId(c.getId(), u.getId());
    // After deleting by course and user, the load signals the missing membership with
    // KeyNotFoundException.
    assertThrows(KeyNotFoundException.class, () -> cmLoader.loadByCourseAndUserId(c.getId(), u.getId()));
  }

  /**
   * Persists a course whose course id, batch uid and title all equal the suffix, and returns it
   * with its generated Id.
   */
  static Course course(String sfx) throws Exception
  {
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  @Test
  void childEnrolmentIsMirroredInMergedCourseAndAvailabilityFollowsMembership() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4m" + System.nanoTime();
    Course parent = course(sfx + "p");
    Course child = course(sfx + "c");
    CourseCourse link = new CourseCourse();
    link.setParentCourseId(parent.getId());
    link.setChildCourseId(child.getId());
    // Storing this link makes the parent a merged course with the child under it.
    CourseCourseDbPersister.Default.getInstance().persist(link);
    // a merged course can not be added as the child of another
    Course other = course(sfx + "o");
    assertThrows(IllegalArgumentException.class,
        () -> CourseCourseManagerFactory.getInstance().addChildToMaster(parent.getId(), other.getId()));
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);

    CourseMembership cm = new CourseMembership();
    cm.setCourseId(child.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // Enrolling in the child is expected to create a membership in the parent as well, whose child
    // course Id records which child it came from.
    CourseMembership master = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(parent.getId(), u.getId());
    assertEquals(child.getId(), master.getChildCourseId());

    CourseEnrollmentManager em = CourseEnrollmentManagerFactory.getInstance();
    assertTrue(em.isCourseUserEnrollmentAvailable(child.getId(), u.getId()));
    // A new membership counts as available; once its flag is false and persisted, the enrolment
    // check is expected to return false.
    cm.setIsAvailable(false);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    assertFalse(em.isCourseUserEnrollmentAvailable(child.getId(), u.getId()));
  }
}
