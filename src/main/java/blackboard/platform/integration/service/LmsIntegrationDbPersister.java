package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.integration.LmsIntegration;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Extends Persister to persist LmsIntegration objects.
 *
 */
public interface LmsIntegrationDbPersister extends Persister
{
  /**
   * Key under which the persister implementation is registered; Default looks it up by this key.
   */
  public static final String TYPE = "LmsIntegrationDbPersister";
  /**
   * Given an LmsIntegration object, uses the provided id to determine which
   * LmsIntegration to persist changes on and persists changes.
   * 
   * @param lmsIntegration The LmsIntegration object to reference.
   * @throws ValidationException
   * @throws PersistenceException
   */
  public void persist(LmsIntegration lmsIntegration) throws ValidationException, PersistenceException;
  
  /**
   * Given an LmsIntegration id, deletes the LmsIntegration represented by it from
   * the Learn database.
   * 
   * @param id An id object that represents an LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Looks up the persister registered under TYPE on each call.
   */
  public final class Default 
  {
    public static LmsIntegrationDbPersister getInstance() throws PersistenceException
    {
      return (LmsIntegrationDbPersister) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getPersister(TYPE);
    }
  }
}
