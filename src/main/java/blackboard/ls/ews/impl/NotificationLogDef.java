package blackboard.ls.ews.impl;

import blackboard.data.BbObjectDef;

/**
 * Property names here must match the field names used in NotificationLogDbObjectMap.
 */
public interface NotificationLogDef extends BbObjectDef
{
	// Course identifier
	static final String COURSE_ID = "courseId"; 

	// Rule name
	static final String RULE_NAME = "ruleName";

	// Notification date
	static final String NOTIFICATION_DATE = "notificationDate";
	
	// Notification type
	static final String NOTIFICATION_TYPE = "notificationType";
	
	// Student user name
	static final String STATUS_USER_NAME = "recipientUserName";
	
	// Intended email recipients
	static final String RECIPIENT_EMAIL_LIST = "recipientEmailList";
	
	// Sender user name
	static final String SENDER_USER_NAME = "senderUserName";
	
	// Recipient first name
	static final String RECIPIENT_FIRST_NAME = "recipientFirstName";
	
	// Recipient last name
	static final String RECIPIENT_LAST_NAME = "recipientLastName";
	
    // Type of the rule associated with this notification log entry
    static final String RULE_TYPE = "notificationRuleType";
}
