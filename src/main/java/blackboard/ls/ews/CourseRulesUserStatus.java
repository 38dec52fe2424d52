/*
 * Loads the members of the course and the course's rules, and turns each rule into a RuleDef with
 * RuleDef.newRuleDef. Each RuleDef is given the shared member list and then refreshed through a
 * SingleRuleUserStatus. The result maps each rule name to null on success or to the exception on
 * failure. The course id must be set before refresh. A failure to load rules is thrown rather than
 * recorded, and the list filled by add is not read by refresh.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.service.NotificationRuleDbLoader;
import blackboard.persist.Id;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Refreshes the members' status of all the rules under a specific course
 * 
 */
public class CourseRulesUserStatus extends NotificationRuleUserStatus
{
    /**
     * Null until set, either by the one-argument constructor or by setCourseId.
     */
    private Id _courseId;

    private List<NotificationRuleUserStatus> _notificationRuleUserStatusList = new ArrayList<NotificationRuleUserStatus>();

    public CourseRulesUserStatus()
    {
      super();
    }

    /**
     * Constructs the RuleUserStatus under a specific course 
     * @param courseId
     */
    public CourseRulesUserStatus(Id courseId)
    {
        this();
        
        setCourseId(courseId);
    }

  
    public void add(NotificationRuleUserStatus aNotificationRuleUserStatus)
    {
        _notificationRuleUserStatusList.add(aNotificationRuleUserStatus);
    }

    public List<NotificationRuleUserStatus> getNotificationRuleUserStatus()
    {
        return Collections.unmodifiableList(_notificationRuleUserStatusList);
    }

    public Id getCourseId()
    {
        return _courseId;
    }

    public void setCourseId(Id aCourseId)
    {
        this._courseId = aCourseId;
    }

    /**
     * Refresh all rules 
     * 
     * @return A map of rule names to <code>Exception</code>
     */
    @Override
    public Map<String, Exception> refresh()
    {
        return refreshCourseRules(getCourseId());
    }

    private  Map<String, Exception>  refreshCourseRules(Id aCourseId)
    {
        Map<String, Exception> exceptionMap=new HashMap<String, Exception>();
        
        // Members are fetched once and the same list is handed to every rule.
        List<CourseMembership> cmList=NotificationHelper.getCourseMembers(aCourseId);
        
        // Refresh data for each rule over all course members
        List<RuleDef> aRuleDefList=getRuleDefsBy(aCourseId);
        
        // When the course has no rules, an empty map is returned.
        if (!aRuleDefList.isEmpty())
        {
            for (RuleDef aRuleDef : aRuleDefList)
            {
                // Set before the SingleRuleUserStatus is built, so its refresh works over this
                // course's members.
                aRuleDef.setCourseMembershipList(cmList);
                 
                try
                {
                    NotificationRuleUserStatus  aNotificationRuleUserStatus=new SingleRuleUserStatus(aRuleDef);
                    
                    aNotificationRuleUserStatus.refresh();
                    
                    // A null value records success, so every rule gets an entry unless two rules
                    // share a name, in which case the later one overwrites the earlier.
                    exceptionMap.put(aRuleDef.getNotificationRule().getName(), null);
                }
                catch (Exception e)
                {
                    // The exception is caught per rule, so one failing rule does not stop the
                    // rest.
                    exceptionMap.put(aRuleDef.getNotificationRule().getName(), e);
                }
                    
            }
        }
        else
            return exceptionMap;

        return exceptionMap;
    }

 

    private List<RuleDef> getRuleDefsBy(Id aCourseId)
    {
        List<NotificationRule> aNotificationRulelist=null;
        
        try
        {
            // Any loader failure is wrapped and aborts the whole refresh for this course.
            aNotificationRulelist=NotificationRuleDbLoader.Default.getInstance().loadByCourseId(aCourseId);     
        }
        catch (Exception e)
        {
            throw new NotificationSystemException(
                    "Failed to load rules ", e);
        }
        
        List<RuleDef>  aRuleDefList=new ArrayList<RuleDef>();
        
        for (NotificationRule aRule:aNotificationRulelist)
            aRuleDefList.add(RuleDef.newRuleDef(aRule));
        
        return aRuleDefList;
    }
    
}
