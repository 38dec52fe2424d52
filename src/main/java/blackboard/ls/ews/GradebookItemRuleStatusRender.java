package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Outcome;
import blackboard.ls.ews.CourseMembershipRuleStatus.RuleSatisfied;
import blackboard.persist.Id;

import java.util.List;

/**
 * Base renderer for gradebook item rules; finds the current member's outcome among those loaded by
 * the rule definition.
 */
public abstract class GradebookItemRuleStatusRender 
	extends NotificationRuleStatusRender
{
	//constructors
	public GradebookItemRuleStatusRender()
	{
		super();
	}
	
	public GradebookItemRuleStatusRender(NotificationRule aNotificationRule, CourseMembership cm)
	{
		super(aNotificationRule, cm);
	}
	
	public GradebookItemRuleStatusRender(RuleDef aRuleDef, CourseMembership cm)
	{
		super(aRuleDef, cm);
	}
	
	@Override
	public abstract RuleSatisfied getUserStatusType();
	
	//retrieve the outcome for course membership
	protected Outcome getOutcome()
	{
		Outcome anOutcome = null;
		List<Outcome> outcomes = null;
		// A rule definition that is not a GradebookItemRuleDef makes the cast fail, and this is
		// reported as no outcome.
		try
		{
			// get the Outcome object from gradebook item
			outcomes = ((GradebookItemRuleDef)getRuleDef()).getOutcomes();
		}
		catch(Exception t)
		{
			return null;
		}
		// did the student respond to the OutcomeDefinition (grade or attempt)
		for (Outcome outcome : outcomes)
		{
	 		Id outcomeId = outcome.getCourseMembershipId();
	 		if (getCourseMembership().getId().equals(outcomeId))
			{
				//we've found outcome that we need
				anOutcome = outcome; 
				// Stops at the first match, so if a member had several outcomes only the first in
				// list order counts.
				break; //get out ASAP
			}
		}
		return anOutcome;
	}
}
