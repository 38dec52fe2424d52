/*
 * Checks what a group member sees of the content assigned to their group. The test builds a course
 * with two student members and puts only one of them in a group. It assigns one available and one
 * unavailable content item to that group. It then expects the member's lookup to return just the
 * available item, the non-member's lookup to be empty, and a submission check to pass for the
 * member's course membership but fail for null. TestPlatform.start must run before any persister
 * is used.
 */
package blackboard.platform.coursecontent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.content.Content;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.persist.content.ContentDbPersister;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.course.GroupMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of group content: the available content assigned to a group, as a member of the
 * group sees it.
 */
class GroupContentSqlJobsTest
{
  /**
   * Uses the name as both user name and batch uid, so each call needs a distinct name. The user is
   * persisted first because the course membership needs its generated id; the role is always
   * STUDENT.
   */
  static User member(Course c, String name) throws Exception
  {
    User u = new User();
    u.setUserName(name);
    u.setBatchUid(name);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return u;
  }

  /**
   * The available flag lets the test build one visible and one hidden item with the same
   * assignment handler.
   */
  static Content content(Course c, String title, boolean available) throws Exception
  {
    Content ct = new Content();
    ct.setCourseId(c.getId());
    ct.setTitle(title);
    ct.setIsAvailable(available);
    ct.setContentHandler("resource/x-bb-assignment");
    ContentDbPersister.Default.getInstance().persist(ct);
    return ct;
  }

  @Test
  void availableContentOfAGroupForAMember() throws Exception
  {
    TestPlatform.start();
    // The nanoTime suffix keeps the course id, batch uid and user names unique when tests share
    // one database.
    String n = "t5gc" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(n);
    c.setBatchUid(n);
    c.setTitle(n);
    CourseDbPersister.Default.getInstance().persist(c);
    User inGroup = member(c, n + "m");
    User outside = member(c, n + "x");
    Group g = new Group();
    g.setCourseId(c.getId());
    g.setTitle("Group " + n);
    GroupDbPersister.Default.getInstance().persist(g);
    GroupMembership gm = new GroupMembership();
    gm.setGroupId(g.getId());
    // A group membership points at the course membership's id, not the user's, so the member's
    // enrolment is loaded by course and user.
    gm.setCourseMembershipId(CourseMembershipDbLoader.Default.getInstance().loadByCourseAndUserId(c.getId(), inGroup.getId()).getId());
    GroupMembershipDbPersister.Default.getInstance().persist(gm);
    Content open = content(c, "Group essay", true);
    Content hidden = content(c, "Draft task", false);
    GroupAssignmentManager mgr = GroupAssignmentManagerFactory.getInstanceNoTransaction();
    mgr.assignToGroup(open.getId(), g.getId());
    mgr.assignToGroup(hidden.getId(), g.getId());

    // The hidden item is assigned to the same group but must not appear, and the non-member must
    // get nothing at all.
    List<Content> seen = mgr.getLiteContentByGroupAndUser(g.getId(), inGroup.getId());
    assertEquals(1, seen.size());
    assertEquals(open.getId(), seen.get(0).getId());
    assertEquals("Group essay", seen.get(0).getTitle());
    assertTrue(mgr.getLiteContentByGroupAndUser(g.getId(), outside.getId()).isEmpty());

    // a student of the group may submit its assignment; with no course membership no one may
    assertTrue(mgr.isAllowedSubmission(g.getId(), open.getId(), CourseMembershipDbLoader.Default.getInstance()
        .loadByCourseAndUserId(c.getId(), inGroup.getId()), true));
    // A null course membership means the submission check must answer false even with the group
    // and content that allowed it above.
    assertFalse(mgr.isAllowedSubmission(g.getId(), open.getId(), null, true));
  }
}
