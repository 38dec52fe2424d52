/*
 * Recomputes and stores the per-enrollment status rows for one notification rule. refresh first
 * checks that the rule is available. It loads the rule's existing status rows and indexes them by
 * course membership id. Then, for each enrollment in the rule definition, it either updates the
 * matching row or builds a new one, takes the satisfied flag and value from a render of the
 * definition and membership, and persists that row. It finally stamps and persists the rule's last
 * refresh date. The rule definition and rule id must be set before refresh, since both are read
 * there.
 */
package blackboard.ls.ews;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbLoader;
import blackboard.ls.ews.service.CourseMembershipRuleStatusDbPersister;
import blackboard.ls.ews.service.NotificationRuleDbPersister;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maintains a {@link NotificationRuleUserStatus} value for a single rule and zero to many students
 */
public class SingleRuleUserStatus extends NotificationRuleUserStatus
{
    /**
     * Used both to load the existing status rows and to stamp the rule id on newly created rows.
     */
    private Id      _ruleId;
    private Id      _courseId;
    private RuleDef _ruleDef;

    public SingleRuleUserStatus()
    {
        super();
    }
    
    /**
     * Copies the rule id and course id out of the definition, so a status built this way always
     * matches its rule definition.
     */
    public SingleRuleUserStatus(RuleDef aRuleDef)
    {
        this();
        setRuleDef(aRuleDef);
        setRuleId(aRuleDef.getRuleId());
        setCourseId(aRuleDef.getCourseId());
    }

    public SingleRuleUserStatus(RuleDef aRuleDef, List<CourseMembership> cmList)
    {
        this(aRuleDef);
    }

    public Id getRuleId()
    {
        return _ruleId;
    }

    public void setRuleId(Id aRuleId)
    {
        _ruleId = aRuleId;
    }

    public Id getCourseId()
    {
        return _courseId;
    }

    public void setCourseId(Id aCourseId)
    {
        _courseId = aCourseId;
    }

    /**
     * Refresh the CourseMembershipRuleStatus entries and persist them in the database
     */
    @Override
    public Map<String, Exception> refresh()
    {
		// Checked before anything is loaded, so an unavailable rule fails without reading or
		// writing any status rows.
		if (!getRuleDef().getNotificationRule().isAvailable())
		{
			throw new NotificationSystemException("error.refresh.fail.unavailable");
		}
		
    	Map<String, Exception> exceptionMap = null;
    	
        List<CourseMembership> cmList = getRuleDef().getCourseMembershipList();
        try
        {
            // If two loaded rows share a membership id, the later one in the list replaces the
            // earlier in the map and is the one updated.
            List<CourseMembershipRuleStatus> aRuleStatusList = getRuleStatusListByRuleId(getRuleId());
            Map<Id, CourseMembershipRuleStatus> aMembershipRuleStatusMap = new HashMap<Id, CourseMembershipRuleStatus>();
            for (CourseMembershipRuleStatus aRuleStatus : aRuleStatusList)
            {
                aMembershipRuleStatusMap.put(aRuleStatus.getCourseMembershipId(), aRuleStatus);
            }
            // This exception is raised inside the try, so the catch below rewraps it and callers
            // see "Failed to refresh the rule" with this one as the cause.
            if (cmList.isEmpty())
            {
                throw new NotificationSystemException("error.enrollment.notfound");
            }
            for (CourseMembership cm : cmList)
            {
                CourseMembershipRuleStatus aRuleStatus;
                Id aMembershipId = cm.getId();
                if (aMembershipRuleStatusMap.containsKey(aMembershipId))
                {
                    // Reusing the loaded row keeps its other stored fields, such as the last
                    // notified date, while only the satisfied flag and the value are overwritten.
                    aRuleStatus = aMembershipRuleStatusMap.get(aMembershipId);
                    setByNotificationRuleStatusRender(cm, aRuleStatus);
                    updateCourseMembershipRuleStatus(aRuleStatus);
                }
                else
                {
                    // A membership with no stored row gets a fresh status, so after a full pass
                    // every enrolled membership has been persisted once.
                    updateCourseMembershipRuleStatus(newRuleStatusFor(cm));
                }
            }
        }
        catch (Exception e)
        {
            throw new NotificationSystemException("Failed to refresh the rule ", e);
        }
        // This is reached only when every row was persisted without an exception. If a failure
        // happens midway, the refresh date is left as it was.
        updateRuleLastRefreshDate(getRuleDef().getNotificationRule());
        
        return exceptionMap;
    }

    /**
     * The rule id comes from this object rather than from the definition. These agree when the
     * object was built with the RuleDef constructor.
     */
    private CourseMembershipRuleStatus newRuleStatusFor(CourseMembership aCourseMembership)
    {
        CourseMembershipRuleStatus aRuleStatus = new CourseMembershipRuleStatus();
        
        aRuleStatus.setCourseMembershipId(aCourseMembership.getId());
        aRuleStatus.setRuleId(getRuleId());
        setByNotificationRuleStatusRender(aCourseMembership, aRuleStatus);
        return aRuleStatus;
    }

    private void setByNotificationRuleStatusRender(CourseMembership aCourseMembership, CourseMembershipRuleStatus aRuleStatus)
    {
        // A new render is built for each membership, so the satisfied flag and the value are
        // computed against that student's own data.
        NotificationRuleStatusRender aRuleStatusRender = NotificationRuleStatusRender.newRender(getRuleDef(), aCourseMembership);
        aRuleStatus.setRuleSatisfied(aRuleStatusRender.getUserStatusType());
        aRuleStatus.setStatusValue(aRuleStatusRender.getItemValueAsString());
    }

    private void updateCourseMembershipRuleStatus(CourseMembershipRuleStatus aRuleStatus)
    {
        try
        {
            CourseMembershipRuleStatusDbPersister.Default.getInstance().persist(aRuleStatus);
        }
        catch (Exception e)
        {
            throw new NotificationSystemException("error.status.update.fail", e);
        }
    }

    private void updateRuleLastRefreshDate(NotificationRule aNotificationRule)
    {
        NotificationRule oNotificationRule = aNotificationRule;
        // The date is set on the passed rule object itself, so the definition's rule shows the new
        // date even if the persist below fails.
        oNotificationRule.setLastRefreshDate(Calendar.getInstance());
        try
        {
            NotificationRuleDbPersister.Default.getInstance().persist(oNotificationRule);
        }
        catch (Exception e)
        {
            throw new NotificationSystemException("Failed to update the last refresh date ", e);
        }
    }

    private List<CourseMembershipRuleStatus> getRuleStatusListByRuleId(Id aRuleId)
    {
        try
        {
            return CourseMembershipRuleStatusDbLoader.Default.getInstance().loadByRuleId(aRuleId);
        }
        catch (Exception e)
        {
            // Keeps the loader's own message as the wrapper's message, unlike the other helpers,
            // which use fixed keys.
            throw new NotificationSystemException(e.getMessage(), e);
        }
    }

    public RuleDef getRuleDef()
    {
        return _ruleDef;
    }

    public void setRuleDef(RuleDef aRuleDef)
    {
        _ruleDef = aRuleDef;
    }

}
