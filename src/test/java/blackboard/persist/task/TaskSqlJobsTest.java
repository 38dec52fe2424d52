/*
 * Checks task persistence against the test database. One test builds a course with four users
 * whose progress on a single course task is two not started, one in progress and one completed,
 * then expects the per-course summary loader to count them that way. The other clears a personal
 * task's priority column with plain SQL and expects the loader to report the normal priority. Each
 * test starts the test platform first and appends System.nanoTime() to its names, so every run
 * writes fresh user names, batch uids and course ids.
 */
package blackboard.persist.task;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.task.Task;
import blackboard.data.task.TaskProgress;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of course tasks: how many users have not started, are doing or have done each
 * task of a course.
 */
class TaskSqlJobsTest
{
  @Test
  void statusSummaryOfACoursesTasks() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5tk" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    // One user is made per entry, and the entries fix the expected counts: NOT_STARTED twice gives
    // 2, while IN_PROGRESS and COMPLETED once each give 1.
    TaskProgress.Status[] states = { TaskProgress.Status.NOT_STARTED, TaskProgress.Status.NOT_STARTED,
        TaskProgress.Status.IN_PROGRESS, TaskProgress.Status.COMPLETED };
    Task task = null;
    for (int i = 0; i < states.length; i++)
    {
      User u = new User();
      // User name and batch uid take the loop index, so the four users differ.
      u.setUserName(sfx + i);
      u.setBatchUid(sfx + i);
      u.setPassword("pw");
      u.setGivenName("G");
      u.setFamilyName("F");
      UserDbPersister.Default.getInstance().persist(u);
      // The task is persisted only on the first pass. It needs a creator id, and that user exists
      // only after the persist above. Later users just add progress rows on the same task.
      if (task == null)
      {
        task = new Task();
        task.setCourseId(c.getId());
        task.setCreatorUserId(u.getId());
        task.setType(Task.Type.COURSE);
        task.setTitle("Read chapter 1");
        TaskDbPersister.Default.getInstance().persist(task);
      }
      TaskProgress p = new TaskProgress();
      p.setTaskId(task.getId());
      p.setUserId(u.getId());
      p.setStatus(states[i]);
      TaskProgressDbPersister.Default.getInstance().persist(p);
    }

    // One summary row is expected because the course has one task, and its counts come from the
    // four progress rows.
    List<TaskProgressSummary> summary = TaskProgressDbLoader.Default.getInstance().loadSummaryByCourseId(c.getId());
    assertEquals(1, summary.size());
    assertEquals(task.getId(), summary.get(0).getTaskId());
    assertEquals(2, summary.get(0).getNumNotStarted());
    assertEquals(1, summary.get(0).getNumInProgress());
    assertEquals(1, summary.get(0).getNumCompleted());
  }

  @Test
  void aTaskStoredWithoutAPriorityLoadsWithTheNormalOne() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5tp" + System.nanoTime();
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    Task task = new Task();
    task.setCreatorUserId(u.getId());
    task.setType(Task.Type.PERSONAL);
    task.setTitle("Call the library");
    TaskDbPersister.Default.getInstance().persist(task);
    Connection con = ConnectionManager.getDefaultConnection();
    // The priority is nulled directly in the tasks table by the task's pk1, because the persister
    // wrote a value. This leaves a stored row with no priority for the loader to read.
    try (PreparedStatement clear = con.prepareStatement("UPDATE tasks SET priority = NULL WHERE pk1 = ?"))
    {
      // The cast to PkId gives the integer key held in the pk1 column.
      clear.setInt(1, ((PkId) task.getId()).getPk1());
      clear.executeUpdate();
    }
    finally
    {
      // The connection is released in finally, so a failing update still returns it.
      ConnectionManager.releaseDefaultConnection(con);
    }
    assertEquals(Task.Priority.NORMAL, TaskDbLoader.Default.getInstance().loadById(task.getId()).getPriority());
  }
}
