/*
 * Plain holder for one roster member's names, login id, email, role, email-visibility flag and
 * primary key, set and read through accessors with no checks.
 */
package blackboard.platform.roster.dao;

/**
 * One row of a course roster, as RosterDAO reads it.
 */
public class RosterUser
  {
	private String _userLastName;
	private String _userFirstName;
	private String _userId;
	private String _userEmail;
	private String _userRole;
	/**
	 * False until set.
	 */
	private boolean _showEmail;
	/**
	 * Kept as text, not as an Id.
	 */
	private String _userPk1;

	public String getUserLastName()
	{
		return _userLastName;
	}

	public void setUserLastName(String userLastName)
	{
		_userLastName = userLastName;
	}

	public String getUserFirstName()
	{
		return _userFirstName;
	}

	public void setUserFirstName(String userFirstName)
	{
		_userFirstName = userFirstName;
	}

	public String getUserId()
	{
		return _userId;
	}

	public void setUserId(String userId)
	{
		_userId = userId;
	}

	public String getUserEmail()
	{
		return _userEmail;
	}

	public void setUserEmail(String userEmail)
	{
		_userEmail = userEmail;
	}

	public String getUserRole()
	{
		return _userRole;
	}

	public void setUserRole(String userRole)
	{
		_userRole = userRole;
	}

	/**
	 * Uses a get prefix, not is, for this boolean.
	 */
	public boolean getShowEmail()
	{
		return _showEmail;
	}

	public void setShowEmail(boolean showEmail)
	{
		_showEmail = showEmail;
	}

	public String getUserPk1()
	{
		return _userPk1;
	}

	public void setUserPk1(String userPk1)
	{
		_userPk1 = userPk1;
	}
}
