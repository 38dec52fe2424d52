package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseCourse;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.course.CourseEnrollmentManager;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * Job 27: users enrolled in a course, course groups and their members, enrolments in merged courses.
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
    assertEquals(1, cmLoader.loadByCourseIdAndRole(c.getId(), CourseMembership.Role.STUDENT).size());
    assertEquals(c.getId(), CourseDbLoader.Default.getInstance().loadByUserId(u.getId()).get(0).getId());

    Group g = new Group();
    g.setCourseId(c.getId());
    g.setTitle("Group " + sfx);
    GroupDbPersister.Default.getInstance().persist(g);
    assertEquals("Group " + sfx, GroupDbLoader.Default.getInstance().loadByCourseId(c.getId()).get(0).getTitle());
    GroupMembership gm = new GroupMembership();
    gm.setGroupId(g.getId());
    gm.setCourseMembershipId(cm.getId());
    GroupMembershipDbPersister.Default.getInstance().persist(gm);
    assertEquals(gm.getId(), GroupMembershipDbLoader.Default.getInstance()
        .loadByGroupAndUserId(g.getId(), u.getId()).getId());

    GroupMembershipDbPersister.Default.getInstance().deleteById(gm.getId());
    assertTrue(GroupMembershipDbLoader.Default.getInstance().loadByGroupId(g.getId()).isEmpty());
    CourseMembershipDbPersister.Default.getInstance().deleteByCourseIdAndUserId(c.getId(), u.getId());
    assertThrows(KeyNotFoundException.class, () -> cmLoader.loadByCourseAndUserId(c.getId(), u.getId()));
  }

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
    CourseCourseDbPersister.Default.getInstance().persist(link);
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
    CourseMembership master = CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(parent.getId(), u.getId());
    assertEquals(child.getId(), master.getChildCourseId());

    CourseEnrollmentManager em = CourseEnrollmentManagerFactory.getInstance();
    assertTrue(em.isCourseUserEnrollmentAvailable(child.getId(), u.getId()));
    cm.setIsAvailable(false);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    assertFalse(em.isCourseUserEnrollmentAvailable(child.getId(), u.getId()));
  }
}
