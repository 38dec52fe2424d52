/*
 * Reads system registry entries and keeps the whole table as one cached Registry. loadRegistry
 * looks the registry up in the persistence manager's cache under a fixed key, and on a miss it
 * loads every row and stores the result. loadByKey answers from that cached copy, while
 * loadByKeyFromDb and loadById always query the table. refreshCache clears the cache with a filter
 * that names the same loader string the cache key uses.
 */
package blackboard.persist.registry.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.SystemRegistryEntry;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.registry.SystemRegistryEntryDbLoader;

import java.sql.Connection;

public class SystemRegistryEntryDbLoaderImpl extends NewBaseDbLoader<SystemRegistryEntry> implements
    SystemRegistryEntryDbLoader
{
  /* load queries */

  public final SystemRegistryEntry loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return this.loadById(id, null);
  }

  public final SystemRegistryEntry loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRegistryEntryDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }

  public final SystemRegistryEntry loadByKey(String strKey) throws KeyNotFoundException, PersistenceException
  {
    return this.loadByKey(strKey, null);
  }

  public final SystemRegistryEntry loadByKey(String strKey, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    Registry sysReg = this.loadRegistry(con);

    // A null from getEntry means the key is absent, and the else branch below turns that into
    // KeyNotFoundException naming the key.
    SystemRegistryEntry value = (SystemRegistryEntry) sysReg.getEntry(strKey);

    if (value != null)
      return value;
    else
      throw new KeyNotFoundException("System Registry Entry not found for key: " + strKey);
  }

  /**
   * This skips the cache, so it sees rows written after the registry was cached.
   */
  public final SystemRegistryEntry loadByKeyFromDb(String strKey, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(SystemRegistryEntryDbMap.MAP);
    query.addWhere("Key", strKey);
    return super.loadObject(query, con);
  }

  public final Registry loadRegistry() throws KeyNotFoundException, PersistenceException
  {
    return this.loadRegistry(null);
  }

  public final Registry loadRegistry(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key is fixed, so every caller shares one cached registry whatever connection is passed.
    CacheKey ck = new CacheKey("SystemRegistryEntryDbLoader", "loadRegistry");
    CacheEh cache = super._pm.getCache();
    Object value = null;

    // first find out if the entry has been cached
    try
    {
      // A failure reading the cache becomes PersistenceException and does not fall back to the
      // database.
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // return the cached object if present otherwise hit the database
    if (value != null)
      return (Registry) value;
    else
    {
      SimpleSelectQuery query = new SimpleSelectQuery(SystemRegistryEntryDbMap.MAP);
      // On a miss the whole table is loaded and wrapped in a Registry, so later calls skip the
      // database until the cache is cleared.
      value = new Registry(super.loadList(query, con));

      // cache the result and return
      try
      {
        cache.addEntry(ck, value);
      }
      catch (Exception e)
      {
        // A failure to store the registry fails the call, even though it was already loaded.
        throw new PersistenceException("Error adding object to cache.", e);
      }

      return (Registry) value;
    }
  }

  public void refreshCache()
  {
    // The filter uses the same "SystemRegistryEntryDbLoader" string as the CacheKey in
    // loadRegistry.
    FilterCacheByLoader filter = new FilterCacheByLoader("SystemRegistryEntryDbLoader");

    super._pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "system_registry.db";
  }
}
