/*
 * Creates an available term and an unavailable term, a course in the available term, and a student
 * enrolled in that course. It then checks TermDAO.loadTerms and the TermManager lookups against
 * them. A nanoTime suffix makes every name, course id and batch uid unique, so rows from earlier
 * runs in the shared database do not collide. The assertions pick the new terms out by id instead
 * of counting every term.
 */
package blackboard.platform.term;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.term.impl.TermDAO;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of terms: the terms with their course counts (all or only the available ones) and
 * the term associations of the courses a user is enrolled in.
 */
class TermSqlJobsTest
{
  @Test
  void termsWithCourseCountsAndAUsersCourseTerms() throws Exception
  {
    TestPlatform.start();
    String sfx = "t5tm" + System.nanoTime();
    TermManager tm = TermManagerFactory.getInstance();
    Term open = new Term();
    open.setName("Open " + sfx);
    open.setIsAvailable(true);
    tm.saveTerm(open);
    Term closed = new Term();
    closed.setName("Closed " + sfx);
    closed.setIsAvailable(false);
    tm.saveTerm(closed);
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    // This is the only course linked to the open term, so the term's course count read below is 1.
    tm.addCourseToTerm(c.getId(), open.getId());
    User u = new User();
    u.setUserName(sfx);
    u.setBatchUid(sfx);
    u.setPassword("pw");
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(c.getId());
    cm.setUserId(u.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);

    // False loads every term, including unavailable ones. The call with true below shows that
    // unavailable terms are then left out.
    List<Term> all = TermDAO.get().loadTerms(false);
    // get() throws if the saved term is missing from the list, which fails the test.
    Term read = all.stream().filter(t -> t.getId().equals(open.getId())).findFirst().get();
    assertEquals("Open " + sfx, read.getName());
    assertEquals(1, read.getCoursesPerTerm());
    assertTrue(all.stream().anyMatch(t -> t.getId().equals(closed.getId())));
    assertTrue(TermDAO.get().loadTerms(true).stream().noneMatch(t -> t.getId().equals(closed.getId())));

    List<CourseTerm> mine = tm.getCourseTermsForUser(u.getId());
    // The user has a single enrolment, so exactly one course-term pair comes back, for that course
    // and the open term.
    assertEquals(1, mine.size());
    assertEquals(open.getId(), mine.get(0).getTermId());
    assertEquals(c.getId(), mine.get(0).getCourseId());
  }

  @Test
  void aCourseTakenOutOfItsTermHasNoTermAfterItWasLookedUp() throws Exception
  {
    TestPlatform.start();
    String sfx = "t52ct" + System.nanoTime();
    TermManager tm = TermManagerFactory.getInstance();
    Term term = new Term();
    term.setName("Term " + sfx);
    term.setIsAvailable(true);
    tm.saveTerm(term);
    Course c = new Course();
    c.setCourseId(sfx);
    c.setBatchUid(sfx);
    c.setTitle(sfx);
    CourseDbPersister.Default.getInstance().persist(c);
    tm.addCourseToTerm(c.getId(), term.getId());
    // The term lookup by course finds the term once the course is linked to it.
    assertEquals(term.getId(), tm.loadTermByCourseId(c.getId()).getId());

    tm.removeCourseFromTerm(c.getId());
    // After removeCourseFromTerm, the lookup returns null instead of the term found a moment
    // before.
    assertNull(tm.loadTermByCourseId(c.getId()));
  }
}
