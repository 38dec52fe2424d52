/*
 * Tests observer lookups against the test database. Helpers create users and courses of a given
 * service level, enrolling a user as student in each course. Other helpers write an observer_user
 * row linking observer to observee, and the user registry entry that names an observer's current
 * observee. One test checks which observee the association manager reports as current after
 * different stored entries. The other creates a navigation tool whose observer mask allows courses
 * and expects ObserverUtil to return only the full course that has no course setting of its own
 * turning observers off.
 */
package blackboard.persist.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.registry.UserRegistryEntryDbPersister;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.persist.user.observer.ObserverAssociationManager;
import blackboard.persist.user.observer.ObserverAssociationManagerFactory;
import blackboard.persist.user.observer.impl.ObserverAssociationManagerImpl;
import blackboard.test.TestPlatform;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of observers: the courses of an observed user in which an observer may use a
 * tool, by the tool's mask (courses, not organizations) and the course's own setting.
 */
class ObserverSqlJobsTest
{
  /**
   * Persists a course with the given id as course id, batch uid and title, then enrols userId in
   * it as a student, so the course counts among that user's courses.
   */
  static Course course(String id, Course.ServiceLevel level, Id userId) throws Exception
  {
    Course c = new Course();
    c.setCourseId(id);
    c.setBatchUid(id);
    c.setTitle(id);
    c.setServiceLevelType(level);
    CourseDbPersister.Default.getInstance().persist(c);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(userId);
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    return c;
  }

  static User user(String name) throws Exception
  {
    User u = new User();
    u.setUserName(name);
    u.setBatchUid(name);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName(name);
    UserDbPersister.Default.getInstance().persist(u);
    return u;
  }

  /**
   * Writes the observer link straight into observer_user by both users' pk1 values. Nothing else
   * in this document creates such links for the observer tests.
   */
  static void observe(User observer, User observee) throws Exception
  {
    Connection con = ConnectionManager.getDefaultConnection();
    try (PreparedStatement ps = con.prepareStatement(
        "INSERT INTO observer_user (observer_pk1, users_pk1, row_status) VALUES (?, ?, 0)"))
    {
      ps.setInt(1, ((PkId) observer.getId()).getPk1());
      ps.setInt(2, ((PkId) observee.getId()).getPk1());
      ps.executeUpdate();
    }
    finally
    {
      ConnectionManager.releaseDefaultConnection(con);
    }
  }

  static void setCurrentObservee(User observer, User observee) throws Exception
  {
    // Any earlier entry under the current-observee key is deleted first, so the observer is left
    // with only the entry written below.
    UserRegistryEntryDbPersister.Default.getInstance()
        .deleteByKeyAndUserId(ObserverAssociationManagerImpl.CURRENT_OBSERVEE_KEY, observer.getId());
    // The stored value is the observee's pk1 written as a decimal string.
    UserRegistryEntry entry = new UserRegistryEntry(ObserverAssociationManagerImpl.CURRENT_OBSERVEE_KEY,
                                                    Integer.toString(((PkId) observee.getId()).getPk1()));
    entry.setUserId(observer.getId());
    UserRegistryEntryDbPersister.Default.getInstance().persist(entry);
  }

  /**
   * The current observee is the one stored for the observer, though another was associated later;
   * a stored user who is not the observer's observee gives way to the newest observee.
   */
  @Test
  void theStoredCurrentObserveeIsLoaded() throws Exception
  {
    TestPlatform.start();
    String n = "t5oc" + System.nanoTime();
    User observer = user(n + "o");
    User first = user(n + "a");
    User newest = user(n + "b");
    User other = user(n + "x");
    observe(observer, first);
    observe(observer, newest);
    ObserverAssociationManager manager = ObserverAssociationManagerFactory.getInstance();

    // first is one of the two linked observees, so the stored entry wins over newest even though
    // newest was linked later.
    setCurrentObservee(observer, first);
    assertEquals(first.getId(), manager.getCurrentObservee(observer).getId());
    // other was never linked to observer, so its stored entry is passed over and the newest linked
    // observee, newest, is reported instead.
    setCurrentObservee(observer, other);
    assertEquals(newest.getId(), manager.getCurrentObservee(observer).getId());
  }

  @Test
  void coursesWhereObserversMayUseATool() throws Exception
  {
    TestPlatform.start();
    String n = "t5ob" + System.nanoTime();
    User u = new User();
    u.setUserName(n);
    u.setBatchUid(n);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    NavigationApplication app = new NavigationApplication();
    app.setApplication(n);
    app.setLabel(n);
    app.setName(n);
    // The tool's observer mask admits courses only, which is what leaves the COMMUNITY course out
    // below.
    app.setAllowObserverMask(new Mask(Mask.COURSE));
    NavigationApplicationDbPersister.Default.getInstance().persist(app);
    Course open = course(n + "a", Course.ServiceLevel.FULL, u.getId());
    Course closed = course(n + "b", Course.ServiceLevel.FULL, u.getId());
    // This organization-level course is enrolled like the others and has no tool setting; the
    // expected result leaves it out under the course-only mask.
    course(n + "o", Course.ServiceLevel.COMMUNITY, u.getId());
    // closed gets its own setting for the tool with observers turned off, which drops it from the
    // result. open has no setting, so the mask alone admits it.
    CourseNavigationApplication setting = new CourseNavigationApplication();
    setting.setCourseId(closed.getId());
    setting.setApplication(n);
    setting.setLabel(n);
    setting.setIsEnabled(true);
    setting.setAllowObservers(false);
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(setting);

    List<Id> ids = ObserverUtil.getCourseIdsObserversCanSeeTool(n, u.getId());
    // A one-element List.of means exactly one course id comes back, and it is open's.
    assertEquals(List.of(open.getId()), ids);
  }
}
