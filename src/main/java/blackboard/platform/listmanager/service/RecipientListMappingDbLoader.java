/*
 * Declares reads that fetch, for one deployment id and over a caller-supplied connection, either
 * the recipient lists themselves, all of their mapping records, or only the mappings that are not
 * affiliation mappings. The nested Default class resolves the implementation from the persistence
 * manager's loader registry.
 */
package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;
import java.util.List;

public interface RecipientListMappingDbLoader
{
  public static final String TYPE = "RecipientListMappingDbLoader";

  public List<RecipientList> loadRecipientListsByDeploymentId(Id deploymentId, Connection c) throws KeyNotFoundException, PersistenceException;

  public List<RecipientListMapping> loadMappingsByDeploymentId(Id deploymentId, Connection c) throws KeyNotFoundException, PersistenceException;

  public List<RecipientListMapping> loadNonAffiliationMappingsByDeploymentId(Id associationId, Connection c) throws KeyNotFoundException, PersistenceException;

  public static final class Default
  {
    public static RecipientListMappingDbLoader getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // Uses getLoader rather than getPersister, so the implementation must be registered as a
      // loader under TYPE.
      return (RecipientListMappingDbLoader) pm.getLoader(TYPE);
    }
  }
}
