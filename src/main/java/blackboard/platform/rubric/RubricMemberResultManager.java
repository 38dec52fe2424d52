/*
 * Singleton entry point for saving, validating, copying and loading rubric member results, and for
 * updating an evaluation's editable and published flags. Saves build a transaction from a new
 * helper and hand it to the inherited runTransaction. Validation and copying delegate to the
 * helper, and loading delegates to the factory. The overloads without a connection pass null,
 * which leaves the choice of connection to the called code. Publishing changes only evaluations
 * that are stored as editable.
 */
package blackboard.platform.rubric;

import blackboard.data.rubric.RubricEvaluation;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.rubric.RubricEvaluationDbLoader;
import blackboard.persist.rubric.RubricEvaluationDbPersister;
import blackboard.platform.rubric.common.FailedToSaveRubricMemberResultException;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.platform.rubric.common.RubricMemberResult;

import java.sql.Connection;

public final class RubricMemberResultManager extends BaseRubricManager
{
  /**
   * Created eagerly; the private constructor below leaves this as the only instance.
   */
  private static final RubricMemberResultManager _theInstance = new RubricMemberResultManager();

  private RubricMemberResultManager()
  {
    //singleton
  }

  public static RubricMemberResultManager getInstance()
  {
    return _theInstance;
  }

  /**
   * Saves the supplied RubricMemberResult. This is the rubric evaluation by a reviewer/instructor/grader.
   */
  public void saveRubricMemberResult(final RubricMemberResult rmr)
  throws PersistenceException
  {
    saveRubricMemberResult(rmr, null);
  }

  /**
   * Saves the supplied RubricMemberResult. This is the rubric evaluation by a reviewer/instructor/grader.
   */
  public void saveRubricMemberResult(final RubricMemberResult rmr, final Connection con)
  throws PersistenceException
  {
    // A fresh helper is used on each call; the helper declares no fields, so calls share no state
    // through it.
    final DatabaseTransaction tx = new RubricMemberResultHelper().getSaveRubricMemberResultTxn(rmr);
    runTransaction(tx, con);
  }

  /**
   * Copies source onto target, then saves the target as a new or updated evaluation, depending on
   * the target's own state.
   */
  public void copy(final RubricMemberResult source, final RubricMemberResult target)
  throws PersistenceException
  {
    RubricMemberResultHelper helper = new RubricMemberResultHelper();
    helper.copy(source, target);

    RubricDefinition rd = target.getRubricDefinition();
    // The target is saved with no definition attached. The finally block restores the definition
    // whether the save succeeds or throws.
    target.setRubricDefinition(null);
    try
    {
      saveRubricMemberResult(target);
    }
    finally
    {
      target.setRubricDefinition(rd);
    }
  }

  /**
   * Validates the supplied RubricMemberResult. This is the rubric evaluation by a reviewer/instructor/grader.
   */
  public boolean validateRubricMemberResult(final RubricMemberResult rmr)
  throws FailedToSaveRubricMemberResultException, PersistenceException
  {
    return validateRubricMemberResult(rmr, null);
  }

  public boolean validateRubricMemberResult(final RubricMemberResult rmr, final Connection con)
  throws FailedToSaveRubricMemberResultException, PersistenceException
  {
    RubricMemberResultHelper helper = new RubricMemberResultHelper();
    // Validates without saving, but with the helper's side effects: on an update rmr's evaluation
    // is replaced by the stored copy, and its completed flag is set.
    return helper.validateEvaluation(rmr, con);
  }

  /**
   * Gets a complete RubricMemberResult, which comprises the rubric evaluation, and the cell evaluations for each
   * row in the rubric.
   */
  public RubricMemberResult getRubricMemberResult(final Id rubricId, final Id evaluationEntityId, final Id reviewerId, final Id respondentId)
  throws PersistenceException
  {
    return RubricMemberResultFactory.getInstance().getRubricMemberResult(rubricId, evaluationEntityId, reviewerId, respondentId);
  }

  protected void updateEditableForRubricEvaluation(final Id rubricEvaluationId, final boolean isEditable)
  throws KeyNotFoundException, PersistenceException
  {
    updateEditableForRubricEvaluation(rubricEvaluationId, isEditable, null);
  }

  protected void updateEditableForRubricEvaluation(final Id rubricEvaluationId, final boolean isEditable, final Connection connection)
  throws KeyNotFoundException, PersistenceException
  {
    // Unlike publishing, this writes the flag without checking editability first.
    RubricEvaluationDbPersister.Default.getInstance().updateEditable(rubricEvaluationId, isEditable, connection);
  }

  public boolean updatePublishedForRubricEvaluation(final Id rubricEvaluationId, final boolean isPublished)
  throws KeyNotFoundException, PersistenceException
  {
    return updatePublishedForRubricEvaluation(rubricEvaluationId, isPublished, null);
  }

  public boolean updatePublishedForRubricEvaluation(final Id rubricEvaluationId, final boolean isPublished, final Connection connection)
  throws KeyNotFoundException, PersistenceException
  {
    boolean isEvaluationUpdated = false;

    // A non-editable evaluation is left unchanged and reported as false rather than raising an
    // error.
    if ( isEvaluationEditable(rubricEvaluationId, connection) )
    {
      RubricEvaluationDbPersister.Default.getInstance().updatePublished(rubricEvaluationId, isPublished, connection);
      isEvaluationUpdated = true;
    }

    return isEvaluationUpdated;
  }

  private boolean isEvaluationEditable(final Id rubricEvaluationId, final Connection connection)
  throws KeyNotFoundException, PersistenceException
  {
    boolean editable = false;

    RubricEvaluation evaluation = RubricEvaluationDbLoader.Default.getInstance().loadById(rubricEvaluationId,
                                                                                         connection);
    // A null from the loader is treated as not editable, which makes
    // updatePublishedForRubricEvaluation return false.
    if (evaluation != null)
    {
      editable = evaluation.getEditable();
    }
    return editable;
  }
}
