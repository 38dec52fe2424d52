/*
 * Carries one rubric result as fixed values: rubric id, association id, reviewer and respondent
 * ids, a manual score, a calculated score, cell evaluations keyed by Id, and comment text. Every
 * field is final and set only in the constructor, with no setters, so each reference stays fixed
 * for the container's life; the map itself is stored as given, not copied.
 */
package blackboard.platform.rubric.common;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.persist.Id;

import java.util.Map;

/**
 * Final container for rubric evaluation data.
 */
public final class RubricResultContainer
{
  public RubricResultContainer(Id rubricId, Id sogId, Id reviewerId, Id respondentId, Float manualScore,
                               Float calculatedScore, Map<Id, RubricCellEvaluation> cellEval, String comments)
  {
    _rubricId = rubricId;
    _sogAssociationId = sogId;
    _reviewerId = reviewerId;
    _respondentId = respondentId;
    _manualScore = manualScore;
    _calculatedScore = calculatedScore;       
    _cellEvaluation = cellEval;
    _comments = comments;
  }
  
  public Id getRubricId()
  {
    return _rubricId;
  }

  public Id getSogAssociationId()
  {
    return _sogAssociationId;
  }

  public Id getReviewerId()
  {
    return _reviewerId;
  }

  public Id getRespondentId()
  {
    return _respondentId;
  }

  /**
   * Both scores are boxed Floats kept side by side, so either may be null and the container never
   * chooses between them.
   */
  public Float getManualScore()
  {
    return _manualScore;
  }

  public Float getCalculatedScore()
  {
    return _calculatedScore;
  }

  public Map<Id, RubricCellEvaluation> getCellEvaluation()
  {
    return _cellEvaluation;
  }

  public String getComments()
  {
    return _comments;
  }


  
  private final Id _rubricId;
  private final Id _sogAssociationId;
  private final Id _reviewerId;
  private final Id _respondentId;    
  private final Float _manualScore;
  private final Float _calculatedScore;
  private final Map<Id, RubricCellEvaluation> _cellEvaluation;
  private final String _comments;
}
