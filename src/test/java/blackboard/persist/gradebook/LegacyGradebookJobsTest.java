/*
 * Checks the legacy line item and score persisters against one shared course with one student.
 * enrolAStudent runs once before all tests and keeps the course and membership ids in static
 * fields. Each persister and loader is fetched from the persistence manager by its TYPE key and
 * cast to its interface. The first test stores a line item, scores it, reads the score back as
 * text and number and deletes both; the second expects a nameless line item to be refused.
 */
package blackboard.persist.gradebook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.Lineitem;
import blackboard.data.gradebook.Score;
import blackboard.data.user.User;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.test.TestPlatform;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The legacy gradebook API: line items (outcome definitions) and scores (outcomes with their
 * attempts) of a course, stored and deleted.
 */
class LegacyGradebookJobsTest
{
  static Id courseId;
  static Id membershipId;

  @BeforeAll
  static void enrolAStudent() throws Exception
  {
    TestPlatform.start();
    String n = "lg" + System.nanoTime();
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(course);
    courseId = course.getId();
    User user = new User();
    user.setUserName(n);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(courseId);
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // Scores are keyed by membership, not by user, so the membership id is what the tests need.
    membershipId = cm.getId();
  }

  // the legacy API's persisters and loaders are handed out by the persistence manager, by type
  static BbPersistenceManager pm()
  {
    return PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  static LineitemDbPersister lineitems() throws Exception
  {
    return (LineitemDbPersister) pm().getPersister(LineitemDbPersister.TYPE);
  }

  static LineitemDbLoader lineitemLoader() throws Exception
  {
    return (LineitemDbLoader) pm().getLoader(LineitemDbLoader.TYPE);
  }

  @Test
  void aLineItemIsStoredWithAScoreAndDeleted() throws Exception
  {
    Lineitem li = new Lineitem();
    li.setCourseId(courseId);
    li.setName("Homework 1");
    li.setType("Homework");
    li.setPointsPossible(20f);
    li.setIsAvailable(true);
    lineitems().persist(li);

    // The course is new and the other test's line item is refused, so this one should be the only
    // line item.
    List<Lineitem> items = lineitemLoader().loadByCourseId(courseId);
    assertEquals(1, items.size());
    Lineitem loaded = items.get(0);
    assertEquals("Homework 1", loaded.getName());
    assertEquals("Homework", loaded.getType());
    assertEquals(20f, loaded.getPointsPossible(), 0.001f);

    Score score = new Score();
    score.setLineitemId(loaded.getId());
    score.setCourseMembershipId(membershipId);
    // The grade is given as text; the outcome's numeric score is parsed from it, as 17.5 below.
    score.setGrade("17.5");
    ((ScoreDbPersister) pm().getPersister(ScoreDbPersister.TYPE)).persist(score);
    List<Score> scores = ((ScoreDbLoader) pm().getLoader(ScoreDbLoader.TYPE)).loadByCourseMembershipId(membershipId);
    assertEquals(1, scores.size());
    assertEquals("17.5", scores.get(0).getGrade());
    assertEquals(17.5f, scores.get(0).getOutcome().getScore(), 0.001f);
    ((ScoreDbPersister) pm().getPersister(ScoreDbPersister.TYPE)).deleteById(scores.get(0).getId());
    // After deleteById the membership has no scores left.
    assertTrue(((ScoreDbLoader) pm().getLoader(ScoreDbLoader.TYPE)).loadByCourseMembershipId(membershipId).isEmpty());

    // a score given no grade is stored with a score of 0
    Score blank = new Score();
    blank.setLineitemId(loaded.getId());
    blank.setCourseMembershipId(membershipId);
    // A null grade still stores a score row.
    blank.setGrade(null);
    ((ScoreDbPersister) pm().getPersister(ScoreDbPersister.TYPE)).persist(blank);
    // get(0) is safe because the first score was deleted, leaving this as the only one.
    Score stored = ((ScoreDbLoader) pm().getLoader(ScoreDbLoader.TYPE)).loadByCourseMembershipId(membershipId).get(0);
    assertEquals(0f, stored.getOutcome().getScore(), 0.001f);
    ((ScoreDbPersister) pm().getPersister(ScoreDbPersister.TYPE)).deleteById(stored.getId());

    // The scores are removed before the line item is deleted; the later load then fails with
    // KeyNotFoundException rather than returning null.
    lineitems().deleteById(loaded.getId());
    assertThrows(KeyNotFoundException.class, () -> lineitemLoader().loadById(loaded.getId()));
  }

  @Test
  void aLineItemWithoutANameIsRefused()
  {
    Lineitem li = new Lineitem();
    li.setCourseId(courseId);
    li.setType("Homework");
    // The type is set but the name is not, and persist throws ValidationException.
    assertThrows(ValidationException.class, () -> lineitems().persist(li));
  }
}
