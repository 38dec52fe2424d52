/*
 * Builds the object map that binds NotificationRuleDisplay properties to columns of the
 * ews_rule_course_vw view, once at class load, and returns that same map to every caller of
 * getMap. The static block creates a reflection map, then passes it to MappingBuilder with a new
 * instance of this class as the strategy, and buildMapping adds one mapping per property. The
 * display loader's filters on "id", "courseId" and "available" rely on the property names
 * registered here.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationRule.AttemptSelection;
import blackboard.ls.ews.NotificationRule.RuleComparatorType;
import blackboard.ls.ews.NotificationRule.RuleType;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.MappingBuilder;
import blackboard.persist.impl.mapping.MappingStrategy;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

/**
 * Mapping factory builder for the ews_rule_course_vw Object Map.
 */

public class NotificationRuleDisplayMappingFactory implements MappingStrategy<DbObjectMap>
{
	private static final DbObjectMap MAP;
	
	static 
	{
		// The reflection map starts with no property mappings until buildMapping fills it.
		DbObjectMap map = new ReflectionObjectMap(NotificationRuleDisplay.class,
				"ews_rule_course_vw");
		// The returned map is the one kept, so MAP holds whatever MappingBuilder hands back rather
		// than the map created above.
		map = MappingBuilder.buildMapping(map, new NotificationRuleDisplayMappingFactory());
		MAP = map;
	}

	public DbObjectMap buildMapping(DbObjectMap map)
	{
		// The final true marks id as the key, and the view's ews_rule_pk1 column supplies it.
		map.addMapping(new DbIdMapping("id", NotificationRuleDisplay.DATA_TYPE, "ews_rule_pk1", Use.OUTPUT, Use.NONE, true));
		
		/* Persistent notificationRule fields. */
		map.addMapping(new DbStringMapping("ruleName", "rule_name", Use.INPUT, Use.INPUT, false, true));
		// Each enum mapping is given every constant of its enum through values().
		map.addMapping(new DbJavaEnumMapping("ruleType", "rule_type", Use.INPUT, Use.INPUT, RuleType.values()));
		map.addMapping(new DbJavaEnumMapping("ruleComparatorType", "rule_cmp_type", Use.INPUT, Use.INPUT, RuleComparatorType.values()));
		map.addMapping(new DbStringMapping("ruleValue", "rule_value", Use.INPUT, Use.INPUT, false, true));
		// "available" is the property that the onlyAvailable filters compare with Boolean true.
		map.addMapping(new DbBooleanMapping("available", "available_ind", Use.INPUT, Use.INPUT, false));
		map.addMapping(new DbCalendarMapping("lastRefreshDate", "last_refresh_date", Use.INPUT, Use.INPUT, false));
		// "courseId" is the property that the course filters match, single or by set.
		map.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_main_pk1", Use.INPUT, Use.INPUT, false));
		map.addMapping(new DbIntegerMapping("ruleItemId", "rule_item_pk1", Use.INPUT, Use.INPUT, false));
 		
		/* Rule stats. */
		map.addMapping(new DbIntegerMapping("studentCount", "student_count", Use.NONE, Use.NONE, false));
		// Both stats use Use.NONE for each use, unlike the rule fields above, which use Use.INPUT.
		map.addMapping(new DbIntegerMapping("warnedCount", "warned_count", Use.NONE, Use.NONE, false));
		 
		/* Gradebook constrains for rule. */
		map.addMapping(new DbJavaEnumMapping("attemptSelection", "attempt_selection", Use.INPUT, Use.INPUT, AttemptSelection.values()));
		 
		return map;
	}

	public static final DbObjectMap getMap()
	{
		return MAP;
 	}
}
