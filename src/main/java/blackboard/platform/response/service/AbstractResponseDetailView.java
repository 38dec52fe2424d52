package blackboard.platform.response.service;

import blackboard.data.user.User;
import blackboard.persist.Id;

import java.util.Calendar;

/**
 * One submission of a deployment response (a portfolio, an evidence area...) with its submitter,
 * its latest evaluator and the state of its evaluation.
 */
public abstract class AbstractResponseDetailView
{
  private final User _submitter;
  private final User _evaluator;
  private Calendar _evalDate;
  private int _evaluationCount;
  private boolean _evaluationInProgress;

  protected AbstractResponseDetailView( User submitter, User evaluator )
  {
    _submitter = submitter;
    _evaluator = evaluator;
  }

  public User getSubmitter()
  {
    return _submitter;
  }

  /**
   * The user who evaluated the submission last, or null if nobody has.
   */
  public User getEvaluator()
  {
    return _evaluator;
  }

  public Calendar getEvalDate()
  {
    return _evalDate;
  }

  public void setEvalDate( Calendar evalDate )
  {
    _evalDate = evalDate;
  }

  public int getEvaluationCount()
  {
    return _evaluationCount;
  }

  public void setEvaluationCount( int evaluationCount )
  {
    _evaluationCount = evaluationCount;
  }

  public boolean isEvaluationInProgress()
  {
    return _evaluationInProgress;
  }

  public void setEvaluationInProgress( boolean evaluationInProgress )
  {
    _evaluationInProgress = evaluationInProgress;
  }

  public abstract Calendar getSubmittedDate();

  public abstract String getSubmittedDateStr();

  public abstract String getPreviewUrl();

  public abstract String getEvalUrl();

  public abstract String getPublishUrl();

  public abstract Id getInstrumentId();

  /**
   * The name of the request parameter that carries the instrument id.
   */
  public abstract String getInstrumentName();

  /**
   * Builds the url of a review page: the base url with the dispatch and the instrument id
   * parameters.
   */
  protected String generateReviewUrl( String baseUrl, String dispatch, String idParameter, Id instrumentId )
  {
    return baseUrl + "?dispatch=" + dispatch + "&" + idParameter + "=" + instrumentId.getExternalString();
  }
}
