/*
 * Lazily builds one InteractiveActivityManager by wrapping a new InteractiveActivityManagerImpl
 * through TransactionInterfaceFactory, then returns that same cached instance on later calls.
 */
package blackboard.platform.gradebook2;

import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.gradebook2.impl.InteractiveActivityManagerImpl;

public class InteractiveActivityManagerFactory 
{

	private static InteractiveActivityManager _manager;
	
	public static InteractiveActivityManager getInstance()
	{
		if(_manager == null)
		{
			// The object returned by TransactionInterfaceFactory is cached, not the bare
			// implementation.
			_manager = (InteractiveActivityManager) TransactionInterfaceFactory
					.getInstance(InteractiveActivityManager.class
							, new InteractiveActivityManagerImpl());
		}
		
		return _manager;
	}
	
}
