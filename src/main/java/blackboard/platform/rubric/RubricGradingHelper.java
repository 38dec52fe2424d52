package blackboard.platform.rubric;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.util.StringUtil;
import blackboard.util.URLUTF8Encoder;

import java.util.List;

public class RubricGradingHelper
{
  public static final String LAST_PERSISTED_RUBRIC_JSON = "last.persisted.rubric.json";

  /**
   * Decodes and parses the graded rubric's evaluation, records the last evaluation on the request and saves each
   * rubric member result with the given reviewer and respondent.
   * 
   * @param gradedRubric
   * @param savedScore
   * @param newEvalEntityId
   * @param reviewer
   * @param respondent
   * @return id of the evaluation of the member result that belongs to the grading rubric, or null.
   */
  private static Id persistRubricEvaluation_(GradedRubricRequest gradedRubric, Float savedScore, Id newEvalEntityId,
      User reviewer, User respondent)
  {
    // A null request records nothing and returns null.
    if (gradedRubric == null) {
      return null;
    }
    String eval = gradedRubric.getEvaluation();
    // An empty evaluation string records nothing, saves nothing and returns null.
    if (StringUtil.notEmpty(eval)) {
      try {
        eval = URLUTF8Encoder.decode(eval);
        RubricEvaluationSet res = new RubricEvaluationSet(eval, savedScore, newEvalEntityId);
        // Either the parsed JSON or the decoded raw text is recorded, so the request holds the
        // last submission even when it cannot be parsed into an evaluation.
        if (res.isPossibleEvaluation()) {
          gradedRubric.recordLastEvaluation(res.getLastParsedJson());
        }
        else {
          gradedRubric.recordLastEvaluation(eval);
        }
        List<RubricMemberResult> rmrs = res.getRubricMemberResults();
        if ((rmrs == null) || rmrs.isEmpty()) {
          return null;
        }
        Id gradedRubricMemberResultId = null;
        // Every member result is saved. Only a result whose link points at the grading rubric
        // supplies the returned id: if several match, the last one wins, and if none match the
        // method returns null.
        for (RubricMemberResult rmr : rmrs) {
          rmr.setRespondent(respondent);
          rmr.setReviewer(reviewer);
          RubricMemberResultManager.getInstance().saveRubricMemberResult(rmr);
          if (rmr.getRubricLink().getRubricId().equals(res.getGradingRubricId())) {
            gradedRubricMemberResultId = rmr.getRubricEvaluation().getId();
          }
        }
        return gradedRubricMemberResultId;
      }
      catch (PersistenceException e) {
        // The failure is logged and null is returned. Nothing here undoes member results that were
        // saved before the failure.
        LogServiceFactory.getInstance().logError("Failed persisting rubric evaluation", e);
      }
    }
    return null;
  }

  public static Id persistRubricEvaluation(GradedRubricRequest gradedRubric, Float savedScore, Id newEvalEntityId)
  {
    // Reviewer and respondent are set to null on every saved member result.
    return persistRubricEvaluation_(gradedRubric, savedScore, newEvalEntityId, null, null);
  }

  public static Id persistRubricEvaluationWithUserData(GradedRubricRequest gradedRubric, Float savedScore,
      Id newEvalEntityId, User reviewer, User respondent)
  {
    return persistRubricEvaluation_(gradedRubric, savedScore, newEvalEntityId, reviewer, respondent);
  }
}
