package blackboard.ls.ews.service;

import blackboard.db.Transaction;
import blackboard.ls.ews.CourseMembershipRuleStatus;
import blackboard.ls.ews.NotificationLog;
import blackboard.ls.ews.NotificationLogger;
import blackboard.ls.ews.NotificationMessenger;
import blackboard.ls.ews.NotificationRule;
import blackboard.ls.ews.NotificationRuleDisplay;
import blackboard.ls.ews.RuleStatusDisplay;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.email.BbMail;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Service entry point for rules, their status records, sending and logging. Overloads with a
 * Connection take one supplied by the caller.
 */
public interface NotificationManager {
	
    /**
     * Entitlement keys: one for each action on rules, plus one for sending notifications.
     */
    public static final String CREATE_ENTITLEMENT = "course.ews.CREATE";
    public static final String MODIFY_ENTITLEMENT = "course.ews.MODIFY";
    public static final String VIEW_ENTITLEMENT = "course.ews.VIEW";
    public static final String DELETE_ENTITLEMENT = "course.ews.DELETE";
    public static final String NOTIFY_ENTITLEMENT = "course.ews.notify.EXECUTE";
	
	/*
	 * Refreshes the status records for the given rule.
	 */
    @Transaction
	void refreshSingleRule(Id ruleId);
	
	/*
	 * Refreshes the status records for the given rules of a course.
	 */
	@Transaction
	void refreshSelectedRules(Id courseId, List<Id> ruleIds);
	
	/*
	 * Refreshes the status records for all rules.
	 */
	@Transaction
	void refreshAllRules();
		
	/*
	 * Sends a notification by email using the specified NotificationMessenger.
	 */
	void sendNotificationByEmail(NotificationMessenger nm);
	
	
	/*
	 * Sends a notification by Bb message using the specified NotificationMessenger.
	 */
	void sendNotificationByBbMessage(NotificationMessenger nm);
		
	/*
	* Returns the list of NotificationRuleDisplay objects for a given course (optional: includeDisabled flag).
	*/
	List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean includeDisabled, Connection connection);
	
	/*
	* Returns the list of NotificationRuleDisplay objects for a given course.
	*/
	List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId);
	
	/*
	* Returns the list of NotificationRuleDisplay objects for a given course (optional: includeDisabled flag).
	*/
	List<NotificationRuleDisplay> loadRulesByCourseId(Id courseId, boolean includeDisabled);


	/*
	 * Retrieves a list of RuleStatusDisplay objects for a given NotificationRule.
	 */
	List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId);
	/**
	 * Same as the overload above, on the given connection.
	 */
	List<RuleStatusDisplay> loadStatusByRuleId(Id ruleId, Connection connection);
		
	/*
	 * Retrieves a list of RuleStatusDisplay objects for a given Membership.
	 */
	List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id membershipId);
	/**
	 * Same as the overload above, on the given connection.
	 */
	List<RuleStatusDisplay> loadStatusByCourseMembershipId(Id membershipId, Connection connection);
	
	/*
	 * Returns the gradebook items.
	 */
	Map<Integer, String> getGradebookItems(NotificationRule rule);
	/**
	 * This no-argument overload returns a map keyed by Id. The rule overload returns Integer keys.
	 */
	Map<Id, String> getGradebookItems();

	/*
	 * Returns the count of warned people in the course.
	 */
	Map<Id, Integer> getWarnedCountMapByCourseId(Id courseId);

	/*
	 * Returns the rule status records for the given rule.
	 */
	Map<Id, CourseMembershipRuleStatus> getStatusMapByRuleId(Id ruleId);

	/*
	 * Uses the passed in NotificationLogger to save it to the db  
	 */
	void logNotifications(NotificationLogger logger);

	/*
	 * Gets a logger for the mail sent based on some information
	 */
	NotificationLogger getNotificationLogger(final BbMail mail, final NotificationRule rule);

	/*
	 * Loads the notification log entries for the given course.
	 */
	List<NotificationLog> loadLogEntriesByCourseId(Id courseId) throws KeyNotFoundException, PersistenceException;
	/**
	 * Same as the overload above, on the given connection. It declares the same checked
	 * exceptions.
	 */
	List<NotificationLog> loadLogEntriesByCourseId(Id courseId, Connection connection) throws KeyNotFoundException, PersistenceException;

	/*
	 * Returns the service that is being used to send messages
	 */	
	NotificationMessageServiceProvider getMessageService();

	/*
	* Returns the list of NotificationRuleDisplay objects for a given course list.
	*/
	List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIds, boolean includeDisabled);
	/**
	 * Same as the overload above, on the given connection.
	 */
	List<NotificationRuleDisplay> getNotificationRuleDisplayByCourseIds(Set<Id> courseIds, boolean includeDisabled, Connection Connection);
	
	/**
	 * Loads the display for one rule. includeDisabled has the same meaning as in
	 * loadRulesByCourseId.
	 */
	NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean includeDisabled);
	/**
	 * Same as the overload above, on the given connection.
	 */
	NotificationRuleDisplay getNotificationRuleDisplayByRuleId(Id ruleId, boolean includeDisabled, Connection connection);

}
