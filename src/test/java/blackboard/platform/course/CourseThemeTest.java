/*
 * Inserts a course_theme row directly over JDBC under a unique name key, then checks
 * CourseThemeManager lookups by name key and through loadAll, assigns the theme to a new course
 * and reads it back from a freshly loaded course.
 */
package blackboard.platform.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseTheme;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.jupiter.api.Test;

/**
 * Course themes: a theme row read through CourseThemeManager, set on a course and read back.
 */
class CourseThemeTest
{
  @Test
  void setThemeForCourseAndReadBack() throws Exception
  {
    TestPlatform.start();
    String key = "T4theme" + System.nanoTime();
    // The connection is released in finally, so it goes back even if the insert fails.
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement ps = con.prepareStatement("insert into course_theme (name_key) values (?)"))
    {
      ps.setString(1, key);
      ps.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
    Course c = new Course();
    c.setCourseId(key);
    c.setBatchUid(key);
    c.setTitle("Course " + key);
    CourseDbPersister.Default.getInstance().persist(c);

    CourseThemeManager mgr = CourseThemeManager.Factory.getInstance();
    // A new course has no theme yet, so the getter returns null.
    assertNull(mgr.getThemeForCourse(c));
    Id themeId = mgr.getThemeIdByNameKey(key);
    assertNotNull(themeId);
    // An unknown name key yields null rather than an exception.
    assertNull(mgr.getThemeIdByNameKey(key + "x"));
    assertTrue(mgr.loadAll().stream().anyMatch(t -> key.equals(t.getNameKey())));

    mgr.setThemeForCourse(c.getId(), themeId);
    // The course is reloaded so the theme comes from what setThemeForCourse stored, not from the
    // object built earlier.
    CourseTheme theme = mgr.getThemeForCourse(CourseDbLoader.Default.getInstance().loadById(c.getId()));
    assertEquals(themeId, theme.getId());
    assertEquals(key, theme.getNameKey());
    assertEquals(key, mgr.getThemeNameKey(themeId));
  }
}
