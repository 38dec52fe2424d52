package blackboard.platform.security.authentication;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.user.mapping.service.UserMapping;
import blackboard.platform.user.mapping.service.UserMappingManager;
import blackboard.platform.user.mapping.service.UserMappingManagerFactory;

/**
 * A user account of the external authentication source (the remote user value the web server
 * sets), associated with a local user through the user map "ExternalUserAccountMap", whose
 * mapping keys are the remote user values.
 */
public class ExternalUserAccount
{
  private static final String MAP_NAME = "ExternalUserAccountMap";

  private final String _remoteUser;
  private final String _userName;

  public ExternalUserAccount(String remoteUser)
  {
    this(remoteUser, null);
  }

  /**
   * @param userName the local user name to associate the remote user with
   */
  public ExternalUserAccount(String remoteUser, String userName)
  {
    _remoteUser = remoteUser;
    _userName = userName;
  }

  /**
   * @return the local user associated with the remote user, or null if there is none
   */
  public User getAssociatedBbUser() throws PersistenceException
  {
    UserMappingManager mgr = UserMappingManagerFactory.getInstance();
    if (!mgr.mapExists(MAP_NAME))
    {
      return null;
    }
    UserMapping mapping = mgr.getUserMapping(_remoteUser, MAP_NAME);
    if (mapping == null || mapping.getUserId() == null)
    {
      return null;
    }
    return UserDbLoader.Default.getInstance().loadById(mapping.getUserId());
  }

  /**
   * Associates the remote user with the local user named at construction.
   */
  public void associateWithBbUser() throws PersistenceException
  {
    UserMappingManager mgr = UserMappingManagerFactory.getInstance();
    if (!mgr.mapExists(MAP_NAME))
    {
      mgr.registerMap(MAP_NAME, false, null);
    }
    User user = UserDbLoader.Default.getInstance().loadByUserName(_userName);
    mgr.mapUser(user.getId(), _remoteUser, MAP_NAME);
  }
}
