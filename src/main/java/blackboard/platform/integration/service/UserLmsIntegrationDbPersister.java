/*
 * Declares the writer for user-to-integration links. persist saves one link and may reject it with
 * ValidationException, and deleteById removes one link by id. Default.getInstance fetches the
 * implementation registered under TYPE from the database persistence manager and casts it to this
 * interface.
 */
package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.integration.UserLmsIntegration;
import blackboard.platform.persistence.PersistenceServiceFactory;

public interface UserLmsIntegrationDbPersister extends Persister
{
  public static final String TYPE = "UserLmsIntegrationDbPersister";

  public void persist(UserLmsIntegration integration) throws ValidationException, PersistenceException;

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;

  public final class Default 
  {
    public static UserLmsIntegrationDbPersister getInstance() throws PersistenceException
    {
      return (UserLmsIntegrationDbPersister) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getPersister(TYPE);
    }
  }
}
