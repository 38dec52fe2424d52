/*
 * Maps a score_provider row describing a tool that feeds grades into gradable items, identified by
 * its handle string. Handle comparisons decide behaviour: assessment and assignment handles follow
 * fixed rules, and discussion boards get a grader check. Other handles defer to the
 * ScoreProviderTool that ScoreProviderHelper finds under the same handle. canOpenAttempts and
 * canCurrentUserGrade call equals on _handle, so the handle must be set before they run.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.discussionboard.DiscussionBoardGradeCenterUtil;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.plugin.ContentHandlerInfo;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

@Table("score_provider")
public class ScoreProvider extends AbstractIdentifiable {

	/***************************************************************************
	 * DataType and standard score providers
	 **************************************************************************/
	public static final DataType DATA_TYPE = new DataType( ScoreProvider.class);
	/**
	 * Some handle constants come from ContentHandlerInfo, while the assessment and survey handles
	 * are fixed strings. The methods below compare _handle against these values.
	 */
	public static final String ASSIGNMENT = ContentHandlerInfo.Assignment.getHandle();
	public static final String ASSESSMENT  = "resource/x-bb-assessment";
    public static final String SURVEY    = "resource/x-bb-assessment-survey";
	public static final String SCORM = ContentHandlerInfo.Scorm.getHandle();
	public static final String DISCUSSION_BOARD = ContentHandlerInfo.DiscussionBoard.getHandle();
	public static final String WIKI = ContentHandlerInfo.Wiki.getHandle();
	public static final String BLOG = ContentHandlerInfo.Blog.getHandle();
	
	/***************************************************************************
	 * Database columns
	 **************************************************************************/
	@Column( value = "name", multiByte=true)
	private String _name;
	
	@Column( "handle")
	private String _handle;
	
	@Column( "grade_action")
	private String _gradeAction;
	
	@Column( "review_action")
	private String _reviewAction;
	
	@Column( "allow_multiple")
	private boolean _allowMultiple;
	
	@Column("attempt_based_ind")
	private boolean _attemptBasedInd;
	
	/**
	 * Defaults to true, unlike the other boolean columns, which start false.
	 */
	@Column("allow_attempt_grading")
	private boolean _allowAttemptGrading = true;
	
	/**
	 * Starts as Id.UNSET_ID rather than null until a plug-in is linked.
	 */
	@Column( "plugins_pk1")
	@RefersTo(PlugIn.class)
	private Id _pluginId = Id.UNSET_ID;
	
	/***************************************************************************
	 * Bean Accessors
	 **************************************************************************/
	
	public boolean isAttemptBased() {
		return _attemptBasedInd;
	}

	public void setAttemptBased(boolean attemptBasedInd) {
		this._attemptBasedInd = attemptBasedInd;
	}

	public boolean isAllowMultiple() {
		return _allowMultiple;
	}

	public void setAllowMultiple(boolean allowMultiple) {
		this._allowMultiple = allowMultiple;
	}
	
	public void setAllowAttemptGrading(boolean allowAttemptGrading) {
		this._allowAttemptGrading = allowAttemptGrading;
	}
	
	public boolean isAllowAttemptGrading() {
		return _allowAttemptGrading;
	}

	/**
	 * Validation caps this value at 512 and reports it with the data_validation bundle's maxlength
	 * message.
	 */
	@Length( max=512,  bundle="data_validation", message="maxlength")
	public String getGradeAction() {
		return _gradeAction;
	}

	public void setGradeAction(String gradeAction) {
		this._gradeAction = gradeAction;
	}

	@NotNull( bundle="data_validation", message="required")
	public String getHandle() {
		return _handle;
	}

	public void setHandle(String handle) {
		this._handle = handle;
	}

	/**
	 * Falls back to the stored name when no tool is registered for the handle.
	 * getScoreProviderTool is called twice here, and each call builds a new ScoreProviderHelper.
	 */
	public String getLocalizedTypeName() {
		if( null != getScoreProviderTool())
			return getScoreProviderTool().getLocalizedTypeName();
		else
			return getName();
	}
	
	public String getName() {
		return _name;
	}

	public void setName(String name) {
		this._name = name;
	}

	@Length( max=512,  bundle="data_validation", message="maxlength")
	public String getReviewAction() {
		return _reviewAction;
	}

	public void setReviewAction(String reviewAction) {
		this._reviewAction = reviewAction;
	}

	public Id getPluginId() {
		return _pluginId;
	}

	public void setPluginId(Id pluginId) {
		this._pluginId = pluginId;
	}

	/**
	 * Assessments can only open attempts when the item has an assessment id; all other
	 * score providers can.
	 * 
	 * @param item
	 * @return
	 */
	public boolean canOpenAttempts(GradableItem item)
	{
		// For assessments, an item whose assessment id is null or Id.UNSET_ID returns false. Every
		// other handle returns true without inspecting the item.
		if(_handle.equals(ASSESSMENT))
		{
			return ((item.getAssessmentId() != null && item.getAssessmentId() !=  Id.UNSET_ID));
		}
		
		return true;
	}
	
	/**
	 * Users holding course.gradebook.MODIFY can grade any item. Without it, only discussion board
	 * items can be graded, and only by users that DiscussionBoardGradeCenterUtil reports as
	 * graders for the item's course and link.
	 */
	public boolean canCurrentUserGrade(GradableItem gradableItem)
	{
		//if they can modify then yes
		if(SecurityUtil.userHasEntitlement( "course.gradebook.MODIFY"))
			return true;
		
		//if its a discussion board, check to see if they are a grader
		if (_handle.equals(DISCUSSION_BOARD))
		{
			// The user being checked comes from the current request context, not from the item.
			Context ctx = ContextManagerFactory.getInstance().getContext();
			return DiscussionBoardGradeCenterUtil.isGrader(gradableItem.getCourseId(), 
										gradableItem.getLinkId(),  ctx.getUserId());
		}
		
		else
			return false;
	}
	
	/**
	 * Returns the ScoreProviderTool extension registered for this score provider if any.
	 * 
	 * @return The ScoreProviderTool extension registered for this score provider if any.
	 */
	public ScoreProviderTool getScoreProviderTool()
	{
		// ScoreProviderHelper.getInstance constructs a new helper each time, which reloads the
		// extensions and throws if two tools share a handle. The result is null when no tool
		// matches _handle.
		return ScoreProviderHelper.getInstance().getTool(_handle);
	}
	
	/**
	 * Returns whether the specified gradable item is valid.
	 * 
	 * @return Whether the specified gradable item is valid. A null value is returned
	 * when it is not clear whether the column handle is valid.
	 */
	public Boolean isValidContent(GradableItem gradableItem)
	{
      // Assessment and assignment handles are judged only by their own ids and never reach the
      // tool. The constant comes first in each equals call, so a null handle falls through to the
      // generic checks.
      if (ASSESSMENT.equals(_handle))
        {
          return Id.isValid(gradableItem.getAssessmentId());
        }
      
      if (ASSIGNMENT.equals(_handle)) 
        {
          return Id.isValid(gradableItem.getCourseContentId());
        }
      
		// Any other handle with a valid course content id counts as valid. Otherwise the
		// registered tool judges the content by course id and link id. For example, a wiki item
		// with no content id and no registered wiki tool returns null, meaning unknown.
		if (Id.isValid(gradableItem.getCourseContentId()))
			return true;
		// for external content, ask the handler
		ScoreProviderTool scoreProviderTool = getScoreProviderTool();
		if (null == scoreProviderTool)
			return null;
		return scoreProviderTool.isValidContent(gradableItem.getCourseId(), gradableItem.getLinkId());
	}
}
