/*
 * Exercises the Grade Center through a GradebookManager taken without a security check, with DAOs
 * and the XML loaders and persisters used to read results back. The @BeforeAll hook starts the
 * test platform and enrols one student in a fresh course, keeping the course id and the membership
 * id in static fields. Tests that count grades, history or versions call enrol for a course of
 * their own, so grades written by other tests can't change their numbers. Each test creates
 * columns with createGradableItem, writes grades or attempts, then reads them back through book
 * data, grade history, attempt lists or a loaded Gradebook.
 */
package blackboard.platform.gradebook2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.user.User;
import blackboard.data.gradebook.impl.Total;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.DefaultPersistenceContext;
import blackboard.persist.Id;
import blackboard.persist.XmlContainer;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.gradebook.impl.bb5.Gradebook5XmlLoader;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.gradebook2.impl.AttemptDAO;
import blackboard.platform.gradebook2.impl.CumulativeGradingFormulaDAO;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.platform.gradebook2.impl.GradableItemDAO;
import blackboard.platform.gradebook2.impl.GradeHistoryDAO;
import blackboard.platform.gradebook2.impl.GradebookTypeDAO;
import blackboard.platform.gradebook2.integration.Gradebook;
import blackboard.platform.gradebook2.integration.GradebookXmlLoader;
import blackboard.platform.gradebook2.integration.GradebookXmlPersister;
import blackboard.test.TestPlatform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

/**
 * Grade Center: columns, grades, book data and grade history through GradebookManager; attempts
 * with their latest one marked for the export, removed again; a deleted column leaves the book.
 */
class GradebookJobsTest
{
  /**
   * The shared course used by tests that don't enrol their own; set only by enrolAStudent, which
   * another test class also calls, replacing it.
   */
  static Id courseId;
  /**
   * A course membership id, not a user id: the grade, attempt and override calls below all take
   * the membership.
   */
  static Id studentId;

  /**
   * Runs once before the tests; the platform must be started before any persister or manager call.
   */
  @BeforeAll
  static void enrolAStudent() throws Exception
  {
    TestPlatform.start();
    // The nanoTime suffix keeps the course id and user name distinct from those made by other
    // tests and earlier runs.
    Id[] ids = enrol("gb" + System.nanoTime());
    courseId = ids[0];
    studentId = ids[1];
  }

  // a new course with one student: the course id and the student's membership id
  static Id[] enrol(String n) throws Exception
  {
    Course course = new Course();
    course.setCourseId(n);
    course.setTitle("Course " + n);
    // The course and the user are persisted before the membership is built, since the membership
    // is given the ids read from them after their persist calls.
    CourseDbPersister.Default.getInstance().persist(course);
    User user = new User();
    user.setUserName(n);
    user.setGivenName("Given");
    user.setFamilyName("Family");
    UserDbPersister.Default.getInstance().persist(user);
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(course.getId());
    cm.setUserId(user.getId());
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    // Returns the membership id rather than the user id; where a test needs the user id it loads
    // the membership, as the history test does.
    return new Id[] { course.getId(), cm.getId() };
  }

  @Test
  void columnsAreGradedAndTheBookComputesTheTotalAndKeepsTheHistory() throws Exception
  {
    // Both columns below get 50 and 30 points, the "Test" category and the score schema; created
    // one after the other, the essay sits one position after the quiz.
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    String score = BaseGradingSchema.Type.SCORE.getTitle();
    GradableItem quiz = gm.createGradableItem("Quiz", courseId, 50, null, null, "Test", score, false);
    GradableItem essay = gm.createGradableItem("Essay", courseId, 30, null, null, "Test", score, false);
    assertEquals(quiz.getPosition() + 1, essay.getPosition());
    assertEquals(quiz.getCategoryId(), essay.getCategoryId());

    // The calculated column is built by hand and shares the quiz's category and grading schema.
    GradableItem total = new GradableItem();
    total.setCourseId(courseId);
    total.setTitle("Total");
    total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
    total.setCategoryId(quiz.getCategoryId());
    total.setGradingSchemaId(quiz.getGradingSchemaId());
    // The aliases name the columns the formula JSON refers to; its elements list both aliases as
    // items with average and running false, so the total is their plain sum.
    Map<String, Id> aliases = new HashMap<String, Id>();
    aliases.put("i_q", quiz.getId());
    aliases.put("i_e", essay.getId());
    gm.createCumulativeFormulaItem(total,
        "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"i_q\"},{\"type\":\"item\",\"alias\":\"i_e\"}]}}",
        aliases);

    // The stored formula hands back the same alias-to-column map it was created with.
    assertEquals(aliases, gm.getCumulativeFormulaForItem(total.getId()).getAliases());

    gm.updateGrade(40, "40", quiz.getId(), studentId);
    gm.updateGrade(12, "12", essay.getId(), studentId);
    // A request with only the course id asks for the whole book: quiz, essay and total make three
    // columns, and the course has one enrolled user.
    BookData book = gm.getBookData(new BookDataRequest(courseId));
    assertEquals(3, book.getGradableItems().size());
    assertEquals(1, book.getCourseUserInformation().size());
    assertEquals(40.0, book.get(studentId, quiz.getId()).getScoreValue(), 0.001);
    // the calculated column: 40 + 12 of 80
    assertEquals(52.0, book.get(studentId, total.getId()).getScoreValue(), 0.001);
    // Points possible of the total are 50 + 30.
    assertEquals(80.0, book.get(studentId, total.getId()).getPointsPossible(), 0.001);
    // the legacy API's total of the student sums the same grades
    assertEquals("52.00", new Total(CourseMembershipDbLoader.Default.getInstance().loadById(studentId)).getTotal(false));
    // the calculated column's cached statistics are dropped in the same transaction that loads the book
    assertTrue(gm.refreshCalculatedGrades(courseId));

    // every change of a grade is in the course's grade history, newest first
    gm.updateGrade(45, "45", quiz.getId(), studentId);
    // A day back, so every change logged during this test falls inside the window.
    Calendar since = Calendar.getInstance();
    since.add(Calendar.DAY_OF_MONTH, -1);
    List<GradeHistoryEntry> history = gm.getCourseGradeHistory(courseId, quiz.getId(), since);
    // The quiz has two entries, 40 then 45; the course-wide count of 3 also holds the essay's 12.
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
    // Two attempts of the same student on the same column, created in this order.
    AttemptDetail first = gm.createAttempt(lab.getId(), studentId);
    AttemptDetail second = gm.createAttempt(lab.getId(), studentId);
    Map<String, Boolean> latest = new HashMap<String, Boolean>();
    // Loads the course's gradebook and maps the external id of each of its attempts to its latest
    // flag; the assertion needs exactly these two attempts, with only the second marked latest.
    for (List<FullAttempt> attempts : Gradebook.getInstance(courseId, true).getAttemptDetails().values())
    {
      attempts.forEach(a -> latest.put(a.getId().toExternalString(), a.isLatest()));
    }
    assertEquals(Map.of(first.getId().toExternalString(), false, second.getId().toExternalString(), true), latest);

    // After the latest attempt is removed, only the first is listed for the student and column.
    gm.removeAttempt(second.getId());
    assertEquals(List.of(first.getId()), gm.getAttempts(lab.getId(), studentId).stream().map(AttemptDetail::getId).toList());

    // The deleted column must no longer be among the course's columns as the DAO lists them.
    gm.deleteGradebookItem(lab.getId());
    assertFalse(GradableItemDAO.get().getGradableItemByCourse(courseId).stream().anyMatch(i -> i.getId().equals(lab.getId())));
  }

  @Test
  void aBookOfTheChangesSinceAVersionHoldsOnlyTheChangedGrades() throws Exception
  {
    // A course of its own, so the version taken below and the delta after it see only this test's
    // grades.
    Id[] ids = enrol("gbd" + System.nanoTime());
    Id courseId = ids[0];
    Id studentId = ids[1];
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    String score = BaseGradingSchema.Type.SCORE.getTitle();
    GradableItem quiz = gm.createGradableItem("Quiz", courseId, 50, null, null, "Test", score, false);
    GradableItem essay = gm.createGradableItem("Essay", courseId, 30, null, null, "Test", score, false);
    GradableItem total = new GradableItem();
    total.setCourseId(courseId);
    total.setTitle("Total");
    total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
    total.setCategoryId(quiz.getCategoryId());
    total.setGradingSchemaId(quiz.getGradingSchemaId());
    Map<String, Id> aliases = new HashMap<String, Id>();
    aliases.put("i_q", quiz.getId());
    aliases.put("i_e", essay.getId());
    gm.createCumulativeFormulaItem(total,
        "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"i_q\"},{\"type\":\"item\",\"alias\":\"i_e\"}]}}",
        aliases);
    gm.updateGrade(40, "40", quiz.getId(), studentId);
    gm.updateGrade(12, "12", essay.getId(), studentId);
    // Version of the full book after the first two grades.
    long version = gm.getBookData(new BookDataRequest(courseId)).getVersion();

    // Only the essay's grade changes after that version.
    gm.updateGrade(15, "15", essay.getId(), studentId);
    // A request with a version gives only cells changed since it: the unchanged quiz cell is null
    // and the essay shows 15.
    BookData delta = gm.getBookData(new BookDataRequest(courseId, version));
    assertNull(delta.get(studentId, quiz.getId()));
    assertEquals(15.0, delta.get(studentId, essay.getId()).getScoreValue(), 0.001);
  }

  @Test
  void aGradingPeriodAndACustomViewReadBackBelongToTheirCourse() throws Exception
  {
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradingPeriod period = new GradingPeriod();
    period.setCourseId(courseId);
    period.setTitle("First term");
    gm.createGradingPeriod(period, false);
    // Each object is read back by its id and must carry the course it was created for.
    assertEquals(courseId, gm.getGradingPeriod(period.getId()).getCourseId());

    GradebookCustomView view = new GradebookCustomView();
    view.setCourseId(courseId);
    view.setTitle("My students");
    view.setViewType(GradebookCustomView.SmartViewType.CUSTOM);
    view.setJsonText("{}");
    gm.createCustomView(view);
    assertEquals(courseId, gm.getCustomView(view.getId()).getCourseId());
  }

  /**
   * Builds a symbol whose absolute translation is its upper bound: for example "P" with 50 to 100
   * translates to 100.
   */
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
    // The two ranges meet at 50.
    symbols.add(symbol("P", 50, 100));
    symbols.add(symbol("F", 0, 50));
    schema.setSymbols(symbols);
    gm.createGradingSchema(schema);
    GradingSchema read = gm.getGradingSchema(schema.getId());
    assertEquals("Pass/Fail", read.getTitle());
    assertEquals(2, read.getSymbols().size());
    // Once removed, the schema is not among the course's schemas.
    gm.removeGradingSchema(schema.getId());
    assertTrue(gm.getGradingSchemaForCourse(courseId).stream().noneMatch(s -> s.getId().equals(schema.getId())));

    GradebookType labs = new GradebookType();
    labs.setCourseId(courseId);
    labs.setTitle("Labs");
    labs.setUserDefined(true);
    labs.setScorable(true);
    gm.persist(labs);
    // The count is taken before the delete, so the check doesn't depend on how many categories the
    // course starts with.
    int categories = gm.getGradebookTypeForCourse(courseId).size();
    GradebookTypeDAO.get().deleteUserDefinedCategory(labs.getId(), courseId);
    assertEquals(categories - 1, gm.getGradebookTypeForCourse(courseId).size());
  }

  @Test
  void aVersion5GradebookGivesEachEntryItsOwnGrades() throws Exception
  {
    // The course id string n is given to the loader below as the course the version 5 book belongs
    // to.
    String n = "gb5" + System.nanoTime();
    enrol(n);
    // two entries, each with its student's grade: a score, and one with no score value
    String xml = "<GRADEBOOK><ENTRY><NAME value=\"Quiz\"/><MAXSCORE value=\"10\"/><GRADES><GRADE><USERID value=\"_1_1\"/>"
        + "<SCORE value=\"7\"/></GRADE></GRADES></ENTRY><ENTRY><NAME value=\"Essay\"/><MAXSCORE value=\"20\"/><GRADES><GRADE>"
        + "<USERID value=\"_1_1\"/><SCORE/></GRADE></GRADES></ENTRY></GRADEBOOK>";
    BbPersistenceManager xpm = BbPersistenceManager.getInstance(XmlContainer.getDefaultInstance(), new DefaultPersistenceContext());
    // Reads the version 5 XML through the loader from the XML persistence manager.
    Gradebook book = ((Gradebook5XmlLoader) xpm.getLoader("Gradebook5XmlLoader")).load(new ByteArrayInputStream(xml.getBytes()), true, n);
    Map<String, GradableItem> items = new HashMap<>();
    for (GradableItem item : book.getGradableItems())
    {
      // Each column has exactly one grade; the column's title is the failure message.
      assertEquals(1, book.getGradeDetails().get(item.getId()).size(), item.getTitle());
      items.put(item.getTitle(), item);
    }
    // Attempt details are keyed by grade id: the quiz's grade has one attempt, scored 7.
    GradeDetail quiz = book.getGradeDetails().get(items.get("Quiz").getId()).get(0);
    assertEquals(7f, book.getAttemptDetails().get(quiz.getId()).get(0).getScore());
    // the grade with no score moves its entry to the text schema
    assertFalse(items.get("Quiz").getGradingSchemaId().equals(items.get("Essay").getGradingSchemaId()));
  }

  @Test
  void theFacadeReachesTheManagersWithTheirIdsAndTheBookRoundTripsThroughXml() throws Exception
  {
    // A course of its own, so the history count and the XML copy hold only this test's grades.
    Id[] ids = enrol("gbx" + System.nanoTime());
    Id courseId = ids[0];
    Id studentId = ids[1];
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem lab = gm.createGradableItem("Lab", courseId, 20, null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    gm.updateGrade(15, "15", lab.getId(), studentId);
    // overridden with comments and exempted: the overrides and the grade id take the course user first
    gm.updateOverride(studentId, lab.getId(), 18, "18", FormattedText.toFormattedText("late"), FormattedText.toFormattedText("well done"));
    gm.updateExemption(lab.getId(), studentId, true);
    // The grade shows the override 18 over the graded 15, both comments and the exemption.
    GradeDetail grade = gm.getGradeDetail(lab.getId(), studentId);
    assertEquals(List.of("18", "late", "well done", true),
                 List.of(grade.getManualGrade(), grade.getInstructorComments().getText(), grade.getStudentComments().getText(), grade.isExempt()));
    // History is newest first: the exemption (18, exempt), the override (18, not exempt), then the
    // first grade (15); Boolean.TRUE.equals treats a null exempt as false.
    assertEquals(List.of("18 true", "18 false", "15 false"),
                 grade.getHistory().stream().map(h -> h.getScore() + " " + Boolean.TRUE.equals(h.getExempt())).toList());
    // getOrCreateGradeId finds the grade that already exists, the same one the book's cell
    // carries.
    assertEquals(gm.getBookData(new BookDataRequest(courseId)).get(studentId, lab.getId()).getId().toExternalString(),
                 gm.getOrCreateGradeId(studentId, lab.getId()).toExternalString());

    GradebookType category = new GradebookType();
    category.setCourseId(courseId);
    category.setTitle("Projects");
    gm.persist(category);
    // The category made just above is removed through the manager, so no type with its title is
    // left.
    gm.removeUserDefinedGradebookType(courseId, category.getId());
    assertTrue(gm.getGradebookTypeForCourse(courseId).stream().noneMatch(t -> "Projects".equals(t.getTitle())));

    // the course's gradebook with its grades and their history, changed here with no modifier (as by
    // an application), written by the XML persister and read back by the XML loader
    BbPersistenceManager xpm = BbPersistenceManager.getInstance(XmlContainer.getDefaultInstance(), new DefaultPersistenceContext());
    // The persister returns an element for the gradebook, appended as the document's root.
    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    doc.appendChild(((GradebookXmlPersister) xpm.getPersister("GradebookXmlPersister")).persist(Gradebook.getInstance(courseId, true), doc, true, true));
    ByteArrayOutputStream xml = new ByteArrayOutputStream();
    // A transformer with no stylesheet writes the DOM out as XML bytes for the loader to read.
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(xml));
    Gradebook read = ((GradebookXmlLoader) xpm.getLoader("GradebookXmlLoader")).load(new ByteArrayInputStream(xml.toByteArray()), true);
    // Three history entries, one for each of the three changes made above.
    assertEquals(3, read.getGradeHistoryEntries().size());
    // and its columns with their grades imported into a new course, for its student
    Id[] copy = enrol("gbc" + System.nanoTime());
    for (GradableItem item : read.getGradableItems())
    {
      // Calculated columns are skipped: only a plain column with its grades is copied.
      if (item.isCalculated())
        continue;
      // Grades are taken before the id is reset, since the map is keyed by the column's old id.
      List<GradeDetail> grades = read.getGradeDetails().getOrDefault(item.getId(), List.of());
      // With its id unset and the new course id, the item is persisted as a new column of the copy
      // rather than over the original.
      item.setId(Id.UNSET_ID);
      item.setCourseId(copy[0]);
      // The category id belongs to the source course, so it is cleared.
      item.setCategoryId(null);
      gm.persistGradebookItem(item);
      for (GradeDetail g : grades)
        gm.updateOverride(copy[1], item.getId(), g.getManualScore(), g.getManualGrade(), g.getInstructorComments(), g.getStudentComments());
    }
    // The copy is found by its title and its 20 points.
    GradableItem copied = gm.getGradebookItems(copy[0]).stream().filter(i -> "Lab".equals(i.getTitle()) && i.getPoints() == 20).findFirst().get();
    assertEquals("18 well done", gm.getGradeDetail(copied.getId(), copy[1]).getManualGrade() + " "
                 + gm.getGradeDetail(copied.getId(), copy[1]).getStudentComments().getText());
  }

  @Test
  void theHistoryComesInTheOrderAskedAndGivesTheLatestChangeOfAGrade() throws Exception
  {
    Id[] ids = enrol("gbh" + System.nanoTime());
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // A course of its own, so the quiz's history holds only the two grades below.
    GradableItem quiz = gm.createGradableItem("Quiz", ids[0], 10, null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    gm.updateGrade(6, "6", quiz.getId(), ids[1]);
    gm.updateGrade(9, "9", quiz.getId(), ids[1]);
    Calendar since = Calendar.getInstance();
    since.add(Calendar.DAY_OF_MONTH, -1);
    // a page of the history, oldest first when asked so
    assertEquals(List.of("6", "9"), gm.getCourseGradeHistory(ids[0], quiz.getId(), since, true, 1, 10).stream().map(GradeHistoryEntry::getScore).toList());
    assertEquals(List.of("9", "6"), gm.getCourseGradeHistory(ids[0], quiz.getId(), since, false, 1, 10).stream().map(GradeHistoryEntry::getScore).toList());
    // the time of the grade's last change
    Id userId = CourseMembershipDbLoader.Default.getInstance().loadById(ids[1]).getUserId();
    // The newest entry's logged time equals the time the DAO gives for the grade's latest change.
    assertEquals(gm.getCourseGradeHistory(ids[0], quiz.getId(), since).get(0).getDateLogged().getTimeInMillis(),
                 GradeHistoryDAO.get().getLatestGradeHistory(quiz.getId(), userId).getTimeInMillis());
    // the course's gradebook with its grades but without their history
    assertEquals(List.of(), Gradebook.getInstance(ids[0], true, false).getGradeHistoryEntries());
  }

  @Test
  void anAttemptSavedAsExemptStaysExempt() throws Exception
  {
    Id[] ids = enrol("gbe" + System.nanoTime());
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem lab = gm.createGradableItem("Lab", ids[0], 10, null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    // Score, grade and exemption are set on the attempt and then saved together through
    // updateAttemptGrade.
    AttemptDetail attempt = gm.createAttempt(lab.getId(), ids[1]);
    attempt.setScore(5);
    attempt.setGrade("5");
    attempt.setExempt(true);
    gm.updateAttemptGrade(attempt, ids[1], lab.getId());
    // Reloaded straight from the DAO, so the stored row and not the object in hand is checked.
    assertTrue(AttemptDAO.get().loadById(attempt.getId()).isExempt());
  }

  @Test
  void aColumnsOnlyRequestForTheCurrentVersionSendsTheCalculatedColumn() throws Exception
  {
    Id[] ids = enrol("gbv" + System.nanoTime());
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    String score = BaseGradingSchema.Type.SCORE.getTitle();
    GradableItem quiz = gm.createGradableItem("Quiz", ids[0], 50, null, null, "Test", score, false);
    GradableItem total = new GradableItem();
    total.setCourseId(ids[0]);
    total.setTitle("Total");
    total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
    total.setCategoryId(quiz.getCategoryId());
    total.setGradingSchemaId(quiz.getGradingSchemaId());
    gm.createCumulativeFormulaItem(total,
        "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"i_q\"}]}}",
        new HashMap<String, Id>(Map.of("i_q", quiz.getId())));
    // The version of the current full book, requested again for columns only.
    BookDataRequest columns = new BookDataRequest(ids[0], gm.getBookData(new BookDataRequest(ids[0])).getVersion());
    columns.setForColumnsOnly(true);
    // nothing changed since that version, but a calculated column's values may have changed for everybody
    assertEquals(List.of(total.getId()), gm.getBookData(columns).getGradableItems().stream().map(GradableItem::getId).toList());
  }

  @Test
  void aDeletedFormulaLeavesTheCoursesCachedFormulas() throws Exception
  {
    Id[] ids = enrol("gbf" + System.nanoTime());
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    GradableItem quiz = gm.createGradableItem("Quiz", ids[0], 50, null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    // Two calculated columns, each with a formula over the same quiz.
    List<Id> totals = new ArrayList<Id>();
    for (String title : List.of("Total", "Second total"))
    {
      GradableItem total = new GradableItem();
      total.setCourseId(ids[0]);
      total.setTitle(title);
      total.setCalculatedInd(GradableItem.CalculationType.TOTAL);
      total.setCategoryId(quiz.getCategoryId());
      total.setGradingSchemaId(quiz.getGradingSchemaId());
      gm.createCumulativeFormulaItem(total,
          "{\"running\":false,\"selected\":{\"average\":false,\"elements\":[{\"type\":\"item\",\"alias\":\"i_q\"}]}}",
          new HashMap<String, Id>(Map.of("i_q", quiz.getId())));
      totals.add(total.getId());
    }
    CumulativeGradingFormulaDAO formulas = CumulativeGradingFormulaDAO.get();
    // One formula for each of the two totals.
    assertEquals(2, formulas.loadByCourseId(ids[0]).size());
    // the older formula goes, so the course's highest formula version stays as it was
    formulas.deleteByItemId(totals.get(0));
    // Only the second total's formula is left for the course.
    assertEquals(List.of(totals.get(1)), formulas.loadByCourseId(ids[0]).stream().map(CumulativeGradingFormula::getItemId).toList());
  }

  @Test
  void anActivityCountDefinitionOfALinkWithoutAColumnIsNone() throws Exception
  {
    // "no column" is a link id with no column, so no definition is returned.
    assertNull(InteractiveActivityManagerFactory.getInstance().getActivityCountColumnDef(courseId, "no column", "post"));
  }

  @Test
  void theStudentListKeepsTheTimeOfTheLastAccess() throws Exception
  {
    Id[] ids = enrol("gba" + System.nanoTime());
    CourseMembership cm = CourseMembershipDbLoader.Default.getInstance().loadById(ids[1]);
    Calendar access = Calendar.getInstance();
    // Milliseconds are zeroed so the stored and read times compare equal to the millisecond.
    access.set(2026, Calendar.MARCH, 2, 14, 30, 0);
    access.set(Calendar.MILLISECOND, 0);
    cm.setLastAccessDate(access);
    // The last access is written through its own persister call, separate from persisting the
    // membership.
    CourseMembershipDbPersister.Default.getInstance().persistLastAccess(cm);
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // The course has only this student, so the list holds one entry.
    assertEquals(access.getTime().getTime(), gm.getStudentList(ids[0]).get(0).getLastAccessDate().getTime());
  }
}
