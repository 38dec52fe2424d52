/*
 * Persists one available and one unavailable course, both with the instructor-choice view option,
 * and wraps each loaded course in CoreCourseTORest. Building the transfer object for the
 * available, undecided course moves it to CLASSIC_DECIDED on the object, on the loaded Course and
 * in course_main. The stored code is read from course_main both with raw SQL and through the
 * loader. The unavailable course stays UNDECIDED with "N" stored.
 */
package blackboard.platform.rest.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import blackboard.data.course.Course;
import blackboard.db.ConnectionManager;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * A stored course shaped for the REST API keeps its view option, and an available course
 * that is still undecided is upgraded to classic in course_main.
 */
class CoreCourseTORestTest
{
  @Test
  void viewOptionAndUndecidedToClassic() throws Exception
  {
    TestPlatform.start();
    // The nanoTime suffix keeps the course ids and batch uids of the two courses unique across
    // runs.
    String sfx = "T67" + System.nanoTime();
    Course avail = course(sfx + "a", true);
    Course unavail = course(sfx + "u", false);

    CourseDbLoader loader = CourseDbLoader.Default.getInstance();
    Course read = loader.loadById(avail.getId());
    assertEquals(Course.CourseViewOption.INSTRUCTOR_CHOICE, read.getCourseViewOption());
    assertEquals(Course.UltraStatus.UNDECIDED, read.getUltraStatus());

    CoreCourseTORest to = new CoreCourseTORest(read);
    assertEquals(Course.CourseViewOption.INSTRUCTOR_CHOICE, to.getCourseViewOption());
    assertEquals(Course.UltraStatus.CLASSIC_DECIDED, to.getUltraStatus());
    // The Course passed to the constructor is itself changed, not only the transfer object.
    assertEquals(Course.UltraStatus.CLASSIC_DECIDED, read.getUltraStatus());
    assertNotNull(to.getHomePageUrl());
    assertNull(to.getGuestAccessUrl());
    // The raw column read shows that the upgrade was written to the database and not just set in
    // memory.
    assertEquals("C", ultraStatusRow(avail));
    assertEquals(Course.UltraStatus.CLASSIC_DECIDED, loader.loadById(avail.getId()).getUltraStatus());

    CoreCourseTORest toU = new CoreCourseTORest(loader.loadById(unavail.getId()));
    assertEquals(Course.UltraStatus.UNDECIDED, toU.getUltraStatus());
    // The unavailable course keeps "N" in the row.
    assertEquals("N", ultraStatusRow(unavail));
  }

  /**
   * Persists a course whose id, batch uid and title all come from cid, with the given availability
   * and the instructor-choice view option.
   */
  private static Course course(String cid, boolean available) throws Exception
  {
    Course c = new Course();
    c.setCourseId(cid);
    c.setBatchUid(cid);
    c.setTitle("Course " + cid);
    c.setIsAvailable(available);
    c.setCourseViewOption(Course.CourseViewOption.INSTRUCTOR_CHOICE);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  /**
   * Reads the raw ultra_status code of the course's row, looked up by pk1. The row must exist,
   * since getString after a false next throws SQLException.
   */
  private static String ultraStatusRow(Course c) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement ps = con.prepareStatement("select ultra_status from course_main where pk1=?"))
    {
      // The course Id is cast to PkId to get the numeric pk1 that the column is keyed on.
      ps.setLong(1, ((PkId) c.getId()).getPk1());
      try (ResultSet rs = ps.executeQuery())
      {
        rs.next();
        return rs.getString(1);
      }
    }
    finally
    {
      // The connection is released even when the query fails; the statement and result set are
      // already closed by try-with-resources.
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}
