/*
 * Decides the due-date rule status for one membership. It takes the first or last attempt date
 * from the member's outcome, as the rule's AttemptSelection says, and compares it with the rule
 * def's threshold through a GradeBookitemDueDateRuleType. When there is no attempt, the current
 * time is used instead, but only once the threshold date has been reached.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.Outcome;

import java.util.Calendar;

public class GradebookItemDueDateRuleStatusRender extends GradebookItemRuleStatusRender
{
    
    public GradebookItemDueDateRuleStatusRender()
    {
        super();
    }

    
    public GradebookItemDueDateRuleStatusRender(RuleDef aRuleDef, CourseMembership cm)
    {
        super(aRuleDef, cm);
    }

    
    @Override
    public CourseMembershipRuleStatus.RuleSatisfied getUserStatusType()
    {
        
        // Null when there is no outcome, no matching attempt, or an error while reading one.
        Comparable<?> attemptDate = getAttemptDate();
        
        Calendar now=Calendar.getInstance();
        
        setItemValue(attemptDate);
        
        // Without an attempt, the rule applies only once the threshold date has passed, compared against now
        if (attemptDate==null)
        {
            // For example, with a threshold of 10 March, a check on 5 March gives NOT_APPLICABLE,
            // while a check on 12 March compares "now" against the threshold. Calendar.before
            // returns false when the threshold is not a Calendar, so the comparison still goes
            // ahead.
            if (now.before(getRuleDef().getThreshold()))
               return CourseMembershipRuleStatus.RuleSatisfied.NOT_APPLICABLE;
            
            
            // The current time stands in for the missing attempt only during the comparison below.
            setItemValue(now);
        }
        
        CourseMembershipRuleStatus.RuleSatisfied ruleSatisfied=isRuleTypeSatisfied()?CourseMembershipRuleStatus.RuleSatisfied.YES:CourseMembershipRuleStatus.RuleSatisfied.NO;
        
        if (attemptDate==null)
            setItemValue(null);
        
        return ruleSatisfied;
    }

    
    
    private Attempt getAttempt()
    {
        Outcome anOutcome=getOutcome();
        
        Attempt anAttempt=null;
        
        if (anOutcome==null)
            return anAttempt;
        
        try
        {
            // The selection is read from the rule itself on each call, not stored on this object.
            NotificationRule.AttemptSelection whichAttemptSelected =getRuleDef().getNotificationRule().getAttemptSelection();

            if (whichAttemptSelected == NotificationRule.AttemptSelection.FIRST)
                anAttempt = anOutcome.getAttempt(0);
            else if (whichAttemptSelected == NotificationRule.AttemptSelection.LAST)
                anAttempt = anOutcome.getAttempt(anOutcome.getAttemptCount() - 1);
            
        }
        catch (Exception e)
        {
            // Do nothing
        }
    
        return anAttempt;
    }

    
    
    private Calendar getAttemptDate()
    {
        Calendar  attemptDate=null;
        
        Attempt anAttempt = getAttempt();
        
        if (anAttempt!=null)
            attemptDate=anAttempt.getAttemptedDate();
    
        return attemptDate;
    }


 

    
    @Override
    protected NotificationRuleType newNotificationRuleType()
    {
        // The rule type is built from the rule def's operator and the Calendar threshold it
        // converted.
        return new GradeBookitemDueDateRuleType(getRuleDef().getRuleOperator(),getRuleDef().getThreshold());
    }

}
