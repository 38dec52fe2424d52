/*
 * Flattens an EvidenceAreaReview into display strings once, in the constructor. Ids become
 * external strings, the reviewer becomes a short locale-formatted name, and the modified date
 * becomes text.
 */
package blackboard.platform.portfolio.service;

import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;

import java.text.SimpleDateFormat;

/**
 * Server side View object for EvidenceAreaReview
 */
public class EvidenceAreaReviewView extends AbstractReviewView
{
	private String _evidenceAreaId;

	/**
	 * Creates an EvidenceAreaReviewView from an existing EvidenceAreaReview
	 */
	public EvidenceAreaReviewView(EvidenceAreaReview review)
	{
		super();
		_id = review.getId().toExternalString();
		_evidenceAreaId = review.getEvidenceAreaId().toExternalString();
		// Both the portfolio id and the submission id come from getSubmissionId().
		_portfolioId = review.getSubmissionId().toExternalString();
		_submissionId = review.getSubmissionId().toExternalString();

		// The locale is resolved when the view is built, so the name follows that locale.
		BbLocale _locale = LocaleManagerFactory.getInstance().getLocale();
		_userName = _locale.formatName(review.getReviewer(), BbLocale.Name.SHORT);

		// A new SimpleDateFormat per instance avoids sharing that non-thread-safe class; hh with
		// aaa gives a 12-hour clock with an AM/PM marker.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy hh:mm aaa");
		_modifiedDate = dateFormat.format(review.getModifiedDate().getTime());
	}
	
	public String getEvidenceAreaId()
	{
		return _evidenceAreaId;
	}
}
