/*
 * Carries a review's identifiers, user name and modified date as strings behind getters only, so
 * values reach the protected fields from subclasses or classes in this package.
 */
package blackboard.platform.portfolio.service;

/**
 * Common display fields for portfolio reviews.
 *
 */
public class AbstractReviewView
{
  protected String _id;
  protected String _portfolioId;
  protected String _submissionId;
  protected String _userName;
  /**
   * The date is held as a String, so no date parsing or formatting happens here.
   */
  protected String _modifiedDate;

  public String getId()
  {
    return _id;
  }

  public String getPortfolioId()
  {
    return _portfolioId;
  }

  public String getSubmissionId()
  {
    return _submissionId;
  }

  public String getUserName()
  {
    return _userName;
  }

  public String getModifiedDate()
  {
    return _modifiedDate;
  }

}
