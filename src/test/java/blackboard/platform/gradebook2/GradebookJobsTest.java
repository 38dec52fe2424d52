package blackboard.platform.gradebook2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.test.TestPlatform;

import blackboard.platform.gradebook2.impl.GradebookTypeDAO;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Grade Center: columns, grades, book data and grade history through GradebookManager; attempts
 * with their latest one marked for the export, removed again; a deleted column leaves the book.
 */
class GradebookJobsTest
{
  static Id courseId;
  static Id studentId;

  @BeforeAll
  static void enrolAStudent() throws Exception
  {
    TestPlatform.start();
    String n = "gb" + System.nanoTime();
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
    studentId = cm.getId();
  }

  @Test
  void columnsAreGradedAndTheBookComputesTheTotalAndKeepsTheHistory() throws Exception
  {
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    String score = BaseGradingSchema.Type.SCORE.getTitle();
    GradableItem quiz = gm.createGradableItem("Quiz", courseId, 50, null, null, "Test", score, false);
    GradableItem essay = gm.createGradableItem("Essay", courseId, 30, null, null, "Test", score, false);
    assertEquals(quiz.getPosition() + 1, essay.getPosition());
    assertEquals(quiz.getCategoryId(), essay.getCategoryId());

    GradableItem total = new GradableItem();
    total.setCourseId(courseId);
    total.setTitle("Total");
    total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
    total.setCategoryId(quiz.getCategoryId());
    Map<String, Id> aliases = new HashMap<String, Id>();
    aliases.put("i_q", quiz.getId());
    aliases.put("i_e", essay.getId());
    gm.createCumulativeFormulaItem(total,
        "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"i_q\"},{\"type\":\"item\",\"alias\":\"i_e\"}]}}",
        aliases);

    assertEquals(aliases, gm.getCumulativeFormulaForItem(total.getId()).getAliases());

    gm.updateGrade(40, "40", quiz.getId(), studentId);
    gm.updateGrade(12, "12", essay.getId(), studentId);
    BookData book = gm.getBookData(new BookDataRequest(courseId));
    assertEquals(3, book.getGradableItems().size());
    assertEquals(1, book.getCourseUserInformation().size());
    assertEquals(40.0, book.get(studentId, quiz.getId()).getScoreValue(), 0.001);
    // the calculated column: 40 + 12 of 80
    assertEquals(52.0, book.get(studentId, total.getId()).getScoreValue(), 0.001);
    assertEquals(80.0, book.get(studentId, total.getId()).getPointsPossible(), 0.001);

    // every change of a grade is in the course's grade history, newest first
    gm.updateGrade(45, "45", quiz.getId(), studentId);
    Calendar since = Calendar.getInstance();
    since.add(Calendar.DAY_OF_MONTH, -1);
    List<GradeHistoryEntry> history = gm.getCourseGradeHistory(courseId, quiz.getId(), since);
    assertEquals(2, history.size());
    assertEquals("45", history.get(0).getScore());
    assertEquals("40", history.get(1).getScore());
    assertEquals(3, gm.getNumCourseGradeHistory(courseId));
  }

  @Test
  void attemptsAreMarkedLatestForTheExportAndRemovedAndAColumnIsDeleted() throws Exception
  {
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem lab = gm.createGradableItem("Lab", courseId, 10, null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    AttemptDetail first = gm.createAttempt(lab.getId(), studentId);
    AttemptDetail second = gm.createAttempt(lab.getId(), studentId);
    Map<String, Boolean> latest = new HashMap<String, Boolean>();
    for (List<FullAttempt> attempts : Gradebook.getInstance(courseId, true).getAttemptDetails().values())
    {
      attempts.forEach(a -> latest.put(a.getId().toExternalString(), a.isLatest()));
    }
    assertEquals(Map.of(first.getId().toExternalString(), false, second.getId().toExternalString(), true), latest);

    gm.removeAttempt(second.getId());
    assertEquals(List.of(first.getId()), gm.getAttempts(lab.getId(), studentId).stream().map(AttemptDetail::getId).toList());

    gm.deleteGradebookItem(lab.getId());
    assertFalse(GradableItemDAO.get().getGradableItemByCourse(courseId).stream().anyMatch(i -> i.getId().equals(lab.getId())));
  }

  static GradingSchemaSymbol symbol(String symbol, double lower, double upper)
  {
    GradingSchemaSymbol s = new GradingSchemaSymbol();
    s.setSymbol(symbol);
    s.setLowerBound(lower);
    s.setUpperBound(upper);
    s.setAbsoluteTranslation(upper);
    return s;
  }

  @Test
  void aGradingSchemaAndAGradeCategoryAreCreatedAndRemoved() throws Exception
  {
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradingSchema schema = new GradingSchema();
    schema.setCourseId(courseId);
    schema.setTitle("Pass/Fail");
    schema.setUserDefined(true);
    schema.setTabular(true);
    schema.setScaleType(BaseGradingSchema.Type.TABULAR);
    List<GradingSchemaSymbol> symbols = new ArrayList<GradingSchemaSymbol>();
    symbols.add(symbol("P", 50, 100));
    symbols.add(symbol("F", 0, 50));
    schema.setSymbols(symbols);
    gm.createGradingSchema(schema);
    GradingSchema read = gm.getGradingSchema(schema.getId());
    assertEquals("Pass/Fail", read.getTitle());
    assertEquals(2, read.getSymbols().size());
    gm.removeGradingSchema(schema.getId());
    assertTrue(gm.getGradingSchemaForCourse(courseId).stream().noneMatch(s -> s.getId().equals(schema.getId())));

    GradebookType labs = new GradebookType();
    labs.setCourseId(courseId);
    labs.setTitle("Labs");
    labs.setUserDefined(true);
    labs.setScorable(true);
    gm.persist(labs);
    int categories = gm.getGradebookTypeForCourse(courseId).size();
    GradebookTypeDAO.get().deleteUserDefinedCategory(labs.getId(), courseId);
    assertEquals(categories - 1, gm.getGradebookTypeForCourse(courseId).size());
  }
}
