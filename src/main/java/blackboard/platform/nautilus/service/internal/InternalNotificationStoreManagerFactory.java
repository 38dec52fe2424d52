/*
 * Builds the internal notification store manager by handing a new NotificationStoreManagerImpl to
 * TransactionInterfaceFactory under the InternalNotificationStoreManager interface.
 */
package blackboard.platform.nautilus.service.internal;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.nautilus.service.impl.NotificationStoreManagerImpl;

public class InternalNotificationStoreManagerFactory
{
  public static InternalNotificationStoreManager getInstance()
  {
    // Each call wraps a freshly constructed implementation.
    return TransactionInterfaceFactory.getInstance(
        InternalNotificationStoreManager.class,
        new NotificationStoreManagerImpl());
  }
}
