/*
 * Builds, once at class load, the reflection-based mapping between course-membership rule status
 * objects and the ews_status table. The static block pairs each object property with its column.
 * Enums and calendars are converted by their typed mappings, and the membership and rule links are
 * stored as typed ids.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.CourseMembership;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class CourseMembershipRuleStatusDbObjectMap extends ReflectionObjectMap
{
	public static DbObjectMap MAP = null;
		
	static
	{
		// Construct a mapping for the CourseMembershipRuleStatus object
		MAP = new CourseMembershipRuleStatusDbObjectMap(CourseMembershipRuleStatus.class, "ews_status");
		// Unlike every other column, the primary key pk1 uses OUTPUT and NONE rather than INPUT
		// for both uses, and it is the only mapping passed true as its last argument.
		MAP.addMapping(new DbIdMapping("id", CourseMembershipRuleStatus.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // The satisfied flag is stored through the RuleSatisfied enum values, so the column holds
        // one of those constants, not a boolean.
        MAP.addMapping(new DbJavaEnumMapping("ruleSatisfied", "rule_status_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, CourseMembershipRuleStatus.RuleSatisfied.values()));
        MAP.addMapping(new DbCalendarMapping("lastNotifiedDate", "last_notified_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("courseMembershipId", CourseMembership.DATA_TYPE, "course_users_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("ruleId", NotificationRule.DATA_TYPE, "ews_rule_pk1",DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("statusValue", "rule_status_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
	}
	
	/**
	 * Used by the static block to create the shared MAP for the ews_status table.
	 */
	public CourseMembershipRuleStatusDbObjectMap(Class<?> objectClass, String table)
	{
		super(objectClass, table);
	}

	public CourseMembershipRuleStatusDbObjectMap(Class<?> objectClass, String table, String alias)
	{
		super(objectClass, table, alias);
	}
}
