/*
 * Lazily builds and caches one AssignmentAttemptManager from TransactionInterfaceFactory, given
 * the interface and a new AssignmentAttemptManagerImpl.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.AssignmentAttemptManagerImpl;

public class AssignmentAttemptManagerFactory
{
    /**
     * Returns assignment attempt manager instance
     * 
     * @return AssignmentAttemptManager
     */
    public static synchronized AssignmentAttemptManager getInstance()
    {
        // Because the method is synchronized, concurrent first calls build only one instance, and
        // later calls return the cached one.
        if ( _manager == null )
            _manager = TransactionInterfaceFactory.getInstance(
                    AssignmentAttemptManager.class, new AssignmentAttemptManagerImpl());
        return _manager;
    }

    private static AssignmentAttemptManager _manager = null;
}
