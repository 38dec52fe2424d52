package blackboard.ls.ews.impl;

import blackboard.data.BbObjectDef;

/**
 * Property names here must match the field names used in NotificationRuleDbObjectMap.
 */
public interface NotificationRuleDef extends BbObjectDef
{
	// Rule name
	static final String NAME = "name";

	// Rule type and item type
	static final String RULE_TYPE = "ruleType";

	// Rule value
	static final String RULE_VALUE = "ruleValue";

	// Comparator attribute
	static final String RULE_CMP_TYPE = "ruleComparatorType";
	
	// Attempt selection attribute
	static final String ATTEMPT_SELECTION = "attemptSelection";

	// Rule item object identifier
	static final String RULE_ITEM_ID = "ruleItemId";

	// Is rule available
	static final String IS_AVAILABLE = "available";
	
	// Course identifier
	static final String COURSE_ID = "courseId"; 

	// Date when the rule status values were last refreshed
    static final String LAST_REFRESH_DATE = "lastRefreshDate";
}
