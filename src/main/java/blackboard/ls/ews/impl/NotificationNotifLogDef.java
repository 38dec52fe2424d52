/*
 * Names three property keys of a record that ties a course user to a rule together with the date
 * of the last notification.
 */
package blackboard.ls.ews.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationNotifLogDef extends IdentifiableDef
{
	// User identifier
	static final String COURSE_USERS_PK1 = "courseUsersId"; 

	// Rule identifier
	static final String EWS_RULE_PK1 = "ewsRuleId";

	// Notification date
	static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";
}
