/*
 * Loads admin system registry entries from the system_info_registry table through
 * AdminSystemRegistryEntryDbMap. Lookups by Id query the database, while lookups by key go through
 * loadRegistry, which builds one Registry from every row and keeps it in the persistence manager's
 * cache under a fixed key. refreshCache drops that cached Registry, and the admin persister asks
 * the manager to refresh this loader by the same name after each write. Each method without a
 * Connection borrows an administration connection, delegates to its Connection overload and
 * releases the connection in a finally block.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.AdminSystemRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.db.ConnectionManager;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.AdminSystemRegistryEntryDbLoader;

import java.sql.Connection;

public class AdminSystemRegistryEntryDbLoaderImpl
    extends NewBaseDbLoader<AdminSystemRegistryEntry>
    implements AdminSystemRegistryEntryDbLoader {

  public final AdminSystemRegistryEntry loadById(Id id)
      throws KeyNotFoundException, PersistenceException {

    Connection con = null;

    // Failure to obtain a connection is rethrown as PersistenceException; the finally block
    // releases the connection on every exit, including when the delegate throws
    // KeyNotFoundException.
    try {
      con = ConnectionManager.getAdministrationConnection();

      return loadById(id, con);
    } catch (ConnectionNotAvailableException cna) {
      throw new PersistenceException(cna);
    } finally {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  /**
   * Selects through the whole mapping filtered on the "id" property; loadObject turns the matching
   * row into a single entry.
   */
  public final AdminSystemRegistryEntry loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException {

    SimpleSelectQuery query = new SimpleSelectQuery(AdminSystemRegistryEntryDbMap.MAP);

    query.addWhere("id", id);

    return super.loadObject(query, con);
  }

  public final AdminSystemRegistryEntry loadByKey(String strKey)
      throws KeyNotFoundException, PersistenceException {

    Connection con = null;

    try {
      con = ConnectionManager.getAdministrationConnection();

      return loadByKey(strKey, con);
    } catch (ConnectionNotAvailableException cna) {
      throw new PersistenceException(cna);
    } finally {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  /**
   * Served from the Registry that loadRegistry returns, so once it is cached a key lookup runs no
   * query; a null from getEntry becomes KeyNotFoundException naming the key.
   */
  public final AdminSystemRegistryEntry loadByKey(String strKey, Connection con)
      throws KeyNotFoundException, PersistenceException {

    Registry sysReg = loadRegistry(con);

    Object value = sysReg.getEntry(strKey);

    if (null != value) {
      return (AdminSystemRegistryEntry) value;
    }

    throw new KeyNotFoundException(
        "System Registry Entry not found for key: " + strKey);
  }

  public final Registry loadRegistry()
      throws KeyNotFoundException, PersistenceException {

    Connection con = null;

    try {
      con = ConnectionManager.getAdministrationConnection();

      return loadRegistry(con);
    } catch (ConnectionNotAvailableException cna) {
      throw new PersistenceException(cna);
    } finally {
      ConnectionManager.releaseAdministrationConnection(con);
    }
  }

  /**
   * Checks the cache first: the CacheKey pairs the loader name with "loadRegistry", and any
   * non-null cached value counts as a hit. On a miss every row is loaded, wrapped in a Registry
   * and added to the cache before it is returned. A failure reading or writing the cache surfaces
   * as PersistenceException rather than falling back to an uncached load.
   */
  public final Registry loadRegistry(Connection con)
      throws KeyNotFoundException, PersistenceException {

    CacheKey ck = new CacheKey("AdminSystemRegistryEntryDbLoader", "loadRegistry");
    CacheEh cache = _pm.getCache();
    Object value = null;

    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }

    if (null != value) {
      return (Registry) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(AdminSystemRegistryEntryDbMap.MAP);

    // The query has no where clause, so the Registry holds every row of the table.
    value = new Registry(super.loadList(query, con));

    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (Registry) value;
  }

  /**
   * Clears cache entries selected by the loader name, the same name used as the first part of the
   * CacheKey in loadRegistry.
   */
  public void refreshCache() {
    FilterCacheByLoader filter = new FilterCacheByLoader(
        "AdminSystemRegistryEntryDbLoader");

    _pm.getCache().clear(filter);
  }

  /**
   * Cache file name reported for this loader; nothing in this class reads it.
   */
  public String getCacheFileName() {
    return "admin_system_registry.db";
  }
}
