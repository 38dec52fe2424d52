/*
 * Gives rule-checking code one way to fetch the value a rule compares for one course user. Each
 * static factory picks a NotificationRuleDataRetriever for one kind of rule (course last access
 * from a membership, a gradebook item's grade, or a gradebook attempt date with its attempt
 * selection) and wraps it. getRuleData then hands the call to that retriever.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.persist.Id;

/**
 * Returns Comparable data for a specific Rule Type - associated with a specific Course User
 */
public class NotificationRuleDataCenter {

    private NotificationRuleDataRetriever _notificationRuleDataRetriever;
    
    /**
     * Leaves the retriever null, so getRuleData works only on instances built by the static
     * factories.
     */
    public NotificationRuleDataCenter() {
        
    }
    
    private NotificationRuleDataCenter(NotificationRuleDataRetriever aRuleDataRetriever) {
        _notificationRuleDataRetriever = aRuleDataRetriever;
    }
    
    public static NotificationRuleDataCenter newCourseLastAccess(CourseMembership cm) {
        return new NotificationRuleDataCenter(new TrackingDataRetriever(cm));
    }
    
    
    public static NotificationRuleDataCenter newGradebookItemGrade (Id anOutcomeDefinitionId, Id oCourseMembershipId) {
        return new NotificationRuleDataCenter(new GradebookItemGradeRetriever(anOutcomeDefinitionId, oCourseMembershipId));
    }
    
    
    public static NotificationRuleDataCenter newGradebookItemAttemptDate(Id anOutcomeDefinitionId, Id oCourseMembershipId, NotificationRule.AttemptSelection whichOne) {
        return new NotificationRuleDataCenter(new GradebookItemAttemptDateRetriever(anOutcomeDefinitionId, oCourseMembershipId, whichOne));
    }
    
    
    /**
     * Returns exactly what the wrapped retriever returns; no caching or conversion happens here.
     */
    public Comparable<?> getRuleData() {
        return _notificationRuleDataRetriever.getRuleData();
    }
    
}
