/*
 * Covers rubrics from definition to grading. One course, user and student membership are created
 * once and shared through static ids. twoByTwo builds an unsaved two-by-two numeric rubric; tests
 * save it with RubricDefinitionManager and reload it with RubricDefinitionFactory. They check the
 * loaded grid, normalization, enum storage codes, copy titles, association with a Grade Center
 * column and evaluation of a grade. Evaluations are sent as URL-encoded JSON in a proxied request
 * parameter, then read back as member results. Titles carry nanoTime so rubrics from earlier runs
 * never match.
 */
package blackboard.platform.rubric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.rubric.AssociationEntity;
import blackboard.data.rubric.EvaluationEntity;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.course.CourseDbPersister;
import blackboard.persist.course.CourseMembershipDbPersister;
import blackboard.persist.impl.mapping.EnumValueMappingHelper;
import blackboard.persist.rubric.RubricAssociationCountQuery;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricLinkCountQuery;
import blackboard.persist.rubric.RubricLinkDbLoader;
import blackboard.persist.rubric.RubricSearch;
import blackboard.persist.user.UserDbPersister;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookManager;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.test.TestPlatform;
import blackboard.util.URLUTF8Encoder;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Rubrics: a definition with its rows, columns and cells, its association with a Grade Center
 * column, and the evaluation of a grade with it.
 */
class RubricJobsTest
{
  static Id courseId;
  static Id userId;
  static Id membershipId;

  /**
   * Runs once before all tests; the platform must be started before any persister is called.
   */
  @BeforeAll
  static void courseAndInstructor() throws Exception
  {
    TestPlatform.start();
    String n = "ru" + System.nanoTime();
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
    userId = user.getId();
    CourseMembership cm = new CourseMembership();
    cm.setCourseId(courseId);
    cm.setUserId(userId);
    // The student membership owns the grades that the evaluation tests attach rubrics to.
    cm.setRole(CourseMembership.Role.STUDENT);
    CourseMembershipDbPersister.Default.getInstance().persist(cm);
    membershipId = cm.getId();
  }

  /**
   * Builds an unsaved numeric rubric in the shared course: rows Content and Style, columns Good
   * and Poor. Column 0 cells are worth 5 points and column 1 cells 1 point, so the best pick in
   * each row sums to 5 + 5 = 10.
   */
  static RubricDefinition twoByTwo(String title)
  {
    // The 10f argument is the value that the loaded definition returns as getMaxValue.
    Rubric rubric = new Rubric(courseId, courseId, title, "essay rubric", Rubric.Type.NUMERIC, 1, Rubric.Status.ACTIVE,
        false, userId, null, 10f, null, false);
    List<RubricRow> rows = new ArrayList<RubricRow>();
    // Ids are null until createRubric saves them; the third argument is the row position.
    rows.add(new RubricRow(null, "Content", 0));
    rows.add(new RubricRow(null, "Style", 1));
    List<RubricColumn> columns = new ArrayList<RubricColumn>();
    columns.add(new RubricColumn(null, "Good", 0));
    columns.add(new RubricColumn(null, "Poor", 1));
    // The map is keyed by row index, then column index.
    Map<Integer, Map<Integer, RubricCell>> cells = new HashMap<Integer, Map<Integer, RubricCell>>();
    // Each cell's description is "cell" followed by its row and column index, so row 1, column 0
    // is described as "cell 10".
    for (int r = 0; r < 2; r++)
    {
      cells.put(r, new HashMap<Integer, RubricCell>());
      for (int c = 0; c < 2; c++)
        cells.get(r).put(c, new RubricCell(null, null, "cell " + r + c, c == 0 ? 5f : 1f));
    }
    return new RubricDefinition(rubric, cells, rows, columns);
  }

  @Test
  void aRubricIsCreatedAndLoadedWithItsGrid() throws Exception
  {
    RubricDefinition def = twoByTwo("Essay rubric " + System.nanoTime());
    // createRubric sets the ids on def's own Rubric, which is why the id is read from def
    // afterwards.
    RubricDefinitionManager.getInstance().createRubric(def);
    Id rubricId = def.getRubric().getId();
    assertTrue(rubricId.isSet());

    RubricDefinition loaded = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId);
    assertEquals(def.getRubric().getTitle(), loaded.getRubric().getTitle());
    assertEquals(2, loaded.getRowList().size());
    assertEquals(2, loaded.getColumnList().size());
    // Row 1, column 0 is described as "cell 10", so the grid is indexed row first.
    assertEquals("cell 10", loaded.getRubricCellByRowAndColumnIndex(1, 0).getDescription());
    assertEquals(10f, loaded.getMaxValue(), 0.001f);
  }

  @Test
  void aNumericRubricWithACellWithoutPointsIsNormalized() throws Exception
  {
    RubricDefinition def = twoByTwo("Normalized rubric " + System.nanoTime());
    // Row 1, column 1 (Style, Poor) is saved with no points.
    def.getRubricCellByRowAndColumnIndex(1, 1).setNumericPoints(null);
    RubricDefinitionManager.getInstance().createRubric(def);
    RubricDefinition loaded = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(def.getRubric().getId());
    // The cell without points gets 0 percent. Row 1 can still reach 5 of the rubric's 10 points
    // through its Good cell, so its percentage is 50.
    loaded.normalizeForTargetPointValue(20d);
    assertEquals(0f, loaded.getRubricCellByRowAndColumnIndex(1, 1).getPercentage(), 0.001f);
    assertEquals(50f, loaded.getRowList().get(1).getPercentage(), 0.001f);
  }

  /** Each type of an association's or an evaluation's entity is stored under a code of its own. */
  @Test
  void eachEntityTypeIsStoredUnderItsOwnCode()
  {
    assertEquals("G", EnumValueMappingHelper.getMapping(AssociationEntity.Type.GRADEBOOK_MAIN));
    assertEquals("Q", EnumValueMappingHelper.getMapping(AssociationEntity.Type.QTI_ASI_DATA));
    assertEquals("G", EnumValueMappingHelper.getMapping(EvaluationEntity.Type.GRADEBOOK_GRADE));
    assertEquals("L", EnumValueMappingHelper.getMapping(EvaluationEntity.Type.GRADEBOOK_LOG));
    // Each enum's distinct-code count must equal its constant count, so no two constants of one
    // type share a code; the same code may appear in both types, as "G" does.
    for (Enum<?>[] types : new Enum<?>[][] { AssociationEntity.Type.values(), EvaluationEntity.Type.values() })
      assertEquals(types.length, Arrays.stream(types).map(EnumValueMappingHelper::getMapping).distinct().count());
  }

  /** Copies of a rubric whose title is longer than a copy's title may be are numbered on. */
  @Test
  void copiesOfARubricWithALongTitleAreNumbered() throws Exception
  {
    // Each repeat is about 28 characters, so the title runs to roughly 336 characters, more than a
    // copy's title may hold.
    RubricDefinition def = twoByTwo(("Long rubric " + System.nanoTime() + " ").repeat(12));
    RubricDefinitionManager.getInstance().createRubric(def);
    Id rubricId = def.getRubric().getId();
    String first = RubricDefinitionManager.getInstance().copyRubric(rubricId, courseId, userId).getRubric().getTitle();
    String second = RubricDefinitionManager.getInstance().copyRubric(rubricId, courseId, userId).getRubric().getTitle();
    // The first copy's title is cut short enough to append " (1)" within 255 characters.
    assertTrue(first.endsWith(" (1)") && first.length() <= 255, first);
    // Dropping the 4 characters of " (1)" leaves the stem, and the second copy keeps that stem
    // with the next number.
    assertEquals(first.substring(0, first.length() - 4) + " (2)", second);
  }

  @Test
  void aRubricAssociatedWithAColumnEvaluatesAGrade() throws Exception
  {
    RubricDefinition def = twoByTwo("Graded rubric " + System.nanoTime());
    RubricDefinitionManager.getInstance().createRubric(def);
    Id rubricId = def.getRubric().getId();
    GradebookManager gm = GradebookManagerFactory.getInstanceWithoutSecurityCheck();
    // A score column worth 10 points, matching the rubric's maximum.
    GradableItem item = gm.createGradableItem("Essay", courseId, 10, null, null, "Test",
        BaseGradingSchema.Type.SCORE.getTitle(), false);
    // The association ties the rubric to the gradable item, so its entity id is the item's id.
    BaseRubricAssocComposite assoc = RubricAssociationManager.getInstance().createNewRubricAssociation(rubricId, item.getId());
    assertEquals(item.getId(), assoc.getEntityId());
    assertTrue(RubricAssociationManager.getInstance().hasRubricAssociationsByRubricId(rubricId, null));

    // the grader picks "Good" for content and "Poor" for style: 5 + 1 of 10
    gm.updateGrade(6, "6", item.getId(), membershipId);
    // The evaluation is attached to this grade of the student's membership for the item.
    Id gradeId = gm.getOrCreateGradeId(membershipId, item.getId());
    RubricDefinition loaded = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId);
    StringBuilder rows = new StringBuilder();
    // Row r picks column r, so Content gets Good and Style gets Poor.
    for (int r = 0; r < 2; r++)
    {
      rows.append(r == 0 ? "" : ",").append("{\"row_id\":\"").append(loaded.getRowList().get(r).getId().toExternalString())
          .append("\",\"cell_id\":\"").append(loaded.getRubricCellByRowAndColumnIndex(r, r).getId().toExternalString())
          .append("\",\"feedback\":null,\"selected_percent\":null}");
    }
    // grading_rubric_index "0" points at the only rubric in the list. The totals agree: 6 of 10 is
    // the calculated 60 percent.
    String json = "{\"assocEntityId\":\"" + assoc.getAssociationEntity().getId().toExternalString()
        + "\",\"evalEntityId\":\"" + gradeId.toExternalString() + "\",\"evalDataType\":\"" + gradeId.getDataType().getName()
        + "\",\"grading_rubric_index\":\"0\",\"rubrics\":[{\"id\":\"" + rubricId.toExternalString()
        + "\",\"client_changed\":\"true\",\"override_value\":null,\"total_value\":\"6\",\"max_value\":\"10\""
        + ",\"rubricEvalId\":null,\"feedback\":\"clear argument\",\"calculated_percent\":\"60\",\"rows\":[" + rows + "]}]}";
    // The proxy answers only getParameter("_rubricEvaluation"), with the encoded JSON; every other
    // call returns null, so a method with a primitive return type would throw if called.
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class },
        (proxy, method, args) -> "getParameter".equals(method.getName()) && "_rubricEvaluation".equals(args[0])
            ? URLUTF8Encoder.encode(json) : null);
    // The score 6 passed here agrees with the rubric's total_value.
    Id evaluationId = RubricGradingHelper.persistRubricEvaluation(new GradedRubricRequest(request, null), 6f, gradeId);
    assertNotNull(evaluationId);

    // The result is looked up by rubric and grade id, with every other filter left null.
    RubricMemberResult result = RubricMemberResultFactory.getInstance()
        .getRubricMemberResultByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, gradeId, null, null, null, null);
    assertEquals(6f, result.getRubricEvaluation().getTotalValue(), 0.001f);
    assertEquals("clear argument", result.getRubricEvaluation().getComments().getText());
    // One cell evaluation is stored for each of the two rows.
    assertEquals(2, result.getRowIdToCellEvaluationMap().size());
  }

  /**
   * A row whose cell is deselected on a saved evaluation loses its stored selection. The view marks no rubric as
   * the grading one, so its index is null.
   */
  @Test
  void aDeselectedCellIsNoLongerStoredForTheEvaluation() throws Exception
  {
    RubricDefinition def = twoByTwo("Deselected rubric " + System.nanoTime());
    RubricDefinitionManager.getInstance().createRubric(def);
    Id rubricId = def.getRubric().getId();
    GradableItem item = GradebookManagerFactory.getInstanceWithoutSecurityCheck().createGradableItem("Essay", courseId, 10,
        null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    BaseRubricAssocComposite assoc = RubricAssociationManager.getInstance().createNewRubricAssociation(rubricId, item.getId());
    Id gradeId = GradebookManagerFactory.getInstanceWithoutSecurityCheck().getOrCreateGradeId(membershipId, item.getId());
    RubricDefinition loaded = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubricId);
    StringBuilder rows = new StringBuilder();
    for (int r = 0; r < 2; r++)
    {
      // Both rows pick column 0 (Good), so the total is 5 + 5 = 10, which is 100 percent.
      rows.append(r == 0 ? "" : ",").append("{\"row_id\":\"").append(loaded.getRowList().get(r).getId().toExternalString())
          .append("\",\"cell_id\":\"").append(loaded.getRubricCellByRowAndColumnIndex(r, 0).getId().toExternalString())
          .append("\",\"feedback\":null,\"selected_percent\":null}");
    }
    String json = "{\"assocEntityId\":\"" + assoc.getAssociationEntity().getId().toExternalString()
        + "\",\"evalEntityId\":\"" + gradeId.toExternalString() + "\",\"evalDataType\":\"" + gradeId.getDataType().getName()
        + "\",\"grading_rubric_index\":null,\"rubrics\":[{\"id\":\"" + rubricId.toExternalString()
        + "\",\"client_changed\":\"true\",\"override_value\":null,\"total_value\":\"10\",\"max_value\":\"10\""
        + ",\"rubricEvalId\":null,\"feedback\":null,\"calculated_percent\":\"100\",\"rows\":[" + rows + "]}]}";
    HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] { HttpServletRequest.class },
        (proxy, method, args) -> "getParameter".equals(method.getName()) && "_rubricEvaluation".equals(args[0])
            ? URLUTF8Encoder.encode(json) : null);
    // No score is passed, unlike the graded test.
    RubricGradingHelper.persistRubricEvaluation(new GradedRubricRequest(request, null), null, gradeId);

    RubricMemberResult result = RubricMemberResultFactory.getInstance()
        .getRubricMemberResultByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, gradeId, null, null, null, null);
    Id styleRowId = loaded.getRowList().get(1).getId();
    // Setting the Style row's cell to the unset id is the deselection that the save has to act on.
    result.getRowIdToCellEvaluationMap().get(styleRowId).setRubricCellId(Id.UNSET_ID);
    RubricMemberResultManager.getInstance().saveRubricMemberResult(result);

    result = RubricMemberResultFactory.getInstance()
        .getRubricMemberResultByRubricIdAndEntityObjectIdAndSubAssocId(rubricId, gradeId, null, null, null, null);
    // Only the Content row's selection is still stored after the reload.
    assertEquals(List.of(loaded.getRowList().get(0).getId()), new ArrayList<Id>(result.getRowIdToCellEvaluationMap().keySet()));
  }

  @Test
  void aRubricPickerShowsUndeletedRubricsThatArePublicOrOfTheWorkContext() throws Exception
  {
    // A second course gives a work context other than the shared course.
    String n = "rp" + System.nanoTime();
    Course other = new Course();
    other.setCourseId(n);
    other.setTitle("Course " + n);
    CourseDbPersister.Default.getInstance().persist(other);
    // Of the three rubrics only the first should be found: the second is public but deleted, and
    // the third belongs to the other course.
    RubricDefinition own = twoByTwo("Own " + n);
    RubricDefinition deletedPublic = twoByTwo("Deleted public " + n);
    deletedPublic.getRubric().setPublic(true);
    deletedPublic.getRubric().setDeleted(true);
    RubricDefinition elsewhere = twoByTwo("Elsewhere " + n);
    elsewhere.getRubric().setWorkContextId(other.getId());
    for (RubricDefinition def : List.of(own, deletedPublic, elsewhere))
      RubricDefinitionManager.getInstance().createRubric(def);

    // The search takes the shared course's external id string as its context.
    List<Id> found = RubricDbLoader.Default.getInstance().loadBySearch(new RubricSearch(courseId.toExternalString()))
        .stream().map(Rubric::getId).collect(Collectors.toList());
    assertTrue(found.contains(own.getRubric().getId()));
    assertFalse(found.contains(deletedPublic.getRubric().getId()));
    assertFalse(found.contains(elsewhere.getRubric().getId()));
  }

  @Test
  void theAssociationsAndLinksOfARubricAreCountedWithTheDeletedFilter() throws Exception
  {
    RubricDefinition def = twoByTwo("Counted rubric " + System.nanoTime());
    RubricDefinitionManager.getInstance().createRubric(def);
    Id rubricId = def.getRubric().getId();
    GradableItem item = GradebookManagerFactory.getInstanceWithoutSecurityCheck().createGradableItem("Essay", courseId, 10,
        null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    RubricAssociationManager.getInstance().createNewRubricAssociation(rubricId, item.getId());

    RubricAssociationCountQuery associations = new RubricAssociationCountQuery();
    associations.setRubricId(rubricId);
    // Only rows not marked deleted are counted.
    associations.addCriteria(RubricAssociationCountQuery.SearchField.DELETED, SearchOperator.Equals, Boolean.FALSE);
    // Exactly one association exists, the one created above.
    assertEquals(1, RubricAssociationDbLoader.Default.getInstance().loadByRubricAssociationCount(associations).intValue());
    RubricLinkCountQuery links = new RubricLinkCountQuery();
    links.setRubricId(rubricId);
    links.addCriteria(RubricLinkCountQuery.SearchField.DELETED, SearchOperator.Equals, Boolean.FALSE);
    // The rubric has no links, so the count is 0.
    assertEquals(0, RubricLinkDbLoader.Default.getInstance().loadByRubricLinkCount(links).intValue());
  }
}
