/*
 * Lists the two notification types, EMAIL and BBMESSAGE.
 */
package blackboard.ls.ews;

/**
 * Notification type.
 *
 */
public enum NotificationType 
{
	EMAIL,
	BBMESSAGE
}
