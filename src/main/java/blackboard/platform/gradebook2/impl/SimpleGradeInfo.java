/*
 * Mutable holder for three ids that together point to one grade: the gradable item, the grade
 * detail and the course membership. The constructor sets all three, each has its own getter and
 * setter, and no value is checked for null.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;

public class SimpleGradeInfo
{
	public SimpleGradeInfo(Id gradableItemId, Id gradeDetailId, Id courseMembershipId)
	{
		super();

		_gradableItemId = gradableItemId;
		_gradeDetailId = gradeDetailId;
		_courseMembershipId = courseMembershipId;
	}

	public Id getCourseMembershipId()
	{
		return _courseMembershipId;
	}

	public void setCourseMembershipId(Id membershipId)
	{
		_courseMembershipId = membershipId;
	}

	public Id getGradableItemId()
	{
		return _gradableItemId;
	}

	public void setGradableItemId(Id itemId)
	{
		_gradableItemId = itemId;
	}

	public Id getGradeDetailId()
	{
		return _gradeDetailId;
	}

	public void setGradeDetailId(Id detailId)
	{
		_gradeDetailId = detailId;
	}

	private Id _gradableItemId;
	private Id _gradeDetailId;
	private Id _courseMembershipId;
}
