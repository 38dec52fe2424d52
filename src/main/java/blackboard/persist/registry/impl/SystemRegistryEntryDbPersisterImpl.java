/*
 * Saves and deletes system registry entries through SystemRegistryEntryDbMap.MAP, and after each
 * change asks the persistence manager to refresh the registry loader. Each one-argument method
 * hands a null connection to its two-argument form, which does the work; deletes match either the
 * "id" or the "Key" mapping.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.SystemRegistryEntryDbPersister;

import java.sql.Connection;

public class SystemRegistryEntryDbPersisterImpl
    extends NewBaseDbPersister<SystemRegistryEntry>
    implements SystemRegistryEntryDbPersister {

  public void persist(SystemRegistryEntry target)
      throws ValidationException, PersistenceException {

    persist(target, null);
  }

  public void persist(SystemRegistryEntry target, Connection con)
      throws ValidationException, PersistenceException {

    // The refresh comes only after doPersist returns, so a save that throws never reaches the
    // loader refresh.
    super.doPersist(SystemRegistryEntryDbMap.MAP, target, con);

    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {

    deleteById(id, null);
  }

  /**
   * As in persist, the cache refresh follows the delete, so a failing query leaves the loader
   * untouched.
   */
  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleDeleteQuery query = new SimpleDeleteQuery(SystemRegistryEntryDbMap.MAP);

    query.addWhere("id", id);
    super.runQuery(query, con);

    notifyCache();
  }

  public void deleteByKey(String strKey) throws KeyNotFoundException, PersistenceException {

    deleteByKey(strKey, null);
  }

  public void deleteByKey(String strKey, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleDeleteQuery query = new SimpleDeleteQuery(SystemRegistryEntryDbMap.MAP);

    // Matches on the entry's "Key" mapping, so a caller can remove an entry without holding its
    // Id.
    query.addWhere("Key", strKey);
    super.runQuery(query, con);

    notifyCache();
  }

  /**
   * Asks the persistence manager to refresh the registry loader, whose cache name this must match.
   */
  private void notifyCache() throws PersistenceException {
    _pm.refreshLoader("SystemRegistryEntryDbLoader");
  }
}
