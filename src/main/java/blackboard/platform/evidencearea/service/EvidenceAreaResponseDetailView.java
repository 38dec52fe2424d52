/*
 * Wraps one EvidenceArea with its submitter and evaluator and answers the response-detail view
 * from it. It gives the submitted date both as a locale-formatted string and as the raw Calendar,
 * returns the instrument id, and builds preview, evaluate and publish page URLs that all carry the
 * evidence area id under the parameter name clp_evidencearea_id.
 */
package blackboard.platform.evidencearea.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.response.service.AbstractResponseDetailView;

import java.util.Calendar;

/**
 * View of evidence area information with submitter and evaluator information 
 */
public class EvidenceAreaResponseDetailView extends AbstractResponseDetailView {

	private final EvidenceArea _ea;
	
	public static final String EVALUATE_URL = "/webapps/caliper/execute/evidencearea/manageEvidenceAreaReview";

	
	public EvidenceAreaResponseDetailView(User submitter, User evaluator, EvidenceArea ea) {
		super(submitter, evaluator);
		_ea = ea;
	}

	public EvidenceArea getEvidenceArea() {
		return _ea;
	}

	
	@Override
	public String getSubmittedDateStr() {
		// Returns an empty string, instead of formatting, when no submission date is set.
		if (_ea.getSubmittedDate() == null)
		{
			return "";
		}
		// Formats in the current locale using medium date and medium time styles.
		BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
		return locale.formatDateTime(_ea.getSubmittedDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
	}

	@Override
	public String getPreviewUrl() {
		String id = _ea.getId().getExternalString();
		
		return "/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=preview&" + 
				"clp_evidencearea_id" + "=" + id;
	}
	
	
	@Override
	public String getEvalUrl()
	{
		// Evaluate and publish both go to the review page and differ only in the dispatch value:
		// editReview versus list.
		return generateReviewUrl("editReview");
	}		
	
	@Override
	public String getPublishUrl()
	{
		return generateReviewUrl("list");
	}	
	
	
	private String generateReviewUrl(String dispatch)
	{
		// Delegates to the base class to join the page, dispatch and id parameter into one URL.
		return generateReviewUrl(EVALUATE_URL, dispatch, 
									"clp_evidencearea_id", _ea.getId());		
	}
	
	
	
	@Override
	public Calendar getSubmittedDate()
	{
		return _ea.getSubmittedDate();
	}
	


	/* (non-Javadoc)
	 * @see blackboard.platform.response.service.AbstractResponseDetailView#getInstrumentId()
	 */
	@Override
	public Id getInstrumentId() {
		return _ea.getId();
	}

	/* (non-Javadoc)
	 * @see blackboard.platform.response.service.AbstractResponseDetailView#getInstrumentName()
	 */
	@Override
	public String getInstrumentName() {
		// Returns the request parameter name, not the evidence area's title.
		return "clp_evidencearea_id";
	}
	
}
