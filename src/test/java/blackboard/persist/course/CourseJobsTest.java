/*
 * Exercises course persistence against a started test platform: each test builds courses with ids
 * made unique by a nanosecond suffix, persists them through the database persister and checks what
 * the loaders, the notification store and the course manager then return. The shared course helper
 * gives each course a batch uid equal to its course id, so a load by either key finds the same
 * row. The notification test turns on a global admin setting and writes the old value back in a
 * finally block before asserting, so the setting is restored even if the persist throws.
 */
package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseManager;
import blackboard.data.course.CourseManagerFactory;
import blackboard.data.course.CourseSettingCXHelper;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.impl.NautilusCourseAvailableModule;
import blackboard.platform.nautilus.SourceId;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.AdminAttribute;
import blackboard.platform.nautilus.internal.NotificationGeneralSetting.GeneralSettingLevel;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManager;
import blackboard.platform.nautilus.service.internal.InternalNotificationStoreManagerFactory;
import blackboard.test.TestPlatform;

import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Courses created through CourseDbPersister, loaded by course id, updated and deleted; course
 * settings copied by CourseManager.
 */
class CourseJobsTest
{
  @Test
  void createLoadUpdateDeleteCourse() throws Exception
  {
    // Every test starts the platform itself instead of relying on shared setup, so it is up before
    // any persister or loader is fetched.
    TestPlatform.start();
    // The nanosecond suffix makes the course id unique to this run, so the existence checks and
    // loads by course id below can only match this course.
    String cid = "T4C" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(cid);
    c.setTitle("Course " + cid);
    CourseDbPersister.Default.getInstance().persist(c);
    // Persist sets the generated Id on the same Course object, and the later steps use that Id as
    // the expected key.
    assertTrue(c.getId().isSet());

    CourseDbLoader loader = CourseDbLoader.Default.getInstance();
    Course read = loader.loadByCourseId(cid);
    assertEquals(c.getId(), read.getId());
    // with no batch uid given, the course id is stored as its batch uid
    assertEquals(c.getId(), loader.loadByBatchUid(cid).getId());
    assertEquals("Course " + cid, read.getTitle());
    assertTrue(loader.doesCourseIdExist(cid));

    // a course id search (like on PostgreSQL) finds the course; the heavy load that persist
    // compares availability with returns it
    assertEquals(c.getId(), loader.loadByCourseSearch(CourseSearch.getInfoSearch(CourseSearch.SearchKey.CourseId,
        SearchOperator.Contains, cid.toLowerCase(), Course.ServiceLevel.FULL)).get(0).getId());
    // The search above passes the id lower-cased while the id starts with upper-case letters, so
    // it finds the course only if the Contains match ignores case; this three-argument load must
    // still return the same course id.
    assertEquals(cid, loader.loadById(c.getId(), null, true).getCourseId());

    // The loaded instance already carries the course's Id, so the next persist updates the
    // existing row, which the title check by that Id confirms.
    read.setTitle("Renamed " + cid);
    CourseDbPersister.Default.getInstance().persist(read);
    assertEquals("Renamed " + cid, loader.loadById(c.getId()).getTitle());

    // After deleteById the existence check gives false, and the load by course id signals the
    // missing row with KeyNotFoundException rather than returning null.
    CourseDbPersister.Default.getInstance().deleteById(c.getId());
    assertFalse(loader.doesCourseIdExist(cid));
    assertThrows(KeyNotFoundException.class, () -> loader.loadByCourseId(cid));
  }

  @Test
  void aDisabledCourseLoadedIgnoringRowStatusStaysOutOfNormalLoads() throws Exception
  {
    TestPlatform.start();
    String cid = "T4D" + System.nanoTime();
    Course c = course(cid, true, false);
    // course(...) has already inserted the row, so the persist below updates it with the RowStatus
    // attribute set to 2; the assertions expect only the IgnoreRowStatus loads to find it.
    c.getBbAttributes().setInteger("RowStatus", 2);
    CourseDbPersister.Default.getInstance().persist(c);

    // Both kinds of load go through the same extended loader, so the difference in results comes
    // from the row status alone.
    CourseDbLoaderEx loader = CourseDbLoaderEx.Default.getInstance();
    assertEquals(c.getId(), loader.loadByCourseIdIgnoreRowStatus(cid).getId());
    assertThrows(KeyNotFoundException.class, () -> loader.loadByCourseId(cid));
    assertEquals(c.getId(), loader.loadByIdIgnoreRowStatus(c.getId()).getId());
    assertThrows(KeyNotFoundException.class, () -> loader.loadById(c.getId()));
  }

  /**
   * Builds and persists a course with the given availability and guest flags and a batch uid equal
   * to its course id; the returned object carries the generated Id.
   */
  static Course course(String cid, boolean available, boolean guests) throws Exception
  {
    Course c = new Course();
    c.setCourseId(cid);
    c.setBatchUid(cid);
    c.setTitle("Course " + cid);
    c.setIsAvailable(available);
    c.setAllowGuests(guests);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  @Test
  void makingACourseAvailableNotifiesItsMembers() throws Exception
  {
    TestPlatform.start();
    String cid = "T4A" + System.nanoTime();
    Course c = course(cid, false, false);
    // The admin-level notification switch is read first so its old value can be written back once
    // the course has been persisted.
    InternalNotificationStoreManager store = InternalNotificationStoreManagerFactory.getInstance();
    NotificationGeneralSetting enabled = store.getGeneralSetting(AdminAttribute.NOTIFICATION_ENABLED,
                                                                 GeneralSettingLevel.ADMIN, null, null);
    String enabledBefore = enabled.getAttributeValue();
    enabled.setAttributeValue("true");
    store.saveGeneralSettings(List.of(enabled), GeneralSettingLevel.ADMIN, null, null);
    try
    {
      // The course was created unavailable, so this persist changes availability from false to
      // true, which the test expects to raise a course-available notification.
      c.setIsAvailable(true);
      CourseDbPersister.Default.getInstance().persist(c);
    }
    finally
    {
      enabled.setAttributeValue(enabledBefore);
      store.saveGeneralSettings(List.of(enabled), GeneralSettingLevel.ADMIN, null, null);
    }
    // The notification is looked up by the course Id together with the module's source type and
    // event constants, and its title must equal the course title.
    SourceId sourceId = new SourceId(null, c.getId(), NautilusCourseAvailableModule.COURSE_AVAILABLE_SOURCE_TYPE,
                                     NautilusCourseAvailableModule.COURSE_AVAILABLE_EVENT);
    assertEquals("Course " + cid, store.getNotification(sourceId, false).getTitle());
  }

  @Test
  void copySettingsToNewAndRestrictedCourse() throws Exception
  {
    TestPlatform.start();
    String sfx = "T4S" + System.nanoTime();
    Course src = course(sfx + "src", false, true);
    CourseManager mgr = CourseManagerFactory.getInstance();

    Course full = course(sfx + "new", true, false);
    // With no list of settings, the copy is expected to carry the source's title, availability
    // false and guests true onto the target while the target keeps its own batch uid.
    mgr.duplicateSettings(src, full);
    Course read = CourseDbLoader.Default.getInstance().loadById(full.getId());
    assertEquals("Course " + sfx + "src", read.getTitle());
    assertEquals(sfx + "new", read.getBatchUid());
    assertFalse(read.getIsAvailable(false));
    assertTrue(read.getAllowGuests());

    // A restricted copy keeps the target's title and copies only the named settings.
    Course part = course(sfx + "part", true, false);
    // Only ALLOW_GUESTS is named, so availability stays true from the target's creation while
    // guests change from false to true as in the source.
    mgr.duplicateSettings(src, part, Collections.singleton(CourseSettingCXHelper.ALLOW_GUESTS));
    read = CourseDbLoader.Default.getInstance().loadById(part.getId());
    assertEquals("Course " + sfx + "part", read.getTitle());
    assertTrue(read.getIsAvailable(false));
    assertTrue(read.getAllowGuests());
  }
}
