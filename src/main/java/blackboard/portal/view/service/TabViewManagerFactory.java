/*
 * Hands out one shared TabViewClassManager, created lazily on the first call and cached in a
 * static field.
 */
package blackboard.portal.view.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.portal.view.service.impl.TabViewClassManagerImpl;

public class TabViewManagerFactory
{
    private static TabViewClassManager _manager;

    /**
     * Synchronized so that concurrent first calls cannot each build and store their own manager.
     */
    public static synchronized TabViewClassManager getInstance()
    {
        if (_manager == null)
        {
            _manager = TransactionInterfaceFactory.getInstance(TabViewClassManager.class, new TabViewClassManagerImpl());
        }

        return _manager;
    }
}
