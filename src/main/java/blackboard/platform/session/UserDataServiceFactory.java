package blackboard.platform.session;

import blackboard.platform.session.impl.UserDataServiceImpl;

/**
 * Factory for getting the {@link UserDataService}.
 */
public class UserDataServiceFactory
{

	/**
	 * Obtains an instance of the UserDataService implementation.
	 * 
	 * @return A new UserDataService instance
	 */
	public static final UserDataService getInstance()
	{
		// Each call builds a new UserDataServiceImpl, so callers share no state through this
		// instance.
		return new UserDataServiceImpl();
	}

}
