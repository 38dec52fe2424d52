/*
 * Lazily builds one StaffInfoManager from TransactionInterfaceFactory with a new
 * StaffInfoManagerImpl and keeps it in a static field; the synchronized getInstance stops
 * concurrent first calls from creating a second.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.StaffInfoManagerImpl;

public class StaffInfoManagerFactory
{
    /**
     * Returns staff information manager instance
     * 
     * @return StaffInfoManager
     */
    public static synchronized StaffInfoManager getInstance()
    {
        if ( _manager == null )
            _manager = TransactionInterfaceFactory.getInstance(StaffInfoManager.class, new StaffInfoManagerImpl());
        return _manager;
    }

    /** _manager staff information manager */
    private static StaffInfoManager _manager = null; 
}
