/*
 * Holds the state of one portfolio: ids linking it to its template, style, user, deployment
 * response and optional parent, plus text, flags, submission details and section status tag
 * strings. Accessors store and return values without validation. Three helpers derive behavior:
 * isLive reads the parent id, getCompletionStatus turns the complete flag into a localized label
 * through CompletionStatus, and unpersistedShallowCopy builds a new object without an id.
 */
package blackboard.platform.portfolio;

import blackboard.base.FormattedText;
import blackboard.data.Identifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.LocalizationUtil;

import java.io.Serializable;
import java.util.Calendar;

/**
 * This class holds information about an existing Portfolio.
 */
public class Portfolio implements Identifiable, Serializable
{
	/**
	 * Fixed so the serialized form keeps one version; changing it makes instances serialized
	 * earlier unreadable by Java serialization.
	 */
	private static final long serialVersionUID = 9100288077733947592L;
	
	public static final DataType DATA_TYPE = new DataType(Portfolio.class);

	/**
	 * Each constant carries only a resource key; the label text is fetched from the clp_eportfolio
	 * bundle every time getStatus is called, not stored.
	 */
	public enum CompletionStatus
	{
		COMPLETE("eportfolio.status.complete"), DRAFT("eportfolio.status.draft");

		private final String _key;

		private CompletionStatus(String key)
		{
			_key = key;
		}

		public String getStatus()
		{
			return LocalizationUtil.getBundleString("clp_eportfolio", _key);
		}
	};

	/**
	 * Starts null, and stays null on any copy made by unpersistedShallowCopy, which never assigns
	 * it.
	 */
	private Id _id = null;

	// ** The date the portfolio was created
	private Calendar _createdDate = null;

	// ** The date the portfolio was last modified
	private Calendar _modifiedDate = null;

	// ** The portfolio template the Portfolio was created with
	private Id _portfolioTemplateId = Id.UNSET_ID;

	// ** ID of the portfolio style 
	private Id _portfolioStyleId = Id.UNSET_ID;

	// User the portfolio is being maintained for
	private Id _userId = Id.UNSET_ID;
	
	// Response, if this portfolio came from a deployment
	private Id _responseId = Id.UNSET_ID;
	
	// optional Id of a live portfolio -
	// Only possible if the portfolio itself is open/frozen
	private Id _parentId = Id.UNSET_ID;
	
	private String _title = null;
	private String _description = null;
	
	private String _submissionComment = null;
	
	private boolean _available = false;
	private boolean _accountsAccessInd = false;
	private boolean _complete = false;
	private boolean _evaluationViewable = false;
	private boolean _commentShared = false;
	
	/**
	 * Set independently of _submittedDate; no code here keeps the flag and the date consistent
	 * with each other.
	 */
	private boolean _isSubmitted;
	private Calendar _submittedDate;

	// ** Formatted text for reflection
	private FormattedText _reflection;


	/*
	 * Indicates whether this Portfolio is a basic one
	 */
	private boolean _basic = true;

	/**
	 * Set separately from _userId; setUser does not change _userId, so callers must keep the two
	 * in step themselves.
	 */
	private User _user;

	/**
	 * These four tag status strings default to null and are not carried over by
	 * unpersistedShallowCopy.
	 */
	private String _tagstatusstyle = null;
	private String _tagstatusbuild = null;
	private String _tagstatusreflect = null;
	private String _tagstatussettings = null;

	/**
	 * Defaults to true, unlike _commentShared, which defaults to false.
	 */
	private boolean _commentEnabled = true;

	// Accessor methods
	public Id getId()
	{
		return this._id;
	}

	public void setId(Id id)
	{
		this._id = id;
	}

	public Calendar getCreatedDate()
	{
		return this._createdDate;
	}

	public void setCreatedDate(Calendar dtcreated)
	{
		this._createdDate = dtcreated;
	}

	public Calendar getModifiedDate()
	{
		return this._modifiedDate;
	}

	public void setModifiedDate(Calendar dtmodified)
	{
		this._modifiedDate = dtmodified;
	}

	public Id getPortfolioTemplateId()
	{
		return this._portfolioTemplateId;
	}

	public void setPortfolioTemplateId(Id templateId)
	{
		this._portfolioTemplateId = templateId;
	}

	public Id getPortfolioStyleId()
	{
		return this._portfolioStyleId;
	}

	public void setPortfolioStyleId(Id styleId)
	{
		this._portfolioStyleId = styleId;
	}

	public DataType getDataType()
	{
		return Portfolio.DATA_TYPE;
	}

	public boolean isAvailable()
	{
		return this._available;
	}

	public void setAvailable(boolean available)
	{
		this._available = available;
	}

	public boolean getAccountsAccessInd()
	{
		return this._accountsAccessInd;
	}

	public void setAccountsAccessInd(boolean ind)
	{
		this._accountsAccessInd = ind;
	}

	public boolean isComplete()
	{
		return this._complete;
	}

	public void setComplete(boolean complete)
	{
		this._complete = complete;
	}

	/**
	 * Picks the constant from the complete flag and returns its localized text; for example, with
	 * _complete true the label comes from the key eportfolio.status.complete, otherwise from
	 * eportfolio.status.draft.
	 */
	public String getCompletionStatus()
	{
		if (isComplete())
		{
			return CompletionStatus.COMPLETE.getStatus();
		}
		else
		{
			return CompletionStatus.DRAFT.getStatus();
		}
	}

	public boolean isCommentShared()
	{
		return _commentShared;
	}

	public void setCommentShared(boolean shared)
	{
		this._commentShared = shared;
	}

	public boolean isCommentEnabled()
	{
		return _commentEnabled;
	}

	public void setCommentEnabled(boolean enabled)
	{
		this._commentEnabled = enabled;
	}

	public String getDescription()
	{
		return this._description;
	}

	public void setDescription(String _description)
	{
		this._description = _description;
	}

	public boolean isEvaluationViewable()
	{
		return this._evaluationViewable;
	}

	public void setEvaluationViewable(boolean viewable)
	{
		this._evaluationViewable = viewable;
	}

	public String getTitle()
	{
		return this._title;
	}

	public void setTitle(String _title)
	{
		this._title = _title;
	}

	public Id getUserId()
	{
		return _userId;
	}

	public void setUserId(Id id)
	{
		_userId = id;
	}

	/**
	 * Returns the user set on this portfolio, if any.
	 * 
	 * @return user
	 */
	public User getUser()
	{
		return _user;
	}

	public void setUser(User user)
	{
		_user = user;
	}

	public Id getResponseId()
	{
		return _responseId;
	}

	public void setResponseId(Id responseId)
	{
		_responseId = responseId;
	}

	public boolean getIsSubmitted()
	{
		return _isSubmitted;
	}

	public void setIsSubmitted(boolean submitted)
	{
		_isSubmitted = submitted;
	}

	public Calendar getSubmittedDate()
	{
		return _submittedDate;
	}

	public void setSubmittedDate(Calendar date)
	{
		_submittedDate = date;
	}
	
	public String getSubmissionComment()
	{
		return _submissionComment;
	}
	
	public void setSubmissionComment(String submissionComment)
	{
		_submissionComment = submissionComment;
	}
	

	public Id getParentId()
	{
		return _parentId;
	}

	public void setParentId(Id parentId)
	{
		_parentId = parentId;
	}
	
	
	public FormattedText getReflection()
	{
		return _reflection;
	}
	
	public void setReflection(FormattedText reflection)
	{
		_reflection = reflection;
	}
	
	

	public boolean isBasic()
	{
		return _basic;
	}

	public void setBasic(boolean basic)
	{
		_basic = basic;
	}


	// Helper methods

	public boolean isLive()
	{
		// A portfolio counts as live when it has no parent, whether the parent id is null or
		// unset; since _parentId starts as Id.UNSET_ID, a new Portfolio is live until a set parent
		// id is assigned.
		return _parentId == null || !_parentId.isSet();
	}
	
	
	/**
	 * Creates an unpersisted shallow copy of this Portfolio
	 * 
	 * @return the copy
	 */
	public Portfolio unpersistedShallowCopy()
	{
		// The copy keeps default values for id, created and modified dates, style id and the tag
		// status strings; the remaining fields are assigned by reference, so Id, User and Calendar
		// objects are shared with this instance.
		Portfolio target = new Portfolio();
		target._title = _title;
		target._description = _description;
		target._portfolioTemplateId = _portfolioTemplateId;
		target._parentId = _parentId;
		target._responseId = _responseId;
		target._userId = _userId;
		target._user = _user;
		target._accountsAccessInd = _accountsAccessInd;
		target._available = _available;
		target._basic = _basic;
		target._commentShared = _commentShared;
		target._commentEnabled = _commentEnabled;
		target._complete = _complete;
		target._evaluationViewable = _evaluationViewable;
		// A null reflection stays null on the copy; otherwise the copy gets its own FormattedText
		// built from the same text and type.
		if (_reflection != null)
		{
			target._reflection = new FormattedText(_reflection.getText(), _reflection.getType());
		}
		target._isSubmitted = _isSubmitted;
		target._submissionComment = _submissionComment;
		// Calendar is mutable, so changing the shared submitted date through one portfolio also
		// changes it on the other.
		target._submittedDate = _submittedDate;
		return target;
	}
	
	//Accessors/Modifiers for the section status tag strings
	public String getTagStatusStyle() {
		return _tagstatusstyle;
	}
	
	public void setTagStatusStyle(String tagstatusstyle) {
		this._tagstatusstyle = tagstatusstyle;
	} 

	public String getTagStatusBuild() {
		return _tagstatusbuild;
	}
	
	public void setTagStatusBuild(String tagstatusbuild) {
		this._tagstatusbuild = tagstatusbuild;
	} 

	public String getTagStatusReflect() {
		return _tagstatusreflect;
	}
	
	public void setTagStatusReflect(String tagstatusreflect) {
		this._tagstatusreflect = tagstatusreflect;
	} 

	public String getTagStatusSettings() {
		return _tagstatussettings;
	}
	
	public void setTagStatusSettings(String tagstatussettings) {
		this._tagstatussettings = tagstatussettings;
	} 

	
}
