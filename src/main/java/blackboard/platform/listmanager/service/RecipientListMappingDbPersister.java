/*
 * Declares writes for RecipientListMapping records on a caller-supplied connection: saving one
 * record, deleting one by its own id, or deleting by an external-reference id together with a
 * deployment id. The nested Default class returns the persister that the database persistence
 * manager has registered under TYPE.
 */
package blackboard.platform.listmanager.service;

import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface RecipientListMappingDbPersister
{
  public static final String TYPE = "RecipientListMappingDbPersister";

  public void persist(RecipientListMapping recipientListMapping, Connection c) throws ValidationException, PersistenceException;

  public void deleteById(Id id, Connection c) throws PersistenceException;

  public void delete(Id extRefId, Id MLDeploymentId, Connection c) throws PersistenceException;

  public static final class Default
  {
    public static RecipientListMappingDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast assumes the persister registered under TYPE implements this interface.
      return (RecipientListMappingDbPersister) pm.getPersister(TYPE);
    }
  }
}
