/*
 * Runs ReportUtility's main as a separate Java process three times, once for each kind of course
 * target, and compares the CSV it writes. The test builds a course with a distinct batch uid and a
 * data source, plus a "Midterm Exam" grade category and one outcome definition in it. It then
 * enrols two students, only one of them graded. Afterwards it loads the course in this JVM and
 * checks that the ALL period fails for a course without a final category.
 */
package blackboard.persist.gradebook.impl.bb5;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.ReportingPeriod;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.gradebook.impl.OutcomeDefinitionCategory;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.gradebook.GradeRecordDbLoader;
import blackboard.persist.gradebook.impl.OutcomeDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionCategoryDbPersister;
import blackboard.persist.gradebook.impl.OutcomeDefinitionDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The grade report of ReportUtility: the GradeRecordDbLoader that its main looks up writes
 * the grades of a reporting period for the courses named by course id, batch uid or data source,
 * one "course,user,period,grade" line per graded member (ReportUtility.writeReport), run through
 * main in its own JVM with the services file, the output file, the period and the target.
 */
class ReportUtilityTest
{
  /**
   * JUnit creates this directory for the test; it holds the report and the child process log.
   */
  @TempDir
  File _dir;

  /**
   * Must be set before enrolWithGrade runs, as each outcome points at this definition.
   */
  private OutcomeDefinition _definition;

  /**
   * Returns the user's batch uid, the form in which the report names users; a null grade enrols
   * the user without any outcome.
   */
  private String enrolWithGrade(Course c, String sfx, String name, String grade) throws Exception
  {
    User u = new User();
    u.setUserName(sfx + name);
    u.setBatchUid(sfx + name);
    u.setGivenName("G");
    u.setFamilyName(name);
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    if (grade != null)
    {
      Outcome o = new Outcome();
      o.setCourseMembershipId(cm.getId());
      o.setOutcomeDefinitionId(_definition.getId());
      // The manual grade text is what the report writes as the last field.
      o.setManualGrade(grade);
      OutcomeDbPersister.Default.getInstance().persist(o);
    }
    return u.getBatchUid();
  }

  @Test
  void gradesOfAPeriodAreWrittenByCourseBatchUidAndDataSource() throws Exception
  {
    TestPlatform.start();
    String sfx = "t1r" + System.nanoTime();
    String ds = "T1DS_" + sfx;
    Course c = new Course();
    c.setCourseId(sfx);
    // The batch uid differs from the course id by its "B", so the expected line shows that the
    // report names courses by batch uid.
    c.setBatchUid(sfx + "B");
    c.setTitle(sfx);
    // The data source is looked up or created by its batch uid, which is the value the DATA_SOURCE
    // target passes to main.
    c.setDataSourceId(DataSourceManagerFactory.getInstance().loadOrCreateDataSourceForBatchUid(ds));
    CourseDbPersister.Default.getInstance().persist(c);

    OutcomeDefinitionCategory category = new OutcomeDefinitionCategory();
    category.setCourseId(c.getId());
    // The category title doubles as the period argument given to main and as the third field of
    // each line.
    category.setTitle("Midterm Exam");
    ((OutcomeDefinitionCategoryDbPersister) PersistenceServiceFactory.getInstance().getDbPersistenceManager()
        .getPersister("OutcomeDefinitionCategoryDbPersister")).persist(category);
    _definition = new OutcomeDefinition();
    _definition.setCourseId(c.getId());
    _definition.setCategoryId(category.getId());
    _definition.setTitle("Midterm");
    OutcomeDefinitionDbPersister.Default.getInstance().persist(_definition);

    String ann = enrolWithGrade(c, sfx, "Ann", "B+");
    // Bob is enrolled without an outcome, so he must be missing from the report.
    enrolWithGrade(c, sfx, "Bob", null);

    // Only the graded member appears, as course batch uid, user batch uid, period and grade.
    List<String> expected = List.of(sfx + "B," + ann + ",Midterm Exam,B+");
    File out = new File(_dir, "report.csv");
    File log = new File(_dir, "report.log");
    // Every target kind must yield the same single line; the same output file is read after each
    // run, so each run has to leave just that line.
    for (String[] target : new String[][] { { "CRSID", sfx }, { "BATCHUID_LIST", sfx + "B" }, { "DATA_SOURCE", ds } })
    {
      // as its users run it: in its own JVM, which ends by itself after the report
      Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
          System.getProperty("java.class.path"), ReportUtility.class.getName(), TestPlatform.SERVICES, out.getPath(),
          "Midterm Exam", target[0], target[1]).redirectErrorStream(true).redirectOutput(log).start();
      // Waits at most 120 seconds; destroyForcibly then stops a process that hung, and the merged
      // log becomes the failure message.
      boolean ended = p.waitFor(120, TimeUnit.SECONDS);
      p.destroyForcibly();
      assertTrue(ended, Files.readString(log.toPath()));
      // The target kind is the assertion message, showing which of the three runs differed.
      assertEquals(expected, Files.readAllLines(out.toPath()), target[0]);
    }

    BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
    // The loaders are looked up by name in this JVM, separately from the child process.
    GradeRecordDbLoader grLoader = (GradeRecordDbLoader) pm.getLoader("GradeRecordDbLoader");
    CourseDbLoader cLoader = (CourseDbLoader) pm.getLoader("CourseDbLoader");

    // ALL covers the midterm and final categories; a course without a final category fails.
    assertThrows(KeyNotFoundException.class, () -> grLoader.loadByCourse(ReportingPeriod.ALL, cLoader.loadByCourseId(sfx)));
  }
}
