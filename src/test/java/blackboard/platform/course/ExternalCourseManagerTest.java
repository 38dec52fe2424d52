/*
 * Creates a remote-system integration with its own data source, two courses, and an external
 * course record for one of them. It then drives ExternalCourseManager through saving, loading,
 * updating in place, and looking up a course that has no record.
 */
package blackboard.platform.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import blackboard.data.course.Course;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.integration.CourseLmsIntegration;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.service.LmsIntegrationDbPersister;
import blackboard.test.TestPlatform;

import org.junit.jupiter.api.Test;

/**
 * The external course record of a course (its link to the remote system that owns it) is saved,
 * read back by course id and updated; a course without one gives KeyNotFoundException.
 */
class ExternalCourseManagerTest
{
  @Test
  void externalCourseIsSavedAndLoadedByCourseId() throws Exception
  {
    TestPlatform.start();
    // The nanoTime string makes the short name, institution id, data source and course ids unique
    // on a shared database.
    String s = Long.toString(System.nanoTime());
    ExternalCourseManager manager = ExternalCourseManager.Factory.getInstance();

    LmsIntegration lms = new LmsIntegration();
    lms.setShortName("t7ext" + s);
    lms.setConnectorType("VISTA");
    lms.setInstitutionGlcid("glc" + s);
    // The integration needs a data source id, so a data source is created first under the same
    // unique name.
    lms.setDataSourceId(DataSourceManagerFactory.getInstance().createDataSource("t7ext" + s, "Remote system"));
    LmsIntegrationDbPersister.Default.getInstance().persist(lms);
    Course course = course("t7ec_" + s);
    Course other = course("t7eo_" + s);

    CourseLmsIntegration ext = new CourseLmsIntegration();
    ext.setCourseId(course.getId());
    ext.setLmsIntegrationId(lms.getId());
    ext.setSourcedidSource("src");
    ext.setSourcedidId("crs" + s);
    // Saving assigns the record its id, which is compared with the id of every copy loaded
    // afterwards.
    manager.persistExternalCourse(ext);

    // The result is cast to CourseLmsIntegration, the type saved here, to read its integration and
    // sourcedid fields.
    CourseLmsIntegration read = (CourseLmsIntegration) manager.getExternalCourse(course.getId());
    assertEquals(ext.getId(), read.getId());
    assertEquals(course.getId(), read.getCourseId());
    assertEquals(lms.getId(), read.getLmsIntegrationId());
    assertEquals("crs" + s, read.getSourcedidId());

    // saving the loaded record again updates it in place
    read.setSourcedidId("moved" + s);
    manager.persistExternalCourse(read);
    CourseLmsIntegration updated = (CourseLmsIntegration) manager.getExternalCourse(course.getId());
    assertEquals(ext.getId(), updated.getId());
    assertEquals("moved" + s, updated.getSourcedidId());

    assertThrows(KeyNotFoundException.class, () -> manager.getExternalCourse(other.getId()));
  }

  /**
   * Persists a course whose course id and batch uid are both cid and whose title is built from it.
   */
  private static Course course(String cid) throws Exception
  {
    Course c = new Course();
    c.setCourseId(cid);
    c.setBatchUid(cid);
    c.setTitle("Course " + cid);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }
}
