/*
 * Refreshes rule status for every course in the system. The no-argument constructor loads the ids
 * of all courses at the SYSTEM service level and keeps them. refresh then walks those ids, gives
 * each one a fresh CourseRulesUserStatus, and merges the per-course result maps into one map keyed
 * by rule name. Failures to load courses, and an empty course list at refresh time, surface as
 * NotificationSystemException. The list filled by add is kept apart and is not read by refresh.
 */
package blackboard.ls.ews;

import blackboard.data.course.Course;
import blackboard.persist.Id;
import blackboard.persist.course.CourseDbLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllRulesUserStatus extends NotificationRuleUserStatus
{
    /**
     * Set once by the constructor; courses created afterwards are not seen unless setCourseIds is
     * called again.
     */
    private List<Id> _courseIds;

    /**
     * Filled only through add; the refresh path never reads it.
     */
    private List<NotificationRuleUserStatus> _notificationRuleUserStatusList = new ArrayList<NotificationRuleUserStatus>();

    /**
     * Constructs the AllRulesUserStatus for all courses in the system
     */
    public AllRulesUserStatus()
    {
        setCourseIds(retrieveCourseIds());
    }

    public void add(NotificationRuleUserStatus aNotificationRuleUserStatus)
    {
        _notificationRuleUserStatusList.add(aNotificationRuleUserStatus);
    }

    public List<NotificationRuleUserStatus> getNotificationRuleUserStatus()
    {
        // Read-only view of the live list, so entries added later through add still show through
        // it.
        return Collections.unmodifiableList(_notificationRuleUserStatusList);
    }

    /**
     * Refresh all members' rule status values
     * 
     * @return A map of rule names to <code>Exception</code>
     */
    @Override
    public Map<String, Exception> refresh()
    {
        return refreshAllRules();
    }

    private Map<String, Exception> refreshAllRules()
    {
        Map<String, Exception> exceptionMap = new HashMap<String, Exception>();

        List<Id> aCourseIdList = getCourseIds();

        // An empty course list fails loudly instead of yielding an empty map; the list must also
        // be non-null, or isEmpty throws NullPointerException.
        if (aCourseIdList.isEmpty())
            throw new NotificationSystemException(
                    "No courses available ");

        for (Id aCourseId:aCourseIdList)
        {
            // Each course id gets exactly one new CourseRulesUserStatus, so the inner loop body
            // runs once per course.
            List<CourseRulesUserStatus>  aCourseRulesUserStatusList = new ArrayList<CourseRulesUserStatus>();

            aCourseRulesUserStatusList.add(new CourseRulesUserStatus());

            for (CourseRulesUserStatus aCourseRulesUserStatus : aCourseRulesUserStatusList)
            {
                // The course id must be set before refresh, because CourseRulesUserStatus.refresh
                // reads it to load members and rules.
                aCourseRulesUserStatus.setCourseId(aCourseId);
                
                // Keys are rule names, so a name used in two courses keeps only the later course's
                // entry; a null value means that rule refreshed without error.
                exceptionMap.putAll(aCourseRulesUserStatus.refresh());
            }

        }

        return exceptionMap;
    }


    private List<Id> retrieveCourseIds()
    {
        // Fetch all courses in the system
        List<Course> courses = null;
        
        try
        {
            // Any loader failure is wrapped, so callers see only NotificationSystemException from
            // the constructor.
            courses=CourseDbLoader.Default.getInstance().loadAllByServiceLevel(Course.ServiceLevel.SYSTEM);
        }
        catch (Exception e)
        {
            throw new NotificationSystemException(
                    "Failed to load all the courses available in the system ", e);
        }
        
        List<Id> courseIds=new ArrayList<Id>();
        
        for (Course aCourse:courses)
            courseIds.add(aCourse.getId());
        
        return courseIds;
    }

    public List<Id> getCourseIds()
    {
        return _courseIds;
    }

    public void setCourseIds(List<Id> aCourseIds)
    {
        this._courseIds = aCourseIds;
    }
    
}
