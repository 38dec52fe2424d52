/*
 * Enrols two students in a new course and checks the enrollment manager's membership loads that
 * bring each member's user along, as well as a member count filtered by a user search.
 */
package blackboard.persist.course;

import static org.junit.jupiter.api.Assertions.assertEquals;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.SearchOperator;
import blackboard.persist.user.UserDbPersister;
import blackboard.persist.user.UserSearch;
import blackboard.platform.course.CourseEnrollmentManager;
import blackboard.platform.course.CourseEnrollmentManagerFactory;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The members of a course listed with their users through the named membership queries
 * (blackboard/config/sql/coursemembership), counted with a user search.
 */
class MembershipListJobsTest
{
  @Test
  void membersAreListedWithTheirUsersAndCountedBySearch() throws Exception
  {
    TestPlatform.start();
    String sfx = "w3m" + System.nanoTime();
    Course c = new Course();
    c.setCourseId(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    // The two users differ only in family name, and the list assertion expects them in the order
    // Able, then Baker.
    for (String name : new String[] { "Able", "Baker" })
    {
      User u = new User();
      u.setUserName(sfx + name);
      u.setPassword("pw");
      u.setGivenName("G");
      u.setFamilyName(name);
      UserDbPersister.Default.getInstance().persist(u);
      CourseMembership cm = new CourseMembership();
      cm.setCourseId(c.getId());
      cm.setUserId(u.getId());
      cm.setRole(CourseMembership.Role.STUDENT);
      CourseMembershipDbPersister.Default.getInstance().persist(cm);
    }

    CourseEnrollmentManager em = CourseEnrollmentManagerFactory.getInstance();
    // Members loaded this way are expected to carry their User, which the family-name mapping
    // below relies on.
    List<CourseMembership> members = em.loadByCourseId(c.getId(), true, false);
    assertEquals(List.of("Able", "Baker"), members.stream().map(m -> m.getUser().getFamilyName()).toList());
    assertEquals(sfx + "Baker", em.loadById(members.get(1).getId(), true, false).getUser().getUserName());
    // The search uses StartsWith with lower-case "bak", so it counts Baker only if matching
    // ignores case; Able never matches, which gives 1.
    assertEquals(1L, em.loadCountByCourseIdWithUserSearch(c.getId(), true, true, false, UserSearch.SearchKey.FamilyName,
                                                          SearchOperator.StartsWith, "bak"));
  }
}
