/*
 * Persister contract for MaterializedList records, fetched by name from the database persistence
 * manager through the nested Default helper. It adds an orphan cleanup operation to the inherited
 * identifiable persistence.
 */
package blackboard.platform.listmanager.service;

import blackboard.persist.BbPersistenceManager;
import blackboard.persist.IdentifiableDbPersister;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.sql.Connection;

public interface MaterializedListDbPersister extends IdentifiableDbPersister<MaterializedList>
{
  /**
   * Registry key that Default.getInstance looks up, so it must match the name the implementation
   * is registered under.
   */
  final String TYPE = "MaterializedListDbPersister";

  /**
   * Utility for getting an instance of MaterializedListDbPersister
   */
  public static final class Default
  {
    public static MaterializedListDbPersister getInstance() throws PersistenceException
    {
      BbPersistenceManager pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
      // The cast throws ClassCastException if the persister registered under TYPE does not
      // implement this interface.
      return (MaterializedListDbPersister)pm.getPersister(TYPE);
    }
  }
  
  public void deleteOrphans(Connection con) throws KeyNotFoundException, PersistenceException;
}
