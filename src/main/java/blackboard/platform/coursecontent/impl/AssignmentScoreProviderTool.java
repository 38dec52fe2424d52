/*
 * Describes assignments to the gradebook as a score provider. It reports the assignment handle, a
 * localized type name from the content_handlers bundle, and an edit URL built from the item's ids.
 * It also states which grading features apply.
 */
package blackboard.platform.coursecontent.impl;

import blackboard.persist.Id;
import blackboard.platform.gradebook2.BaseScoreProviderTool;
import blackboard.platform.gradebook2.ScoreProvider;
import blackboard.platform.gradebook2.ScoreProviderTool;
import blackboard.platform.intl.BundleManagerFactory;

public class AssignmentScoreProviderTool extends BaseScoreProviderTool
{
	@Override
	public String getHandle()
  {
	  return ScoreProvider.ASSIGNMENT;
  }
	
	@Override
	public boolean supportsAnonymousGrading()
  {
	  return true;
  }

	@Override
	public String getLocalizedTypeName()
	{
		return BundleManagerFactory.getInstance().getBundle("content_handlers").getString("resource/x-bb-assignment.name");
	}

	@Override
	public String getTypeName(ScoreProviderTool.GradableItemInfo gradableItem)
	{
		return getLocalizedTypeName();
	}

	@Override
	public String getItemEditUrl(ScoreProviderTool.GradableItemInfo gradableItem, String returnURL)
	{
		// Both ids are added in their external string form, and the returnURL argument is not
		// added to the link.
		return "/webapps/blackboard/execute/manageAssignment?method=showmodify&content_id=" + gradableItem.getCourseContentId().toExternalString() +
		       "&course_id=" + gradableItem.getCourseId().toExternalString();
	}
	
	@Override
	public boolean isHasItemEditUrl(boolean supportsReturnURL)
	{
		// An edit URL is offered only when the caller does not support a return URL, which matches
		// getItemEditUrl never carrying one.
		return !supportsReturnURL; 
	}

  @Override
  public Boolean isValidContent(Id courseId, String linkrefid)
  {
    // Returns null instead of true or false, so no verdict is given on the linked content.
    return null;
  }

  @Override
  public boolean supportsViewMultipleAttemptsDirectly()
  {
    return true;
  }
	
}
