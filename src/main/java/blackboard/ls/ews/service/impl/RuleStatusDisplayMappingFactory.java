/*
 * Describes how RuleStatusDisplay objects are read from rows of ews_status_course_vw. The static
 * MAP is built once, when the class is initialized, by giving MappingBuilder a reflection map of
 * RuleStatusDisplay and a new instance of this class as its strategy. buildMapping then adds one
 * mapping for each column and returns the map. getMap hands out that single shared map, so callers
 * never need a factory instance. Every mapping passes Use.INPUT for both of its use arguments.
 */
package blackboard.ls.ews.service.impl;

import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.RuleStatusDisplay;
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

public class RuleStatusDisplayMappingFactory implements MappingStrategy<DbObjectMap>
{

	private static final DbObjectMap MAP = MappingBuilder.buildMapping(new ReflectionObjectMap(RuleStatusDisplay.class, "ews_status_course_vw"), new RuleStatusDisplayMappingFactory());

	@Override
	public DbObjectMap buildMapping(DbObjectMap dbMap) {
		// The four key columns become typed Ids, each tagged with the DataType of the entity it
		// refers to, not plain numbers; ruleItemId below is the exception.
		dbMap.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_main_pk1", Use.INPUT, Use.INPUT, false));
		dbMap.addMapping(new DbIdMapping("courseMembershipId", CourseMembership.DATA_TYPE, "course_users_pk1", Use.INPUT, Use.INPUT, false));
		dbMap.addMapping(new DbIdMapping("ruleId", NotificationRule.DATA_TYPE, "ews_rule_pk1", Use.INPUT, Use.INPUT, false));
		dbMap.addMapping(new DbIdMapping("ruleStatusId", CourseMembershipRuleStatus.DATA_TYPE, "ews_status_pk1", Use.INPUT, Use.INPUT, false));
		
		// These string mappings pass an extra trailing true, which the two status strings below
		// omit.
		dbMap.addMapping(new DbStringMapping("userName", "user_id", Use.INPUT, Use.INPUT, false, true));
		dbMap.addMapping(new DbStringMapping("lastName", "lastname", Use.INPUT, Use.INPUT, false, true));
		dbMap.addMapping(new DbStringMapping("firstName", "firstname", Use.INPUT, Use.INPUT, false, true));
		dbMap.addMapping(new DbStringMapping("ruleName", "rule_name", Use.INPUT, Use.INPUT, false, true));
		
		dbMap.addMapping(new DbStringMapping("ruleStatusValue", "rule_status_value", Use.INPUT, Use.INPUT, false));
		dbMap.addMapping(new DbStringMapping("ruleStatusInd", "rule_status_ind", Use.INPUT, Use.INPUT, false));
		dbMap.addMapping(new DbCalendarMapping("lastNotifiedDate", "last_notified_date", Use.INPUT, Use.INPUT, false));
		dbMap.addMapping(new DbBooleanMapping("available", "available_ind", Use.INPUT, Use.INPUT, false));
		
		// Enum columns are mapped with the full values() array of the matching NotificationRule
		// enum, so the available constants come straight from that enum.
		dbMap.addMapping(new DbJavaEnumMapping("ruleType", "rule_type", Use.INPUT, Use.INPUT, NotificationRule.RuleType.values()));
		dbMap.addMapping(new DbJavaEnumMapping("ruleComparatorType", "rule_cmp_type", Use.INPUT, Use.INPUT, NotificationRule.RuleComparatorType.values()));
		dbMap.addMapping(new DbStringMapping("ruleValue", "rule_value", Use.INPUT, Use.INPUT, false, true));
		dbMap.addMapping(new DbJavaEnumMapping("attemptSelection", "attempt_selection", Use.INPUT, Use.INPUT, NotificationRule.AttemptSelection.values()));
		
		dbMap.addMapping(new DbIntegerMapping("ruleItemId", "rule_item_pk1", Use.INPUT, Use.INPUT, false));
		
		// The same map instance that came in is returned, now holding all the added mappings.
		return dbMap;	
	}
	
	public static final DbObjectMap getMap()
	{
		return MAP;
	}

}
