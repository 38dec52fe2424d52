/*
 * Passes a new NotificationManagerImpl to the platform's TransactionInterfaceFactory and casts the
 * result to NotificationManager, creating a fresh implementation on each call.
 */
package blackboard.ls.ews.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.ls.ews.service.impl.NotificationManagerImpl;

public class NotificationManagerFactory {
	public static NotificationManager getInstance() {
		return (NotificationManager)TransactionInterfaceFactory.getInstance(NotificationManager.class,new NotificationManagerImpl());
		
	}

}
