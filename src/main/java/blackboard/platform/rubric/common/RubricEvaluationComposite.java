/*
 * Holds a rubric link composite together with a map from each rubric evaluation to the list of
 * cell evaluations recorded for it. The constructor and setters keep the given references as they
 * are, and the getters hand back those same objects, so nothing is copied or checked for null.
 */
package blackboard.platform.rubric.common;

import blackboard.data.rubric.RubricCellEvaluation;
import blackboard.data.rubric.RubricEvaluation;

import java.util.List;
import java.util.Map;

public class RubricEvaluationComposite
{
  public RubricEvaluationComposite(RubricLinkComposite rubricLinkComposite, Map<RubricEvaluation, List<RubricCellEvaluation>> lstRubricCellEvaluationMap)
  {
    _rubricLinkComposite = rubricLinkComposite;
    _lstRubricCellEvaluationMap = lstRubricCellEvaluationMap;
  }

  public RubricLinkComposite getRubricLinkComposite()
  {
    return _rubricLinkComposite;
  }

  public void setRubricLinkComposite(RubricLinkComposite rubricLinkComposite)
  {
    _rubricLinkComposite = rubricLinkComposite;
  }

  /**
   * Changes made to the returned map show up in this composite as well.
   */
  public Map<RubricEvaluation, List<RubricCellEvaluation>> getLstRubricCellEvaluationMap()
  {
    return _lstRubricCellEvaluationMap;
  }

  public void setLstRubricCellEvaluationMap(Map<RubricEvaluation, List<RubricCellEvaluation>> lstRubricCellEvaluationMap)
  {
    _lstRubricCellEvaluationMap = lstRubricCellEvaluationMap;
  }


  // The link composite object
  private RubricLinkComposite _rubricLinkComposite;

  // An object containing the specific cells that were evaluated
  private Map<RubricEvaluation, List<RubricCellEvaluation>> _lstRubricCellEvaluationMap;

}
