/*
 * Decides whether a course member's grade meets a gradebook-item grade rule. getUserStatusType
 * finds the member's outcome through the inherited getOutcome and records its score as the item
 * value. It returns NOT_APPLICABLE when there is no outcome, and otherwise YES or NO from
 * isRuleTypeSatisfied. newNotificationRuleType builds the comparison from the rule definition's
 * operator and threshold.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.ls.ews.CourseMembershipRuleStatus.RuleSatisfied;

public class GradebookItemGradeRuleStatusRender 
	extends GradebookItemRuleStatusRender
{
	//constructors
	public GradebookItemGradeRuleStatusRender()
	{
		super();
	}
	
	public GradebookItemGradeRuleStatusRender(NotificationRule aNotificationRule, CourseMembership cm)
	{
		super(aNotificationRule, cm);
	}
	
	public GradebookItemGradeRuleStatusRender(RuleDef aRuleDef, CourseMembership cm)
	{
		super(aRuleDef, cm);
	}
	
	@Override
	public RuleSatisfied getUserStatusType()
	{	
		Comparable<?> aGrade = getGrade();
		// The item value is recorded before the null check, so a member with no outcome still gets
		// a null item value stored.
		this.setItemValue(aGrade);

		if(aGrade==null)
		{
			return RuleSatisfied.NOT_APPLICABLE;
		}
		return isRuleTypeSatisfied() ?  RuleSatisfied.YES : RuleSatisfied.NO;
	}

	private Float getGrade()
	{
		//either we have an outcome or not
		Outcome anOutcome = getOutcome();
		if(anOutcome==null)
		{
			return null;
		}
		//we have outcome, now we have score (latest attempt or possibly max score)
		return anOutcome.getScore();
	}
	
	@Override
	protected NotificationRuleType newNotificationRuleType()
	{
		return new GradeBookitemGradeRuleType(getRuleDef().getRuleOperator(),
				getRuleDef().getThreshold());
	}
}
