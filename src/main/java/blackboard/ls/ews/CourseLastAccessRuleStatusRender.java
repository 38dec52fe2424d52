/*
 * Decides whether the course-last-access rule holds for one course membership. It fetches the
 * member's last-access data, records it as the item value, and compares it through a
 * CourseLastAccessRuleType built from the rule def's operator and threshold.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;

public class CourseLastAccessRuleStatusRender extends NotificationRuleStatusRender
{

    public CourseLastAccessRuleStatusRender()
    {
        super();
    }

    public CourseLastAccessRuleStatusRender(NotificationRule aNotificationRule, CourseMembership cm)
    {
        super(aNotificationRule, cm);
    }

    public CourseLastAccessRuleStatusRender(RuleDef aRuleDef, CourseMembership cm)
    {
        super(aRuleDef, cm);
    }

    
    @Override
    public CourseMembershipRuleStatus.RuleSatisfied getUserStatusType()
    {
        
        // The value comes from NotificationRuleDataCenter for this membership and may be null.
        Comparable<?> aCourseLastAccess=NotificationRuleDataCenter.newCourseLastAccess(getCourseMembership()).getRuleData();

        // The item value is recorded before the null check, so a null last access is still stored
        // as null.
        setItemValue(aCourseLastAccess);
        
        // With no last-access data, the rule counts as satisfied without consulting the operator
        // or threshold.
        if (aCourseLastAccess == null)
            return CourseMembershipRuleStatus.RuleSatisfied.YES;
        
        return isRuleTypeSatisfied()? CourseMembershipRuleStatus.RuleSatisfied.YES:CourseMembershipRuleStatus.RuleSatisfied.NO;
    }
    
    @Override
    protected NotificationRuleType newNotificationRuleType()
    {
        return new CourseLastAccessRuleType(getRuleDef().getRuleOperator(),getRuleDef().getThreshold());
    }
}
