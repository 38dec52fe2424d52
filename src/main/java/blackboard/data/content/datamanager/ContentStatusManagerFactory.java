/*
 * Returns a ContentStatusManager made by passing a new ContentStatusManagerImpl to
 * TransactionInterfaceFactory, with a fresh implementation on each call.
 */
package blackboard.data.content.datamanager;

import blackboard.data.content.datamanager.impl.ContentStatusManagerImpl;
import blackboard.db.TransactionInterfaceFactory;

public class ContentStatusManagerFactory {
    public static ContentStatusManager getInstance() {
        return TransactionInterfaceFactory.getInstance(ContentStatusManager.class, new ContentStatusManagerImpl());
    }
}
