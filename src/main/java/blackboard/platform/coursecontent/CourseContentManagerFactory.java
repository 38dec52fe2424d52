/*
 * Lazily builds one CourseContentManager from TransactionInterfaceFactory with a new
 * CourseContentManagerImpl and caches it in a static field.
 */
package blackboard.platform.coursecontent;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.coursecontent.impl.CourseContentManagerImpl;

public class CourseContentManagerFactory
{
    /**
     * Returns course content manager instance
     * 
     * @return CourseContentManager
     */
    public static synchronized CourseContentManager getInstance()
    {
        // The check runs under the class lock, so concurrent first calls create a single instance.
        if ( _manager == null )
            _manager = TransactionInterfaceFactory.getInstance(
                    CourseContentManager.class, new CourseContentManagerImpl());
        
        return _manager;
    }

    /** _manager course content manager */
    private static CourseContentManager _manager = null;

}
