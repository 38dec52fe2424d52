/*
 * Relies on a seeded system course and exactly one system conference owner existing before the
 * test runs. It checks the system course load, that the course file manager gives the same page
 * banner directory for a null course as for the system course's Id, and that a conference added
 * under the system owner appears among the system conferences. The added conference is deleted in
 * a finally block, so repeated runs do not pile up boards.
 */
package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.discussionboard.Conference;
import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.discussionboard.ConferenceDbLoader;
import blackboard.persist.discussionboard.ConferenceDbPersister;
import blackboard.persist.discussionboard.ConferenceOwnerDbLoader;
import blackboard.persist.discussionboard.impl.ConferenceDbLoaderImpl;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.filesystem.manager.CourseFileManager;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The seeded system course and system conference owner: the system course load, the course file
 * manager's fall-back to it when no course is given, and the system conferences.
 */
class SystemCourseJobsTest
{
  @Test
  void systemCourseAndSystemConferences() throws Exception
  {
    TestPlatform.start();
    Course sys = CourseDbLoader.Default.getInstance().loadSystemCourse();
    assertEquals("SYSTEM", sys.getCourseId());
    assertEquals(Course.ServiceLevel.SYSTEM, sys.getServiceLevelType());
    assertTrue(CourseManagerFactory.getInstance().isSystemCourse(sys));

    CourseFileManager fm = (CourseFileManager)FileSystemServiceFactory.getInstance().getFileManager(Course.DATA_TYPE);
    // A null first argument is expected to fall back to the system course, so both calls must name
    // the same directory.
    assertEquals(fm.getPageBannerDirectory(sys.getId(), sys.getId()), fm.getPageBannerDirectory(null, sys.getId()));

    List<ConferenceOwner> owners = ConferenceOwnerDbLoader.Default.getInstance().loadByOwnerType(ConferenceOwner.OwnerType.SYSTEM);
    // Exactly one system owner is expected, and it belongs to the system course.
    assertEquals(1, owners.size());
    assertEquals(sys.getId(), owners.get(0).getOwnerId());
    Conference conf = new Conference();
    conf.setConferenceOwnerId(owners.get(0).getId());
    conf.setTitle("System board " + System.nanoTime());
    ConferenceDbPersister.Default.getInstance().persist(conf);
    try
    {
      List<Conference> confs = ConferenceDbLoader.Default.getInstance().loadSystemConferences();
      // After the system conferences are loaded, the loader's static system_conf_id is expected to
      // hold the system owner's Id.
      assertEquals(owners.get(0).getId(), ConferenceDbLoaderImpl.system_conf_id);
      assertTrue(confs.stream().anyMatch(c -> c.getId().equals(conf.getId())));
    }
    finally
    {
      ConferenceDbPersister.Default.getInstance().deleteById(conf.getId());
    }
  }
}
