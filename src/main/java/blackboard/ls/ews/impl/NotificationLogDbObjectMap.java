/*
 * Builds, at class load, the reflection-based mapping between notification log objects and the
 * ews_log table. Course id, rule name, and the sender and recipient names are mapped as plain
 * strings, not ids. A log row therefore keeps those values as text rather than linking to the
 * course, rule or user rows. The notification type and the rule type are stored as enum values,
 * and the date is stored as a calendar.
 */
package blackboard.ls.ews.impl;

import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.NotificationRule;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbJavaEnumMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;

public class NotificationLogDbObjectMap extends ReflectionObjectMap
{
	public static DbObjectMap MAP = null;
	
	static
	{
		// Construct a mapping for the NotificationLog object
		MAP = new NotificationLogDbObjectMap(NotificationLog.class, "ews_log");
		// pk1 is the only column given OUTPUT and NONE instead of INPUT for both uses, and the
		// only one marked true in that position.
		MAP.addMapping(new DbIdMapping("id", NotificationLog.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        // The course is held as a string column, not through DbIdMapping, so the log keeps a text
        // value in place of a course reference.
        MAP.addMapping(new DbStringMapping("courseId", "course_id", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("ruleName", "rule_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("recipientUserName", "status_user_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("senderUserName", "sender_user_name", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("recipientFirstName", "status_user_first", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("recipientLastName", "status_user_last", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        // The email list mapping omits the extra trailing true that the five name and id string
        // columns above pass.
        MAP.addMapping(new DbStringMapping("recipientEmailList", "recipient_email_list", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("notificationDate", "notification_date", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));        
        MAP.addMapping(new DbJavaEnumMapping("notificationType", "notification_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationLog.NotificationType.values()));
        // The rule type is copied into the log row, so the row records which kind of rule fired
        // without joining to ews_rule.
        MAP.addMapping(new DbJavaEnumMapping("notificationRuleType", "rule_type", DbMapping.Use.INPUT, DbMapping.Use.INPUT, NotificationRule.RuleType.values()));
	}
	
	/**
	 * Used by the static block to create the shared MAP for ews_log.
	 */
	public NotificationLogDbObjectMap(Class<?> objectClass, String table)
	{
		super(objectClass, table);
	}

	public NotificationLogDbObjectMap(Class<?> objectClass, String table, String alias)
	{
		super(objectClass, table, alias);
	}
}
