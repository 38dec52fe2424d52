/*
 * Declares string keys that name the display properties of a notification rule, such as its name,
 * type, comparator, value, availability, refresh date, and student and warned counts.
 */
package blackboard.ls.ews.impl;

public interface NotificationRuleDisplayDef
{
	
	public String ID = "id";
	public String RULE_NAME = "ruleName";
	public String RULE_TYPE = "ruleType";
	public String RULE_CMP_TYPE = "ruleComparatorType";
	public String RULE_VALUE = "ruleValue";

	public String IS_AVAILABLE = "available";
	public String COURSE_ID = "courseId";
	public String LAST_REFRESH_DATE = "lastRefreshDate";
	public String STUDENT_COUNT = "studentCount";
	public String WARNED_COUNT = "warnedCount";
	public String ATTEMPT_SELECTION = "attempSelection";
	public String RULE_ITEM_ID = "ruleItemId";
}
