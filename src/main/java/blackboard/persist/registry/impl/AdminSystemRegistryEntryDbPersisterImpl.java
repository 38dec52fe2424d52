/*
 * Writes and deletes admin system registry entries in system_info_registry using
 * AdminSystemRegistryEntryDbMap. Every write path ends in notifyCache, which asks the persistence
 * manager to refresh the loader named AdminSystemRegistryEntryDbLoader, whose loadRegistry keeps
 * the whole table in the cache. Overloads without a Connection borrow an administration
 * connection, call the Connection overload and release it in a finally block, so the cache
 * notification happens inside the delegate.
 */
package blackboard.persist.registry.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.persist.registry.AdminSystemRegistryEntryDbPersister;

import java.sql.Connection;

public class AdminSystemRegistryEntryDbPersisterImpl
    extends NewBaseDbPersister<AdminSystemRegistryEntry>
    implements AdminSystemRegistryEntryDbPersister {

  /**
   * Connection failures become PersistenceException; the release in finally runs whether the
   * persist succeeds or throws.
   */
  public void persist(AdminSystemRegistryEntry target)
      throws ValidationException, PersistenceException {

    Connection con = null;

    try {
      con = ConnectionManager.getAdministrationConnection();

      persist(target, con);
    } catch (ConnectionNotAvailableException cna) {
      throw new PersistenceException(cna);
    } finally {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  public void persist(AdminSystemRegistryEntry target, Connection con)
      throws ValidationException, PersistenceException {

    // notifyCache runs only after doPersist returns; if doPersist throws, the cached registry is
    // left as it was.
    super.doPersist(AdminSystemRegistryEntryDbMap.MAP, target, con);

    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {

    Connection con = null;

    try {
      con = ConnectionManager.getAdministrationConnection();

      deleteById(id, con);
    } catch (ConnectionNotAvailableException cna) {
      throw new PersistenceException(cna);
    } finally {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  public void deleteById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    // Removes rows whose "id" property equals the given Id, then notifies the cache.
    SimpleDeleteQuery query = new SimpleDeleteQuery(AdminSystemRegistryEntryDbMap.MAP);

    query.addWhere("id", id);
    super.runQuery(query, con);

    notifyCache();
  }

  public void deleteByKey(String strKey) throws KeyNotFoundException, PersistenceException {

    Connection con = null;

    try {
      con = ConnectionManager.getAdministrationConnection();

      deleteByKey(strKey, con);
    } catch (ConnectionNotAvailableException cna) {
      throw new PersistenceException(cna);
    } finally {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  public void deleteByKey(String strKey, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleDeleteQuery query = new SimpleDeleteQuery(AdminSystemRegistryEntryDbMap.MAP);

    // A plain where clause on "Key" removes every row whose registry_key equals strKey.
    query.addWhere("Key", strKey);
    super.runQuery(query, con);

    notifyCache();
  }

  /**
   * Uses the same loader name as the CacheKey and the refreshCache filter in
   * AdminSystemRegistryEntryDbLoaderImpl.
   */
  private void notifyCache() throws PersistenceException {
    _pm.refreshLoader("AdminSystemRegistryEntryDbLoader");
  }
}
