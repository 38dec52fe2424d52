/*
 * Returns a TabGroupViewClassManager by passing the interface and a freshly built
 * TabGroupViewClassManagerImpl to TransactionInterfaceFactory on every call. Nothing is cached
 * here.
 */
package blackboard.portal.view.service;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.portal.view.service.impl.TabGroupViewClassManagerImpl;

public class TabGroupViewClassManagerFactory
{
	public static TabGroupViewClassManager getInstance()
	{
		return TransactionInterfaceFactory.getInstance(TabGroupViewClassManager.class, new TabGroupViewClassManagerImpl());
	}
}
