package blackboard.platform.integration.service;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.Persister;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.persistence.PersistenceServiceFactory;

/**
 * Extends Persister and persists ModuleLmsIntegration objects.
 *
 */
public interface ModuleLmsIntegrationDbPersister extends Persister
{
  /**
   * Registry key that Default uses to resolve the persister.
   */
  public static final String TYPE = "ModuleLmsIntegrationDbPersister";
  /**
   * Persists a provided ModuleLmsIntegration object based on the ModuleId the object
   * represents.
   * 
   * @param m The ModuleLmsIntegration object representing the Module object whose edits
   * are being persisted.
   * @throws ValidationException
   * @throws PersistenceException
   */
  void persist(ModuleLmsIntegration m) throws ValidationException, PersistenceException;
  
  /**
   * Deletes a ModuleLmsIntegration object from the Learn database based on the
   * provided id.
   * 
   * @param id An Id object representing a ModuleLmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Delete the module associations for the given LMS integration.
   * 
   * @param integrationId
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public void deleteByIntegrationId(Id integrationId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Resolves the persister registered under TYPE on each call.
   */
  public final class Default 
  {
    public static ModuleLmsIntegrationDbPersister getInstance() throws PersistenceException
    {
      return (ModuleLmsIntegrationDbPersister) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getPersister(TYPE);
    }
  }
}
