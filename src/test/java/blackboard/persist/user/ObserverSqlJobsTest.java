package blackboard.persist.user;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.navigation.CourseNavigationApplication;
import blackboard.data.navigation.Mask;
import blackboard.data.navigation.NavigationApplication;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.navigation.CourseNavigationApplicationDbPersister;
import blackboard.persist.navigation.NavigationApplicationDbPersister;
import blackboard.persist.user.impl.ObserverUtil;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of observers: the courses of an observed user in which an observer may use a
 * tool, by the tool's mask (courses, not organizations) and the course's own setting.
 */
class ObserverSqlJobsTest
{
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
    app.setAllowObserverMask(new Mask(Mask.COURSE));
    NavigationApplicationDbPersister.Default.getInstance().persist(app);
    Course open = course(n + "a", Course.ServiceLevel.FULL, u.getId());
    Course closed = course(n + "b", Course.ServiceLevel.FULL, u.getId());
    course(n + "o", Course.ServiceLevel.COMMUNITY, u.getId());
    CourseNavigationApplication setting = new CourseNavigationApplication();
    setting.setCourseId(closed.getId());
    setting.setApplication(n);
    setting.setLabel(n);
    setting.setIsEnabled(true);
    setting.setAllowObservers(false);
    CourseNavigationApplicationDbPersister.Default.getInstance().persist(setting);

    List<Id> ids = ObserverUtil.getCourseIdsObserversCanSeeTool(n, u.getId());
    assertEquals(List.of(open.getId()), ids);
  }
}
