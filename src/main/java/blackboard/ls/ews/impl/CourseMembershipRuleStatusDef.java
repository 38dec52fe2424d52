/*
 * Names the property keys of a course-membership rule status; each string is the property name
 * that CourseMembershipRuleStatusDbObjectMap binds to a column.
 */
package blackboard.ls.ews.impl;

import blackboard.data.BbObjectDef;

public interface CourseMembershipRuleStatusDef extends BbObjectDef
{
	// User identifier
	static final String COURSE_MEMBERSHIP_ID = "courseMembershipId"; 

	// Rule identifier
	static final String RULE_ID = "ruleId";

	// Notification date
	static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";
	
	// Status
	static final String IS_RULE_SATISFIED = "ruleSatisfied";
	
	// Status value
	static final String RULE_STATUS_VALUE = "statusValue";

}
