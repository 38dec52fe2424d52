/*
 * Implements the notification message service as a no-op: send does nothing and both recipient
 * reports return null, so callers must handle null.
 */
package blackboard.ls.ews.service;

import blackboard.ls.ews.NotificationMessenger;

public class BbMessageService extends NotificationMessageService{
	
	/**
	 * Each call builds a new instance by reflection.
	 */
	public static NotificationMessageService getInstance() {
		return NotificationMessageService.getInstance(BbMessageService.class);
	}

	@Override
	public void send(NotificationMessenger nm) {
		// no-op: Bb messages are not sent
		
	}

	@Override
	public String getSuccessfulRecipients(NotificationMessenger nm) {
		
		return null;
	}

	@Override
	public String getFailedRecipients(NotificationMessenger nm) {
		return null;
	}

}
