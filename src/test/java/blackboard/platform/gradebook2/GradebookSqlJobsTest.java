/*
 * Runs two named SQL queries of the Grade Center through their DAOs: the grades of a book changed
 * since a version, and the submission receipts of one user in one course. Each test calls
 * GradebookJobsTest.enrolAStudent first, which starts the platform, enrols a student in a new
 * course and replaces the shared static course and student ids that the tests then use.
 */
package blackboard.platform.gradebook2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.gradebook.impl.AttemptReceipt;
import blackboard.data.gradebook.impl.AttemptReceiptUser;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.gradebook2.impl.AttemptReceiptDAO;
import blackboard.platform.gradebook2.impl.GradeDAO;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of the Grade Center: the grades of a book changed since a version, and the
 * submission receipts of a user in a course.
 */
class GradebookSqlJobsTest
{
  @Test
  void gradesChangedSinceAVersion() throws Exception
  {
    // A new course, so the quiz below holds the only grade in it.
    GradebookJobsTest.enrolAStudent();
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem quiz = gm.createGradableItem("Quiz", GradebookJobsTest.courseId, 10, null, null, "Test",
        BaseGradingSchema.Type.SCORE.getTitle(), false);
    gm.updateGrade(7, "7", quiz.getId(), GradebookJobsTest.studentId);
    gm.updateGrade(8, "8", quiz.getId(), GradebookJobsTest.studentId);
    // A version of 0 returns the course's grades; after two updates there is one grade row, and
    // its version is read here.
    GradeWithAttemptScore grade = GradeDAO.get().getAllGradesForGradeBook(GradebookJobsTest.courseId, 0).get(0);
    long version = grade.getVersion();
    assertTrue(version > 1);

    // One below the grade's version still returns it, with the latest score 8; at the version
    // itself nothing comes back, so the version given is an exclusive lower bound.
    List<GradeWithAttemptScore> changed = GradeDAO.get().getAllGradesForGradeBook(GradebookJobsTest.courseId, version - 1);
    assertEquals(1, changed.size());
    assertEquals(quiz.getId(), changed.get(0).getGradableItemId());
    assertEquals(8.0, changed.get(0).getManualScore(), 0.001);
    assertTrue(GradeDAO.get().getAllGradesForGradeBook(GradebookJobsTest.courseId, version).isEmpty());
  }

  @Test
  void submissionReceiptsOfAUserInACourse() throws Exception
  {
    GradebookJobsTest.enrolAStudent();
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem essay = gm.createGradableItem("Essay", GradebookJobsTest.courseId, 10, null, null, "Test",
        BaseGradingSchema.Type.SCORE.getTitle(), false);
    // The timestamped name serves as both the user name and the receipt uuid, so the uuid check
    // matches only this receipt.
    String n = "t5rc" + System.nanoTime();
    User u = new User();
    u.setUserName(n);
    u.setGivenName("G");
    u.setFamilyName("F");
    UserDbPersister.Default.getInstance().persist(u);
    AttemptReceipt receipt = new AttemptReceipt();
    receipt.setCourseId(GradebookJobsTest.courseId);
    receipt.setGradableItemId(essay.getId());
    receipt.setUserId(u.getId());
    receipt.setUuid(n);
    receipt.setSubmissionDate(Calendar.getInstance());
    AttemptReceiptUser submitter = new AttemptReceiptUser();
    submitter.setUserId(u.getId());
    submitter.setUserName(n);
    submitter.setFullName("G F");
    receipt.setAttemptReceiptUsers(Collections.singletonList(submitter));
    AttemptReceiptDAO.get().persist(receipt);

    List<AttemptReceipt> mine = AttemptReceiptDAO.get().loadListByUserIdAndCourseId(u.getId(), GradebookJobsTest.courseId);
    assertEquals(List.of(n), mine.stream().map(AttemptReceipt::getUuid).collect(Collectors.toList()));
    // The receipt carries the title of the column it was made for.
    assertEquals("Essay", mine.get(0).getGradebookTitle());
    assertEquals(1, mine.get(0).getAttemptReceiptUsers().size());
    // An id one past the user's pk1 is a user other than u, who has no receipt in the course.
    Id other = Id.generateId(User.DATA_TYPE, 1 + ((blackboard.persist.PkId) u.getId()).getPk1());
    assertTrue(AttemptReceiptDAO.get().loadListByUserIdAndCourseId(other, GradebookJobsTest.courseId).isEmpty());
  }
}
