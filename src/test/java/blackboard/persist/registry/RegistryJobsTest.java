/*
 * Checks registry, task and custom attribute storage against a started platform and its PostgreSQL
 * database. Registry entries are kept per course and key, read singly or as the course's whole
 * registry, and deleted by key. A personal task gets a progress row for its creator, which
 * changeTaskStatus moves on. Custom user attributes of several value types are created through the
 * looked-up service and checked both in the user's definitions and, through columnType, in the
 * columns of users_ext, one of which is then dropped again.
 */
package blackboard.persist.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.persist.metadata.service.AttributeDefinitionManagerFactory;
import blackboard.persist.metadata.service.CustomAttributeCreationManager;
import blackboard.persist.metadata.service.impl.CustomAttributeDDLHandler;
import blackboard.persist.task.TaskManagerFactory;
import blackboard.persist.task.TaskProgressDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.BbServiceManager;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/**
 * A course registry entry kept and removed by key; a personal to-do task and its progress;
 * custom attributes of users, which join the user's definitions at once.
 */
class RegistryJobsTest
{
  @Test
  void courseRegistryByKey() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4reg" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);

    // The entry holds key "t4.key" and value "v1", and belongs to the new course.
    CourseRegistryEntry e = new CourseRegistryEntry("t4.key", "v1");
    e.setCourseId(c.getId());
    CourseRegistryEntryDbPersister.Default.getInstance().persist(e);
    CourseRegistryEntryDbLoader loader = CourseRegistryEntryDbLoader.Default.getInstance();
    assertEquals("v1", loader.loadByKeyAndCourseId("t4.key", c.getId()).getValue());
    // The whole course registry gives the same value by key as the single lookup does.
    assertEquals("v1", loader.loadRegistryByCourseId(c.getId()).getValue("t4.key"));

    CourseRegistryEntryDbPersister.Default.getInstance().deleteByKeyAndCourseId("t4.key", c.getId());
    // After deleteByKeyAndCourseId the single lookup throws KeyNotFoundException instead of
    // returning null.
    assertThrows(KeyNotFoundException.class, () -> loader.loadByKeyAndCourseId("t4.key", c.getId()));
  }

  @Test
  void personalTaskProgress() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4tk" + System.nanoTime();
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);

    Task t = new Task();
    t.setType(Task.Type.PERSONAL);
    t.setCreatorUserId(u.getId());
    t.setTitle("Read chapter 1");
    // Creating a personal task also gives its creator a progress row, which starts as NOT_STARTED.
    TaskManagerFactory.getInstance().createPersonalTask(t);
    TaskProgressDbLoader pl = TaskProgressDbLoader.Default.getInstance();
    assertEquals(TaskProgress.Status.NOT_STARTED, pl.loadByTaskIdAndUserId(t.getId(), u.getId()).getStatus());

    // changeTaskStatus returns true when it updates the creator's progress, and the reload
    // confirms COMPLETED was stored.
    assertTrue(TaskManagerFactory.getInstance().changeTaskStatus(u.getId(), t.getId(), TaskProgress.Status.COMPLETED));
    assertEquals(TaskProgress.Status.COMPLETED, pl.loadByTaskIdAndUserId(t.getId(), u.getId()).getStatus());
  }

  @Test
  void customAttributesOfEachKindGetTheirColumnsAndAreDropped() throws Exception
  {
    TestPlatform.start();
    // custom attributes of users get columns named after them (NAME#) in users_ext
    CustomAttributeCreationManager m = (CustomAttributeCreationManager) BbServiceManager
        .lookupService(CustomAttributeCreationManager.class);
    // The name is "T4A" plus at most eight digits of nanoTime, and every attribute below starts
    // with it.
    String n = "T4A" + System.nanoTime() % 100000000;
    AttributeDefinitionManager defs = AttributeDefinitionManagerFactory.getInstance();
    // No user definition starts with the name yet, so the count of 4 below is only the ones made
    // here.
    assertEquals(0, defs.getCustomDefinitions(User.DATA_TYPE).stream().filter(d -> d.getName().startsWith(n)).count());
    // Only the Boolean definition is kept in a variable, because it is the one dropped at the end.
    BasePropertyDefinition flag = m.createCustomDefinition(n + "_B", "Flag", User.DATA_TYPE,
        PropertyAttributeDefinition.ValueType.Boolean, "", false, false, true);
    m.createCustomDefinition(n + "_F", "Notes", User.DATA_TYPE, PropertyAttributeDefinition.ValueType.FormattedText, "",
        false, false, true);
    m.createCustomDefinition(n + "_D", "Due", User.DATA_TYPE, PropertyAttributeDefinition.ValueType.DateTime, "",
        false, false, true);
    m.createEnumeratedDefinition(n + "_E", "Kind", User.DATA_TYPE, PropertyAttributeDefinition.ValueType.ShortString,
        "", false, false, true);
    // the user's definitions, read before, hold the new ones at once
    assertEquals(4, defs.getCustomDefinitions(User.DATA_TYPE).stream().filter(d -> d.getName().startsWith(n)).count());
    // Each attribute's column is its name plus "#"; a Boolean is stored as a single character.
    assertEquals("character(1)", columnType(n + "_B#"));
    assertEquals("text", columnType(n + "_F#v"));
    // FormattedText gets two columns, "#v" as text and "#t" as a single character.
    assertEquals("character(1)", columnType(n + "_F#t"));
    assertEquals("timestamp without time zone", columnType(n + "_D#"));
    assertEquals("integer", columnType(n + "_E#"));
    // Removing the Boolean attribute drops its column from users_ext.
    new CustomAttributeDDLHandler(flag).handleRemove();
    // No row for the column means it is gone; dropped columns are left out by the query.
    assertEquals(null, columnType(n + "_B#"));
  }

  /**
   * Returns the SQL type name of one column of users_ext, or null when there is no such live
   * column.
   */
  static String columnType(String column) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement stmt = con.prepareStatement("SELECT format_type(atttypid, atttypmod) FROM pg_attribute"
        + " WHERE attrelid = 'users_ext'::regclass AND attname = ? AND NOT attisdropped"))
    {
      stmt.setString(1, column);
      try (ResultSet rs = stmt.executeQuery())
      {
        // At most one row can match one column name, so the first row's value is the answer.
        return rs.next() ? rs.getString(1) : null;
      }
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }
}
