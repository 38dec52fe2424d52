/*
 * Builds a small in-memory gradebook and checks its calculated columns. The book helper loads
 * items, students, grades and formulas into a BookData, then runs the cumulative grading once. The
 * tests then read each student's computed grade with get and check the set of corrupted items. The
 * id and student helpers make Ids of two different data types. The item helper puts every item in
 * category id(100). The grade helper fills both the manual grade text and the manual score.
 */
package blackboard.platform.gradebook2.cumulative;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BookData;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeWithAttemptScore;
import blackboard.test.TestPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Calculated Grade Center columns over loaded book data: totals, running totals, weighted totals,
 * and formulas that refer to each other in a loop.
 */
class CumulativeGradingJobsTest
{
  /**
   * Ids of gradable items. The formula aliases, the grades and the calculated columns all refer to
   * items through this helper, so the same pk1 always names the same item.
   */
  static Id id(int pk1) throws Exception
  {
    return Id.generateId(GradableItem.DATA_TYPE, pk1);
  }

  /**
   * Course-user Ids use a different data type from item Ids, so student(1) and id(1) are different
   * keys.
   */
  static Id student(int pk1) throws Exception
  {
    return Id.generateId(CourseUserInformation.DATA_TYPE, pk1);
  }

  static GradableItem item(int pk1, double points, GradableItem.CalculationType type) throws Exception
  {
    GradableItem item = new GradableItem();
    item.setId(id(pk1));
    item.setTitle("item" + pk1);
    item.setPoints(points);
    item.setCalculatedInd(type);
    // Every item shares one category. The category itself is not among the book's items.
    item.setCategoryId(id(100));
    return item;
  }

  static GradeWithAttemptScore grade(Id studentId, int itemPk1, Double score, boolean exempt) throws Exception
  {
    GradeWithAttemptScore g = new GradeWithAttemptScore();
    g.setCourseUserId(studentId);
    g.setGradableItemId(id(itemPk1));
    // A null score leaves the grade text null rather than the string "null". For example, 8d
    // becomes "8.0".
    g.setManualGrade(score == null ? null : score.toString());
    g.setManualScore(score);
    g.setExempt(exempt);
    return g;
  }

  static CumulativeGradingFormula formula(int itemPk1, String json, Map<String, Id> aliases) throws Exception
  {
    CumulativeGradingFormula f = new CumulativeGradingFormula();
    f.setItemId(id(itemPk1));
    f.setJsonFormula(json);
    f.setAliases(aliases);
    return f;
  }

  static BookData book(List<GradableItem> items, List<Id> students, List<GradeWithAttemptScore> grades,
      List<CumulativeGradingFormula> formulas) throws Exception
  {
    // Every input is set before runCumulativeGrading, because the calculation reads them all. The
    // results are only there to get once it has run.
    BookData book = new BookData(id(1));
    book.setGradableItems(items);
    List<CourseUserInformation> users = new ArrayList<CourseUserInformation>();
    for (Id s : students)
      users.add(new CourseUserInformation(s));
    book.setCourseUserInformation(users);
    // The fixed-size Arrays.asList from the tests is copied into a growable ArrayList, so the book
    // owns a list it may change.
    book.setGradeWithAttemptScore(new ArrayList<GradeWithAttemptScore>(grades));
    // An empty map, so no grade has an attempt status.
    book.setAttemptStatus(new HashMap<Id, blackboard.platform.gradebook2.AttemptStatus>());
    book.setCumulativeGradingFormulas(formulas);
    book.runCumulativeGrading();
    return book;
  }

  /**
   * Runs once for the class, before any test builds a book.
   */
  @BeforeAll
  static void start() throws Exception
  {
    TestPlatform.start(); // formula errors are logged through the platform's log service
  }

  @Test
  void totalsAndWeightedTotalsAreComputedPerStudent() throws Exception
  {
    // The aliases are the names the JSON formulas use for items 10 and 11.
    Map<String, Id> aliases = new HashMap<String, Id>();
    aliases.put("a", id(10));
    aliases.put("b", id(11));
    String elements = "\"elements\":[{\"type\":\"item\",\"alias\":\"a\"},{\"type\":\"item\",\"alias\":\"b\"}]";
    Id s1 = student(1), s2 = student(2), s3 = student(3);
    // s1 has 8/10 and 10/20. s2 has an exempt 1 on item 10 and 15/20 on item 11. s3 has only 20/20
    // on item 11. Item 20 is a plain total, item 21 is a running total, and item 22 weights a at
    // 40 and b at 60.
    BookData book = book(
        Arrays.asList(item(10, 10, GradableItem.CalculationType.NON_CALCULATED),
                      item(11, 20, GradableItem.CalculationType.NON_CALCULATED),
                      item(20, 0, GradableItem.CalculationType.TOTAL),
                      item(21, 0, GradableItem.CalculationType.TOTAL),
                      item(22, 0, GradableItem.CalculationType.WEIGHTED_TOTAL)),
        Arrays.asList(s1, s2, s3),
        Arrays.asList(grade(s1, 10, 8d, false), grade(s1, 11, 10d, false),
                      grade(s2, 10, 1d, true), grade(s2, 11, 15d, false),
                      grade(s3, 11, 20d, false)),
        Arrays.asList(
            formula(20, "{\"running\":false,\"selected\":{\"average\":false," + elements + "}}", aliases),
            formula(21, "{\"running\":true,\"selected\":{\"average\":false," + elements + "}}", aliases),
            formula(22, "{\"running\":false,\"weights\":[{\"weight\":40,\"element\":{\"type\":\"item\",\"alias\":\"a\"}},"
                        + "{\"weight\":60,\"element\":{\"type\":\"item\",\"alias\":\"b\"}}]}", aliases)));

    // total: 8 + 10 of 30; an exempt grade leaves its column out; a missing one counts as zero
    assertScore(18, 30, book.get(s1, id(20)));
    // For s2 the exempt item 10 leaves both its score and its 10 points out: 15 of 20.
    assertScore(15, 20, book.get(s2, id(20)));
    // For s3 the missing item 10 scores 0 but keeps its 10 points: 0 + 20 of 30.
    assertScore(20, 30, book.get(s3, id(20)));
    // running total: a missing grade leaves its column out too
    assertScore(20, 20, book.get(s3, id(21)));
    // weighted: 0.8 * 40% + 0.5 * 60% = 62%; exempt drops its weight: 75%
    assertEquals(0.62, ratio(book.get(s1, id(22))), 0.0001);
    // For s2, a is exempt, so b alone carries the weight: 15/20 = 0.75.
    assertEquals(0.75, ratio(book.get(s2, id(22))), 0.0001);
    // The weighted column is not running, so s3's missing a counts as 0: 0 × 0.4 + 1.0 × 0.6 =
    // 0.60.
    assertEquals(0.60, ratio(book.get(s3, id(22))), 0.0001);
    // No formula in this book refers back to itself.
    assertTrue(book.getCorruptedCumulativeItems().isEmpty());
  }

  @Test
  void formulasThatReferToEachOtherAreMarkedCorrupted() throws Exception
  {
    Map<String, Id> aliases = new HashMap<String, Id>();
    aliases.put("x", id(30));
    aliases.put("y", id(31));
    // Column 30 sums y (item 31) and column 31 sums x (item 30), which makes a loop. No grades are
    // needed to find it.
    BookData book = book(
        Arrays.asList(item(30, 0, GradableItem.CalculationType.TOTAL), item(31, 0, GradableItem.CalculationType.TOTAL)),
        Arrays.asList(student(1)), new ArrayList<GradeWithAttemptScore>(),
        Arrays.asList(
            formula(30, "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"y\"}]}}", aliases),
            formula(31, "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"x\"}]}}", aliases)));
    // Both columns of the loop are expected in the corrupted set, not only the first one reached.
    assertTrue(book.getCorruptedCumulativeItems().contains(id(30)));
    assertTrue(book.getCorruptedCumulativeItems().contains(id(31)));
  }

  static double ratio(GradeWithAttemptScore g)
  {
    // Weighted totals are compared as a fraction, whatever points the column reports. For example,
    // 62 of 100 and 0.62 of 1 both give 0.62.
    return g.getScoreValue() / g.getPointsPossible();
  }

  static void assertScore(double score, double points, GradeWithAttemptScore g)
  {
    // Scores and points are compared within 0.0001 to allow for floating-point sums.
    assertEquals(score, g.getScoreValue(), 0.0001);
    assertEquals(points, g.getPointsPossible(), 0.0001);
  }
}
