/*
 * Returns a NotificationStoreManager from TransactionInterfaceFactory, passing a new
 * NotificationStoreManagerImpl each call; the interface it returns declares no methods.
 */
package blackboard.platform.nautilus.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.NotificationStoreManagerImpl;

public class NotificationStoreManagerFactory
{
    public static NotificationStoreManager getInstance()
    {
        return (NotificationStoreManager) TransactionInterfaceFactory.getInstance(NotificationStoreManager.class, new NotificationStoreManagerImpl());
    }
}
