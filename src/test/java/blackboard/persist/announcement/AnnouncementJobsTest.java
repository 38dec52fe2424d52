/*
 * Integration tests that start the test platform, persist new courses, categories, users,
 * announcements and calendar entries, then read them back through loaders and managers and check
 * counts, titles, deletions and date filtering. Each test calls TestPlatform.start first and
 * builds every key from a System.nanoTime suffix, so rows left by earlier runs or other tests
 * cannot match its queries. The static helper course persists a course and is also used by
 * AnnouncementSqlJobsTest. The helper member persists a user and enrols it as a student. Only the
 * announcement and the category membership are deleted by their tests; all other rows stay.
 */
package blackboard.persist.announcement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.announcement.Announcement;
import blackboard.data.calendar.CalendarEntry;
import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.CourseCategory;
import blackboard.data.category.CourseCategoryMembership;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.calendar.impl.CalendarEntryDbMap;
import blackboard.persist.category.CourseCategoryDbLoader;
import blackboard.persist.category.CourseCategoryDbPersister;
import blackboard.persist.category.CourseCategoryMembershipDbLoader;
import blackboard.persist.category.CourseCategoryMembershipDbPersister;
import blackboard.persist.course.CourseDbLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.impl.InsertQuery;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.announcement.service.impl.AnnouncementManagerImpl;
import blackboard.platform.calendar.service.CalendarManager;
import blackboard.platform.calendar.service.CalendarManagerFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Course announcements, course calendar entries, and course catalogue categories with their
 * course memberships.
 */
class AnnouncementJobsTest
{
  /**
   * Persists a course whose course id, batch uid and title are all the given suffix, so each call
   * needs its own suffix. It returns the persisted object so callers can read the id that persist
   * gives it.
   */
  static Course course(String sfx) throws Exception
  {
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    return c;
  }

  @Test
  void postLoadAndRemoveCourseAnnouncement() throws Exception
  {
    TestPlatform.start();
    // The fresh course has no other announcements, so loadByCourseId should return exactly the one
    // posted below.
    Course c = course("t4an" + System.nanoTime());
    Announcement a = new Announcement();
    a.setCourseId(c.getId());
    a.setType(Announcement.Type.COURSE);
    a.setTitle("Exam moved");
    a.setIsPermanent(true);
    AnnouncementDbPersister.Default.getInstance().persist(a);

    AnnouncementDbLoader loader = AnnouncementDbLoader.Default.getInstance();
    List<Announcement> list = loader.loadByCourseId(c.getId());
    assertEquals(1, list.size());
    assertEquals("Exam moved", list.get(0).getTitle());
    // the manager also unregisters the announcement's links with the content collection
    new AnnouncementManagerImpl().deleteAnnouncement(a.getId(), c.getId());
    // Once deleted, loadById throws KeyNotFoundException rather than returning a value;
    // assertThrows fails if the call returns normally.
    assertThrows(KeyNotFoundException.class, () -> loader.loadById(a.getId()));
  }

  @Test
  void courseCategoryMembership() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4cat" + System.nanoTime();
    Course c = course(sfx);
    CourseCategory cat = new CourseCategory();
    cat.setTitle("Category " + sfx);
    cat.setBatchUid(sfx);
    // The category is persisted before the membership so that its id exists when setCategoryId
    // reads it.
    CourseCategoryDbPersister.Default.getInstance().persist(cat);
    CourseCategoryMembership m = new CourseCategoryMembership();
    m.setCourseId(c.getId());
    m.setCategoryId(cat.getId());
    CourseCategoryMembershipDbPersister.Default.getInstance().persist(m);

    // The membership is checked in both directions: by the course and category pair, and from the
    // category to its courses. The category is new, so the course is its only member at index 0.
    assertEquals(m.getId(), CourseCategoryMembershipDbLoader.Default.getInstance()
        .loadByCourseAndCategory(c.getId(), cat.getId()).getId());
    assertEquals(c.getId(), CourseDbLoader.Default.getInstance().loadByCourseCategoryId(cat.getId()).get(0).getId());
    // The course had only this one category membership, so after deleteById the course's
    // membership list is empty.
    CourseCategoryMembershipDbPersister.Default.getInstance().deleteById(m.getId());
    assertTrue(CourseCategoryMembershipDbLoader.Default.getInstance().loadByCourseId(c.getId()).isEmpty());
  }

  @Test
  void rootCategoryRolesAndTheRolesOfAnEmptyPath() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4cr" + System.nanoTime();
    CourseCategory cat = new CourseCategory();
    cat.setTitle("Category " + sfx);
    cat.setBatchUid(sfx);
    CourseCategoryDbPersister.Default.getInstance().persist(cat);
    CategoryRoleAssociation role = new CategoryRoleAssociation();
    role.setCategoryId(cat.getId());
    // The default portal role is used so the association points at a role that exists. A single
    // association gives the role count of 1 checked below.
    role.setPortalRoleId(PortalRoleDbLoader.Default.getInstance().loadDefault().getId());
    CourseCategoryDbPersister.Default.getInstance().persistRoleAssociation(role);

    CourseCategoryDbLoader loader = CourseCategoryDbLoader.Default.getInstance();
    // the unset id asks for the roots, with their roles
    assertTrue(loader.loadChildren(Id.UNSET_ID, true).stream()
        .anyMatch(x -> x.getId().equals(cat.getId()) && x.getPortalRoles().size() == 1));
    // a category that is not there has an empty path, with no roles to join
    assertTrue(loader.loadPath(Id.generateId(CourseCategory.DATA_TYPE, Integer.MAX_VALUE), null, true).isEmpty());
  }

  @Test
  void courseCalendarEntriesByDateRange() throws Exception
  {
    TestPlatform.start();
    Course c = course("t4cal" + System.nanoTime());
    Calendar start = Calendar.getInstance();
    // The entry starts three days ahead and lasts two hours. The clone keeps end separate from
    // start.
    start.add(Calendar.DATE, 3);
    Calendar end = (Calendar)start.clone();
    end.add(Calendar.HOUR, 2);
    CalendarEntry e = new CalendarEntry();
    e.setCourseId(c.getId());
    e.setType(CalendarEntry.Type.COURSE);
    e.setTitle("Lab");
    e.setStartDate(start);
    e.setEndDate(end);
    // No persister for calendar entries is in the tree: the row goes in through their mapping.
    PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertQuery(CalendarEntryDbMap.MAP, e));

    Calendar from = Calendar.getInstance();
    Calendar to = Calendar.getInstance();
    to.add(Calendar.DATE, 7);
    // The window runs from now to seven days ahead and covers the entry at three days ahead, so
    // exactly one entry comes back.
    List<CalendarEntry> week = CalendarManagerFactory.getInstance().getEventsByCourseId(c.getId(), from, to);
    assertEquals(1, week.size());
    assertEquals("Lab", week.get(0).getTitle());
    assertEquals(CalendarEntry.Type.COURSE, week.get(0).getType());
    // Taking six days off leaves a window from now to one day ahead, which ends before the entry
    // starts at day three, so nothing is returned.
    to.add(Calendar.DATE, -6);
    assertTrue(CalendarManagerFactory.getInstance().getEventsByCourseId(c.getId(), from, to).isEmpty());
  }

  /**
   * Persists a user whose user name and batch uid are both the given name, then enrols that user
   * in the course as a student. Callers pass nanoTime-based names.
   */
  static User member(Course c, String name) throws Exception
  {
    User u = new User();
    u.setUserName(name);
    u.setBatchUid(name);
    u.setPassword("pw");
    u.setGivenName("Cal");
    u.setFamilyName("Member");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return u;
  }

  @Test
  void calendarEntriesOfAMemberInACourseOfTwo() throws Exception
  {
    TestPlatform.start();
    String sfx = "t4cm" + System.nanoTime();
    Course c = course(sfx);
    User u = member(c, sfx + "a");
    // A second member gives the course two members; the count of 2 below then shows each entry is
    // returned once, not once per member.
    member(c, sfx + "b");
    Calendar start = Calendar.getInstance();
    start.add(Calendar.DATE, 3);
    Calendar end = (Calendar)start.clone();
    end.add(Calendar.HOUR, 2);
    // One COURSE entry and one PERSONAL entry, both created by u, with the same times. Each title
    // joins the type and the suffix so the personal entry can be found later by title.
    for (CalendarEntry.Type type : new CalendarEntry.Type[] { CalendarEntry.Type.COURSE, CalendarEntry.Type.PERSONAL })
    {
      CalendarEntry e = new CalendarEntry();
      e.setCourseId(c.getId());
      e.setCreatorUserId(u.getId());
      e.setType(type);
      e.setTitle(type + " " + sfx);
      e.setStartDate(start);
      e.setEndDate(end);
      // Each entry is inserted through the calendar entry mapping, as in the test above.
      PersistenceServiceFactory.getInstance().getDbPersistenceManager().runDbQuery(new InsertQuery(CalendarEntryDbMap.MAP, e));
    }

    CalendarManager cal = CalendarManagerFactory.getInstance();
    Calendar to = Calendar.getInstance();
    to.add(Calendar.DATE, 7);
    // each entry once, however many members the course has
    assertEquals(2, cal.getEventsByUserIdAndCourseId(u.getId(), c.getId(), Calendar.getInstance(), to).size());
    // a start date alone keeps the entries that end after it, an end date alone those that begin
    // before it
    assertEquals(2, cal.getEventsByUserIdAndCourseId(u.getId(), c.getId(), Calendar.getInstance(), null).size());
    Calendar tomorrow = Calendar.getInstance();
    tomorrow.add(Calendar.DATE, 1);
    // Tomorrow is before the entries begin at day three, so an end date of tomorrow with no start
    // date keeps none.
    assertTrue(cal.getEventsByUserIdAndCourseId(u.getId(), c.getId(), null, tomorrow).isEmpty());
    // With no start date and an end seven days ahead, the user's events across all courses include
    // the personal entry.
    assertTrue(cal.getAllEventsByUserId(u.getId(), null, to).stream()
        .anyMatch(e -> e.getTitle().equals(CalendarEntry.Type.PERSONAL + " " + sfx)));
  }
}
