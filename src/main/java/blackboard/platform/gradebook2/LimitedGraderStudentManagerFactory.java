/*
 * Lazily creates one LimitedGraderStudentManagerImpl on the first call and returns that same
 * instance afterwards, with no transaction wrapping.
 */
package blackboard.platform.gradebook2;

import blackboard.platform.gradebook2.impl.LimitedGraderStudentManagerImpl;

public class LimitedGraderStudentManagerFactory 
{
	private static LimitedGraderStudentManager INSTANCE;
	
	public static LimitedGraderStudentManager getInstance()
	{
		if(INSTANCE == null)
		{
			INSTANCE = new LimitedGraderStudentManagerImpl();
		}
		return INSTANCE;
	}
	
}
