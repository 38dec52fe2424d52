/*
 * Declares string keys naming the properties shown for a course member's status against a rule:
 * the member's course, membership, user and names, the rule's identity and settings, and the
 * status record's id, indicator, value and last-notified date.
 */
package blackboard.ls.ews.impl;

public interface RuleStatusDisplayDef
{
	
	public static final String COURSE_ID = "courseId";
	public static final String COURSE_MEMBERSHIP_ID = "courseMembershipId";
	public static final String USER_NAME = "userName";
	public static final String LAST_NAME = "lastName";
	public static final String FIRST_NAME = "firstName";
	public static final String RULE_ID = "ruleId";
	public static final String RULE_NAME = "ruleName";
	public static final String IS_AVAILABLE = "available";
	public static final String STATUS_ID = "ruleStatusId";
	public static final String RULE_STATUS_IND = "ruleStatusInd";
	public static final String RULE_STATUS_VALUE = "ruleStatusValue";
	public static final String LAST_NOTIFIED_DATE = "lastNotifiedDate";
	/**
	 * RULE_STATUS_VALUE and RULE_VALUE are distinct keys, so the status value and the rule's own
	 * value are stored separately.
	 */
	public static final String RULE_VALUE = "ruleValue";
	public static final String RULE_TYPE = "ruleType";
	public static final String RULE_CMP_TYPE = "ruleComparatorType";
	public static final String ATTEMPT_SELECTION = "attemptSelection";
	public static final String RULE_ITEM_ID = "ruleItemId";

}
