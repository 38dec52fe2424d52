/*
 * Mutable holder that gathers one user's conversion data in one place: the user id, current
 * integration id, LMS user name and sourcedid values come from the constructor, while the loaded
 * User, password, hidden integration id and earlier data source id are filled in later through
 * setters. No field is checked, so each getter returns exactly what was last stored, or null if
 * nothing was.
 */
package blackboard.platform.integration.service.impl;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.platform.integration.exchange.UserPasswordXO;

/**
 * 
 * This class is a value object for conversion of LMS user to
 *         AS user and store other values retrieved from other tables to make
 *         conversion simpler.
 */
public class MigrationUserVO
{
	private Id userId;
	/**
	 * Integration the user is mapped to before conversion; the converter groups users by this id,
	 * while hiddenLmsIntegrationId is the one saved for the converted user.
	 */
	private Id currLmsIntegrationsId;
	private Id hiddenLmsIntegrationId;
  /**
   * Data source the user had before conversion; the converter records it before changing the data
   * source and puts it back on the User when undoing a conversion.
   */
  private Id oldDataSourceId;
	private UserPasswordXO password;
	private String lmsUserName;
	private String sourcedIdSource;
	private String sourcedIdId;
	private User thisUser;
	
	/**
	 * Leaves hiddenLmsIntegrationId, oldDataSourceId, password and thisUser null until their
	 * setters are called.
	 */
	public MigrationUserVO(Id userId, Id currlmsIntegrationsId, String lmsUserName, 
			String sourcedIdSource, String sourcedIdId)
	{
		this.userId = userId;
		this.currLmsIntegrationsId = currlmsIntegrationsId;
		this.lmsUserName = lmsUserName;
		this.sourcedIdSource = sourcedIdSource;
		this.sourcedIdId = sourcedIdId;
	}
	
	/**
	 * Every field stays null with this constructor.
	 */
	public MigrationUserVO()
  {    
  }

  public Id getHiddenLmsIntegrationId()
  {
    return hiddenLmsIntegrationId;
  }

  public void setHiddenLmsIntegrationId(Id hiddenLmsIntegrationId)
  {
    this.hiddenLmsIntegrationId = hiddenLmsIntegrationId;
  }

  public String getLmsUserName()
  {
    return lmsUserName;
  }

  public void setLmsUserName(String lmsUserName)
  {
    this.lmsUserName = lmsUserName;
  }

  public UserPasswordXO getPassword()
  {
    return password;
  }

  public void setPassword(UserPasswordXO password)
  {
    this.password = password;
  }

  public String getSourcedIdId()
  {
    return sourcedIdId;
  }

  public void setSourcedIdId(String sourcedIdId)
  {
    this.sourcedIdId = sourcedIdId;
  }

  public String getSourcedIdSource()
  {
    return sourcedIdSource;
  }

  /**
   * Sets the value returned by getSourcedIdSource.
   */
  public void setSourceIdSource(String sourcedIdSource)
  {
    this.sourcedIdSource = sourcedIdSource;
  }

  public Id getUserId()
  {
    return userId;
  }

  public void setUserId(Id userId)
  {
    this.userId = userId;
  }

  public Id getCurrLmsIntegrationsId()
  {
    return currLmsIntegrationsId;
  }

  public void setCurrLmsIntegrationsId(Id currLmsIntegrationsId)
  {
    this.currLmsIntegrationsId = currLmsIntegrationsId;
  }

  public Id getOldDataSourceId()
  {
    return oldDataSourceId;
  }

  public void setOldDataSourceId(Id oldDataSourceId)
  {
    this.oldDataSourceId = oldDataSourceId;
  }

  public User getThisUser()
  {
    return thisUser;
  }

  public void setThisUser(User thisUser)
  {
    this.thisUser = thisUser;
  }	

	
}
