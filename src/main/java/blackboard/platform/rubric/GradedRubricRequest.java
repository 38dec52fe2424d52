package blackboard.platform.rubric;

import blackboard.persist.Id;
import blackboard.platform.context.ContextManagerFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * GradedRubricRequest, provides the rubric evaluation submitted from the
 * grading view
 */
public class GradedRubricRequest
{
  private HttpServletRequest _request;
  private String _prefix;
  private Id _groupAttemptId;
  private Id _gradableItemId;

  /**
   * Create a new GradedRubricRequest
   * 
   * @param request Http request
   * @param prefix The prefix of the evaluation request parameter
   */
  public GradedRubricRequest(HttpServletRequest request, String prefix)
  {
    _request = request;
    _prefix = prefix;
  }

  public GradedRubricRequest(Id gradableItemId, Id groupAttemptId)
  {
    _gradableItemId = gradableItemId;
    _groupAttemptId = groupAttemptId;
  }

  /**
   * Get the json string submitted from the grading view
   * 
   * @return Return the json submitted from the grading view
   */
  public String getEvaluation()
  {
    String eval = null;

    if (null != _request)
    {
      // A null prefix reads the parameter "_rubricEvaluation". A request-based instance never
      // falls back to the id-based lookup.
      eval = _request.getParameter((_prefix == null ? "" : _prefix) + "_rubricEvaluation");
    }
    else if ((Id.isValid(_gradableItemId)) && (Id.isValid(_groupAttemptId)))
    {
      // This path is used only when no request was given and both ids are valid. Otherwise the
      // result is null.
      RubricEvaluationSet res = new RubricEvaluationSet(_gradableItemId, _groupAttemptId, null,
          RubricGradingView.EDITMODE, false);
      res.resetEvaluationId();
      return res.toJSON();
    }

    return eval;
  }

  /**
   * Store the json string to context
   */
  public void recordLastEvaluation(String json)
  {
    // Readers must use the same context key "last.persisted.rubric.json".
    ContextManagerFactory.getInstance().getContext()
        .setAttribute("last.persisted.rubric.json", json);
  }
}
