package blackboard.platform.portfolio.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.response.service.AbstractResponseDetailView;

import java.util.Calendar;

/**
 * Class that provides the representation of an ePortfolio.
 * 
 */
public class EPortfolioResponseDetailView extends AbstractResponseDetailView
{

  /**
   * Every URL, date and id below reads from this portfolio, which the constructor does not check
   * for null.
   */
  private final Portfolio _portfolio;
  
  public static final String EVALUATE_URL = "/webapps/caliper/execute/portfolio/managePortfolioReview";

  /**
   * @param submitter submitter of the ePortfolio
   * @param evaluator current evaluator
   * @param portfolio the actual portfolio
   */
  public EPortfolioResponseDetailView(User        submitter,
                                      User        evaluator,
                                      Portfolio   portfolio)
  {
    super(submitter, evaluator);
    _portfolio = portfolio;    
  }

  /**
   * @return portfolio
   */
  public Portfolio getPortfolio()
  {
    return _portfolio;
  }

  /* (non-Javadoc)
   * @see blackboard.platform.response.service.AbstractResponseDetailView#getSubmittedDateStr()
   */
  @Override
  public String getSubmittedDateStr()
  {
    // check if date info exists
    if (_portfolio.getSubmittedDate() == null) 
    {
      // A missing submitted date is shown as an empty string, not a formatted value.
      return "";
    }
    
    // The date is formatted with the locale from LocaleManagerFactory, using medium date and time
    // styles.
    BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
    return locale.formatDateTime(_portfolio.getSubmittedDate().getTime(), 
                                 BbLocale.Date.MEDIUM, 
                                 BbLocale.Time.MEDIUM);
  }

  @Override
  public String getPreviewUrl()
  {
    // The template id parameter is left empty; the preview is identified only by the portfolio's
    // external id.
    return "/webapps/bbcms/execute/portfolio/previewPortfolio?dispatch=preview&prtfl_template_id=&prtfl_id=" + _portfolio.getId().getExternalString();
  }

  @Override
  public String getEvalUrl()
  {
    // Evaluation and publishing open the same review page and differ only in dispatch.
    return generateReviewUrl("editReview");
  }

  @Override
  public String getPublishUrl()
  {
    return generateReviewUrl("list");
  }

  /**
   * Generates the url for a particular action.
   * @param dispatch specific dispatch of the review page
   * @return the url
   */
  private String generateReviewUrl(String dispatch)
  {
    return generateReviewUrl(EVALUATE_URL, dispatch, "prtfl_id", 
                             _portfolio.getId());
  }

  @Override
  public Calendar getSubmittedDate()
  {
    return _portfolio.getSubmittedDate();
  }

  @Override
  public Id getInstrumentId()
  {
    return _portfolio.getId();
  }

  @Override
  public String getInstrumentName()
  {
    // This must match the "prtfl_id" parameter name used in generateReviewUrl.
    return "prtfl_id";
  }

}
