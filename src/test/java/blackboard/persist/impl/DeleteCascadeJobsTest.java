/*
 * Checks on PostgreSQL that deleting a course or a user through its persister also removes the
 * rows that depend on it, by counting rows with plain JDBC before and after. count binds an Id's
 * numeric key as the single parameter of a count query. course and enrol build a fresh course and
 * a student membership under a nanoTime suffix. Each test finishes by deleting the row it left
 * standing, the user or the course.
 */
package blackboard.persist.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.course.GroupMembership;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.course.GroupDbPersister;
import blackboard.persist.course.GroupMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * Deletes through DeleteProcedureQuery on PostgreSQL: the "_rm" functions remove what hangs on the
 * deleted row (a course's memberships, groups and Grade Center settings; a user's memberships).
 */
class DeleteCascadeJobsTest
{
  /**
   * The query must have exactly one parameter and return one row; rst.next() is not checked
   * because count(*) always yields one row.
   */
  private static int count(String sql, Id id) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement(sql))
    {
      // The Id must be a PkId, since the raw pk1 key is bound and not the Id object.
      stmt.setLong(1, ((PkId) id).getPk1());
      ResultSet rst = stmt.executeQuery();
      rst.next();
      return rst.getInt(1);
    }
    finally
    {
      // Releasing in finally returns the connection even when the query throws.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  private static Course course(String sfx) throws Exception
  {
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  /**
   * The suffix is both user name and batch uid, so each suffix can be enrolled only once.
   */
  private static CourseMembership enrol(Course c, String sfx) throws Exception
  {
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
    return cm;
  }

  @Test
  void deletingACourseRemovesItsMembershipsGroupsAndSettings() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4rm" + System.nanoTime();
    Course c = course(sfx);
    CourseMembership cm = enrol(c, sfx);
    Group g = new Group();
    g.setCourseId(c.getId());
    g.setTitle(sfx);
    GroupDbPersister.Default.getInstance().persist(g);
    GroupMembership gm = new GroupMembership();
    gm.setGroupId(g.getId());
    gm.setCourseMembershipId(cm.getId());
    GroupMembershipDbPersister.Default.getInstance().persist(gm);
    // The course persist created its Grade Center settings row, so the later zero shows that the
    // delete removed it.
    assertEquals(1, count("SELECT count(*) FROM gradebook_settings WHERE crsmain_pk1 = ?", c.getId()));

    CourseDbPersister.Default.getInstance().deleteById(c.getId());
    assertEquals(0, count("SELECT count(*) FROM course_main WHERE pk1 = ?", c.getId()));
    assertEquals(0, count("SELECT count(*) FROM course_users WHERE crsmain_pk1 = ?", c.getId()));
    assertEquals(0, count("SELECT count(*) FROM groups WHERE crsmain_pk1 = ?", c.getId()));
    // Group memberships are counted by the group's key, as the group row itself is gone.
    assertEquals(0, count("SELECT count(*) FROM group_users WHERE groups_pk1 = ?", g.getId()));
    assertEquals(0, count("SELECT count(*) FROM gradebook_settings WHERE crsmain_pk1 = ?", c.getId()));
    // The user row survives, so the course delete removes memberships but not the users behind
    // them.
    assertEquals(1, count("SELECT count(*) FROM users WHERE pk1 = ?", cm.getUserId()));
    // The user is deleted afterwards so the test leaves no rows behind.
    UserDbPersister.Default.getInstance().deleteById(cm.getUserId());
  }

  @Test
  void deletingAUserRemovesItsMemberships() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4ru" + System.nanoTime();
    Course c = course(sfx);
    CourseMembership cm = enrol(c, sfx);

    UserDbPersister.Default.getInstance().deleteById(cm.getUserId());
    assertEquals(0, count("SELECT count(*) FROM users WHERE pk1 = ?", cm.getUserId()));
    assertEquals(0, count("SELECT count(*) FROM course_users WHERE users_pk1 = ?", cm.getUserId()));
    // The course survives the user delete; only the membership between them is removed.
    assertEquals(1, count("SELECT count(*) FROM course_main WHERE pk1 = ?", c.getId()));
    CourseDbPersister.Default.getInstance().deleteById(c.getId());
  }
}
