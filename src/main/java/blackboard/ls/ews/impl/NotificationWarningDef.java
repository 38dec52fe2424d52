/*
 * Declares property-name keys for a notification warning record, adding course user, rule, status
 * value and last-notified keys to the identifiable definitions.
 */
package blackboard.ls.ews.impl;

import blackboard.data.IdentifiableDef;

public interface NotificationWarningDef extends IdentifiableDef
{

	public static final String COURSE_USERS_PK1 = "courseUsersId";
	public static final String EWS_RULE_PK1 = "ewsRuleId";
	public static final String RULE_STATUS_VALUE = "ruleValue";
	public static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";

}
