/*
 * Tests the announcement lists of AnnouncementManagerEx and the login-page list of
 * AnnouncementDbLoader against one course, an author enrolled in it as a student, and an observer.
 * The test posts three course announcements with restriction start dates of -10, -1 and +5 days,
 * plus a system announcement at -1 day. It then checks which of them each list returns. The helper
 * post persists one announcement shown both on login and in courses. The helper titles turns
 * ExtendedAnnouncement results into plain titles so that results can be checked by name.
 */
package blackboard.persist.announcement;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.announcement.Announcement;
import blackboard.data.announcement.ExtendedAnnouncement;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.announcement.service.AnnouncementManagerEx;
import blackboard.platform.announcement.service.AnnouncementManagerExFactory;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of the announcement lists: a course's announcements with author and
 * course name, available or not, since a date, with the system ones, a user's, the login page's.
 */
class AnnouncementSqlJobsTest
{
  /**
   * startDays moves the restriction start date away from now. A positive value such as 5 puts the
   * start in the future, and the lists below treat that announcement as not yet available.
   */
  static Announcement post(Id courseId, Id userId, Announcement.Type type, String title, int startDays)
      throws Exception
  {
    Announcement a = new Announcement();
    a.setCourseId(courseId);
    a.setCreatorUserId(userId);
    a.setType(type);
    a.setTitle(title);
    // Both display flags are set so one announcement can appear on the login page and in the
    // course lists.
    a.setShowOnLogin(true);
    a.setShowOnCourses(true);
    Calendar start = Calendar.getInstance();
    start.add(Calendar.DATE, startDays);
    a.setRestrictionStartDate(start);
    AnnouncementDbPersister.Default.getInstance().persist(a);
    return a;
  }

  static List<String> titles(List<ExtendedAnnouncement> list)
  {
    List<String> t = new ArrayList<String>();
    for (ExtendedAnnouncement a : list)
    {
      // The title is read through the wrapped Announcement, since the extended result wraps it.
      t.add(a.getAnnouncement().getTitle());
    }
    return t;
  }

  @Test
  void courseUserAndLoginPageLists() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5an" + System.nanoTime();
    Course c = AnnouncementJobsTest.course(sfx);
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("Ann");
    u.setFamilyName("Author");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // Old starts at day -10, New at -1 and Later at +5; the system announcement has no course.
    post(c.getId(), u.getId(), Announcement.Type.COURSE, "Old " + sfx, -10);
    post(c.getId(), u.getId(), Announcement.Type.COURSE, "New " + sfx, -1);
    post(c.getId(), u.getId(), Announcement.Type.COURSE, "Later " + sfx, 5);
    post(null, u.getId(), Announcement.Type.SYSTEM, "System " + sfx, -1);

    AnnouncementManagerEx mgr = AnnouncementManagerExFactory.getInstance();
    List<ExtendedAnnouncement> course = mgr.loadExtendedByCourse(c.getId(), false);
    // Only Old and New have started, so the available list has two entries. Later is left out, and
    // passing false leaves out the system announcement.
    assertEquals(2, course.size());
    // Every course announcement has the same author and course, so index 0 carries the author's
    // family name and the course name, which the helper course set to the suffix.
    assertEquals("Author", course.get(0).getLastName());
    assertEquals(sfx, course.get(0).getCourseName());
    assertTrue(titles(mgr.loadExtendedByCourse(c.getId(), true)).contains("System " + sfx));
    // Including unavailable announcements brings back Later, which gives all three course
    // announcements.
    assertEquals(3, mgr.loadExtendedByCourseWithUnavailable(c.getId()).size());
    Calendar since = Calendar.getInstance();
    since.add(Calendar.DATE, -3);
    // since is three days ago. New, at -1, starts after it and Old, at -10, before it. Later has
    // not started, so only New is left.
    assertEquals(List.of("New " + sfx), titles(mgr.loadExtendedByCourseAndDateSince(c.getId(), since)));

    List<String> mine = titles(mgr.loadExtendedByUser(u.getId(), User.SystemRole.NONE));
    assertTrue(mine.contains("Old " + sfx) && mine.contains("System " + sfx));
    // The user's list covers the course announcements and the system one, but not Later, which has
    // not started.
    assertFalse(mine.contains("Later " + sfx));
    List<String> mineSince = titles(mgr.loadExtendedByUserAndDateSince(u.getId(), since, User.SystemRole.NONE));
    assertTrue(mineSince.contains("New " + sfx) && !mineSince.contains("Old " + sfx));
    // The type code 'S' returns the system announcement and not the course announcement New.
    List<String> systemOnly = titles(mgr.loadExtendedByUserAndType('S', u.getId(), User.SystemRole.NONE, null));
    assertTrue(systemOnly.contains("System " + sfx) && !systemOnly.contains("New " + sfx));

    // an observer sees the announcements of the courses of the users he observes
    User observer = new User();
    observer.setUserName(sfx + "o");
    observer.setBatchUid(sfx + "o");
    observer.setPassword("pw");
    observer.setGivenName("O");
    observer.setFamilyName("O");
    observer.setSystemRole(User.SystemRole.OBSERVER);
    UserDbPersister.Default.getInstance().persist(observer);
    // Before assignObserver links the observer to u, the observer sees none of u's course
    // announcements.
    assertFalse(titles(mgr.loadExtendedByUser(observer.getId(), User.SystemRole.OBSERVER)).contains("Old " + sfx));
    UserDbPersister.Default.getInstance().assignObserver(observer.getId(), u.getId());
    assertTrue(titles(mgr.loadExtendedByUser(observer.getId(), User.SystemRole.OBSERVER)).contains("Old " + sfx));

    List<Announcement> login = AnnouncementDbLoader.Default.getInstance().getSystemLoginAnnouncements(-1);
    assertTrue(login.stream().anyMatch(a -> a.getTitle().equals("System " + sfx)));
    // No course announcement appears on the login list, although all three here have show on login
    // set.
    assertTrue(login.stream().noneMatch(a -> a.getType() == Announcement.Type.COURSE));
    // With an argument of 1, exactly one login announcement comes back.
    assertEquals(1, AnnouncementDbLoader.Default.getInstance().getSystemLoginAnnouncements(1).size());
  }
}
