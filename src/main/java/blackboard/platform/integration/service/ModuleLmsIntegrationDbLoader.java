package blackboard.platform.integration.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.integration.ModuleLmsIntegration;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.util.List;

/**
 * Contains methods that load persisted ModuleLmsIntegration objects.
 *
 */
public interface ModuleLmsIntegrationDbLoader extends Loader
{
  /**
   * Registry key that Default uses to resolve the loader.
   */
  public static final String TYPE = "ModuleLmsIntegrationDbLoader";
  
  /**
   * Given a Module id, returns the corresponding ModuleLmsIntegration object.
   * 
   * @param moduleId The id of a Module object.
   * @return A ModuleLmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public ModuleLmsIntegration getModuleLmsIntegrationByModuleId(Id moduleId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Given a Module id, returns the id of the corresponding LmsIntegration
   * object.
   * 
   * @param moduleId The Id of a Module object.
   * @return The Id of an LmsIntegration object.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Id getLmsIntegrationIdByModuleId(Id moduleId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Given an LmsIntegration id, returns a list of the corresponding ModuleLmsIntegration objects.
   * 
   * @param integrationId The Id of an LmsIntegration object.
   * @return A list of ModuleLmsIntegration objects.
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public List<ModuleLmsIntegration> getModuleLmsIntegrationsByIntegrationId(Id integrationId) throws KeyNotFoundException, PersistenceException;
  
  /**
   * Resolves the loader registered under TYPE on each call; the cast fails if the registration has
   * another type.
   */
  public final class Default 
  {
    public static ModuleLmsIntegrationDbLoader getInstance() throws PersistenceException
    {
      return (ModuleLmsIntegrationDbLoader) PersistenceServiceFactory.getInstance()
          .getDbPersistenceManager().getLoader(TYPE);
    }
  }

}
