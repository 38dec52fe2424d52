/*
 * Lazily builds and caches one AssignmentManager from TransactionInterfaceFactory with a new
 * AssignmentManagerImpl; synchronization keeps concurrent first calls from creating two.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.AssignmentManagerImpl;

public class AssignmentManagerFactory
{
    public static synchronized AssignmentManager getInstance()
    {
        if ( _manager == null )
            _manager = TransactionInterfaceFactory.getInstance(
                    AssignmentManager.class, new AssignmentManagerImpl());
        return _manager;
    }

    private static AssignmentManager _manager = null;
}
