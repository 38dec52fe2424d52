/*
 * Maps notification rule objects to the ews_rule table at class load. Most columns are plain
 * string, enum, boolean, calendar or id mappings. The rule item id column is different: its Id
 * data type depends on the rule type stored in the same row. A nested mapping therefore reads the
 * rule type through the shared RULE_TYPE_MAPPING and rebuilds the item id with the data type that
 * NotificationHelper gives for that type. The rule type mapping has to be assigned before the item
 * mapping is built, and the static block keeps that order.
 */
package blackboard.ls.ews.impl;

import blackboard.data.course.Course;
import blackboard.ls.ews.NotificationHelper;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class NotificationRuleDbObjectMap extends ReflectionObjectMap
{
	/**
	 * Shared mapping built by the static block below; it stays null until the class is
	 * initialized.
	 */
	public static DbObjectMap MAP = null;
	
	// Objects of interest
	public static DbJavaEnumMapping RULE_TYPE_MAPPING = null;
	
	static
	{
		// Construct a mapping for the NotificationRule object
		MAP = new NotificationRuleDbObjectMap(NotificationRule.class, "ews_rule");
		MAP.addMapping(new DbIdMapping("id", NotificationRule.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbStringMapping("name", "name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        // Save the rule type mapping because it is required in the NotificationRuleItemIdMapping
        RULE_TYPE_MAPPING = new DbJavaEnumMapping("ruleType", "rule_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleType.values());
        // The same instance is registered here and later handed to the item id mapping, so both
        // read the rule type from one column definition.
        MAP.addMapping(RULE_TYPE_MAPPING);
        MAP.addMapping(new DbJavaEnumMapping("ruleComparatorType", "rule_cmp_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleComparatorType.values()));
        MAP.addMapping(new DbJavaEnumMapping("attemptSelection", "attempt_selection", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.AttemptSelection.values()));
        MAP.addMapping(new DbStringMapping("ruleValue", "rule_value", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbBooleanMapping("available", "available_ind", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("lastRefreshDate", "last_refresh_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // The course link is a typed Course id, unlike the log table, which keeps course ids as
        // text.
        MAP.addMapping(new DbIdMapping("courseId", Course.DATA_TYPE, "course_main_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // Must come after RULE_TYPE_MAPPING is assigned; added earlier, it would receive null and
        // fail when the rule type is read.
        MAP.addMapping(new NotificationRuleItemIdMapping(RULE_TYPE_MAPPING));
	}
	
	
	// Rule item identifier mapping for assignment/test/survey rules
	private static class NotificationRuleItemIdMapping extends DbIdMapping
	{
		/**
		 * Mapping used to read the rule type of the current row while the item id is being
		 * converted.
		 */
		private DbJavaEnumMapping _ruleTypeMapping = null;
		
		/**
		 * @param ruleTypeMapping mapping used to read the rule type that decides the item data type
		 */
		public NotificationRuleItemIdMapping(DbJavaEnumMapping ruleTypeMapping)
		{
			// NULL_DATA_TYPE is a placeholder here, because the real data type is only known once
			// the row's rule type has been read.
			super("ruleItemId", DataType.NULL_DATA_TYPE, "rule_item_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
			_ruleTypeMapping = ruleTypeMapping;
		}

		/*
		 * Convert the ID based on as assignment or survey rule
		 * @see blackboard.persist.impl.mapping.DbIdMapping#unmarshall(blackboard.persist.Container, java.sql.ResultSet, java.lang.String)
		 */
		@Override
		public Object unmarshall(Container container, ResultSet rst, String strTableAlias) throws SQLException, PersistenceException
		{
			// Generate and return container-specific identifier
			Id id     = (Id)super.unmarshall(container, rst, strTableAlias);
			// An empty item column yields UNSET_ID instead of null, and the rule type is not read
			// at all in that case.
			if (null == id)
				return Id.UNSET_ID;
			// The rule type is read from the same result set and table alias, so it always belongs
			// to the row whose item id is being converted.
			NotificationRule.RuleType ruleType = 
				(NotificationRule.RuleType) _ruleTypeMapping.unmarshall(container, rst, strTableAlias);
			// The id is regenerated from its external string under the data type for that rule
			// type, so the value stays the same and only the type changes.
			return container.generateId(NotificationHelper.getRuleItemDataType(ruleType),
				id.toExternalString());
		}
		
		/*
		 * Unmarshall from a callable statement
		 * Rule item identifier mapping for assignment/test/survey rules
		 * @see blackboard.persist.impl.mapping.DbIdMapping#unmarshall(blackboard.persist.Container, java.sql.CallableStatement, int)
		 */
		@Override
		public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
			throws SQLException, PersistenceException
		{
			// Follows the result-set version step by step, but reads both values from a callable
			// statement starting at nStartPos.
			Id id     = (Id)super.unmarshall(container, stmt, nStartPos);
			if (null == id)
				return Id.UNSET_ID;
			NotificationRule.RuleType ruleType = (NotificationRule.RuleType)
				_ruleTypeMapping.unmarshall(container, stmt, nStartPos);
			return container.generateId(NotificationHelper.getRuleItemDataType(ruleType), id.toExternalString());
		}
		
	}

	/**
	 * Used by the static block to create the shared MAP for ews_rule.
	 */
	public NotificationRuleDbObjectMap(Class<?> objectClass, String table)
	{
		super(objectClass, table);
	}

	public NotificationRuleDbObjectMap(Class<?> objectClass, String table, String alias)
	{
		super(objectClass, table, alias);
	}

}
