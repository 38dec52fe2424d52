/*
 * Base for notification message senders: subclasses implement send and report failed and
 * successful recipients as strings, and getInstance creates a chosen subclass by reflection.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationMessenger;
import blackboard.ls.ews.NotificationSystemException;

public abstract class NotificationMessageService {
	
	public static final String NAME_SEPARATOR_RECEIPT_EMAIL = ", ";
	public static final String NEW_LINE = "\n";
	
	/**
	 * The class needs an accessible no-argument constructor, and an abstract class causes
	 * InstantiationException; either failure is rethrown as an unchecked
	 * NotificationSystemException that keeps the cause.
	 */
	public static NotificationMessageService getInstance(Class<? extends NotificationMessageService> aClass) {
		try {
			return (NotificationMessageService)aClass.newInstance();
		} catch (InstantiationException ie) {
			throw new NotificationSystemException(ie.getMessage(),ie);
		} catch (IllegalAccessException iae) {
			throw new NotificationSystemException(iae.getMessage(),iae);
		}
	}
	
	public abstract void send(final NotificationMessenger nm);
	
	public abstract String getFailedRecipients(final NotificationMessenger nm);

	public abstract String getSuccessfulRecipients(final NotificationMessenger nm);

}
