/*
 * Declares the loader for links between users and LMS integrations. The links can be found by user
 * id, by sourcedid source and id, by integration id, or by LMS username. Callers get the
 * implementation through Default.getInstance, which looks it up by the TYPE string in the database
 * persistence manager of PersistenceServiceFactory. Methods that declare KeyNotFoundException
 * signal a missing row that way. The list, count and map queries declare only
 * PersistenceException.
 */
package blackboard.platform.integration.service;

import blackboard.data.user.User;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;
import java.util.Map;

public interface UserLmsIntegrationDbLoader extends Loader
{
  /**
   * Registration key for the loader. Default.getInstance passes it to getLoader, so it must match
   * the name the implementation is registered under.
   */
  public static final String TYPE = "UserLmsIntegrationDbLoader";

  public boolean isIntegrated(Id userId) throws KeyNotFoundException, PersistenceException;

  public List<UserLmsIntegration> getAllIntegrationsByUserId(Id userId, boolean allEntriesIncludingASIntegration)
    throws KeyNotFoundException, PersistenceException;

  public List<LmsIntegration> getIntegrationsBySourcedid(String sourcedidSource, String sourcedidId)
      throws PersistenceException;

  public List<UserLmsIntegration> getUserLmsIntegrationsBySourcedid(String sourcedidSource, String sourcedidId)
    throws KeyNotFoundException, PersistenceException;

  public LmsIntegration getHighestPriorityLmsIntegration(Id userId) throws KeyNotFoundException, PersistenceException;

  public String getLmsUsername(Id integrationId, Id userId) throws KeyNotFoundException, PersistenceException;

  public User getUserByLmsUsername(Id integrationId, String lmsUsername)
      throws KeyNotFoundException, PersistenceException;

  public UserLmsIntegration getIntegrationByUserId(Id integrationId, Id userId) throws KeyNotFoundException, PersistenceException;

  public UserLmsIntegration getIntegrationBySourcedid(Id integrationId, String sourcedidSource, String sourcedidId)
      throws KeyNotFoundException, PersistenceException;

  public int getNumberOfIntegratedUsers(Id integrationId) throws PersistenceException;

  public List<UserLmsIntegration> getAllIntegratedUsersByIntegration(Id integrationId) throws PersistenceException;

  public List<Id> getAllUsersOwnedByIntegration(Id integrationId) throws PersistenceException;

  public boolean areUsersOwnedByIntegration(Id integrationId) throws PersistenceException;

  public Map<Id, Integer> getUserIntegrationCount(Id integrationId) throws PersistenceException;

  public List<Id> getDisabledIntegrationUsers(Id integrationId) throws PersistenceException;

  public final class Default 
  {
    /**
     * The cast fails with ClassCastException if the loader registered under TYPE does not
     * implement this interface.
     */
    public static UserLmsIntegrationDbLoader getInstance() throws PersistenceException
    {
      return (UserLmsIntegrationDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getLoader(TYPE);
    }
  }

}
