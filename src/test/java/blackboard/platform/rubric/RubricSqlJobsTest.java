/*
 * Builds two rubrics and a score column, and associates both rubrics with the column. The plain
 * association loader lists both rubrics, while the evaluated-rubrics query lists none until one
 * evaluation is persisted against one association; after that it returns only that rubric, with
 * its title. Course and user come from RubricJobsTest, whose static courseId and userId are read
 * after courseAndInstructor() runs, so that call must come first. The nanoTime suffix keeps titles
 * and the column name apart from earlier runs.
 */
package blackboard.platform.rubric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import blackboard.data.rubric.LightweightRubric;
import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.persist.Id;
import blackboard.persist.rubric.RubricAssociationDbLoader;
import blackboard.persist.rubric.RubricDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradebookManagerFactory;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricDefinition;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The named SQL of rubric associations: the rubrics associated with a Grade Center column, and
 * those of them that have been used in an evaluation.
 */
class RubricSqlJobsTest
{
  @Test
  void rubricsOfAColumnAndThoseUsedInEvaluations() throws Exception
  {
    RubricJobsTest.courseAndInstructor();
    String n = "t5ru" + System.nanoTime();
    RubricDefinition used = RubricJobsTest.twoByTwo("Used " + n);
    RubricDefinitionManager.getInstance().createRubric(used);
    RubricDefinition unused = RubricJobsTest.twoByTwo("Unused " + n);
    RubricDefinitionManager.getInstance().createRubric(unused);
    // The column is made through the factory's no-security-check instance, in the course set up
    // above.
    GradableItem item = GradebookManagerFactory.getInstanceWithoutSecurityCheck().createGradableItem("Essay " + n,
        RubricJobsTest.courseId, 10, null, null, "Test", BaseGradingSchema.Type.SCORE.getTitle(), false);
    // Only the association of used is kept, because the evaluation below must point at that one
    // and not at the other.
    BaseRubricAssocComposite assoc = RubricAssociationManager.getInstance()
        .createNewRubricAssociation(used.getRubric().getId(), item.getId());
    RubricAssociationManager.getInstance().createNewRubricAssociation(unused.getRubric().getId(), item.getId());

    // Both associations target item, and item is new to this test, so exactly 2 rubrics come back.
    List<Rubric> associated = RubricDbLoader.Default.getInstance().loadAllRubricsByAssociatedItemId(item.getId());
    assertEquals(2, associated.size());
    // the loader picks its query by the identity of the id's data type, as an id made from a
    // request parameter carries it
    Id columnId = Id.generateId(GradableItem.DATA_TYPE, item.getId().toExternalString());
    assertTrue(RubricAssociationDbLoader.Default.getInstance().loadAssociatedRubricsWithEvaluations(columnId).isEmpty());

    // The evaluation names only the association of used, with the same user as reviewer and
    // respondent, so only that rubric should count as evaluated.
    RubricEvaluation eval = new RubricEvaluation();
    eval.setRubricAssociationId(assoc.getRubricAssociationId());
    eval.setReviewerUserId(RubricJobsTest.userId);
    eval.setRespondentUserId(RubricJobsTest.userId);
    RubricEvaluationDbPersister.Default.getInstance().persist(eval);
    List<LightweightRubric> evaluated = RubricAssociationDbLoader.Default.getInstance()
        .loadAssociatedRubricsWithEvaluations(columnId);
    // The count goes from 0 to 1: unused is still associated but has no evaluation, so it stays
    // out.
    assertEquals(1, evaluated.size());
    // Ids are compared by their external string, so the test does not depend on how loaded Id
    // objects compare.
    assertEquals(used.getRubric().getId().toExternalString(), evaluated.get(0).getId().toExternalString());
    assertEquals("Used " + n, evaluated.get(0).getTitle());
  }
}
