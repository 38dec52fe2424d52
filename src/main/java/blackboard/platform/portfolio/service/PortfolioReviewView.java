/*
 * Builds a display view of a portfolio Review, turning its ids into external strings, the
 * reviewer's name into short locale form and the modified time into text.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.contentarea.Review;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.text.SimpleDateFormat;

public class PortfolioReviewView extends AbstractReviewView
{
  public PortfolioReviewView(Review portfolioReview)
  {
    _id = portfolioReview.getId().toExternalString();
    // The portfolio id is filled from the review's submission id, the same value as _submissionId.
    _portfolioId = portfolioReview.getSubmissionId().toExternalString();
    _submissionId = portfolioReview.getSubmissionId().toExternalString();
    BbLocale _locale =  LocaleManagerFactory.getInstance().getLocale();

    _userName = _locale.formatName(portfolioReview.getReviewer(), BbLocale.Name.SHORT);
    // hh is a 12-hour clock and aaa appends the AM/PM marker; month precedes day.
    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");
    _modifiedDate = dateFormat.format(portfolioReview.getModifiedDate().getTime());


  }
}
