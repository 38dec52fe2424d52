/*
 * Loads module type records and keeps them in the persistence manager's cache, under keys built
 * from the loader name "ModuleTypeDbLoader", the method name and the arguments. loadById and
 * loadByExtRef look up their key first and return a hit. On a miss they run a select, store the
 * result and then return it. loadAll caches the whole list, ordered by title, and also seeds the
 * by-id and by-extRef entries for every type it loaded, so later single lookups skip the database.
 * refreshCache clears every entry under the loader name. loadByPluginId does not use the cache.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.ModuleType;
import blackboard.portal.persist.ModuleTypeDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 *
 * @see blackboard.portal.persist.impl.ModuleTypeDbMap
 * @see blackboard.portal.persist.impl.ModuleTypeDbPersisterImpl
 */
public class ModuleTypeDbLoaderImpl extends NewBaseDbLoader<ModuleType>
    implements ModuleTypeDbLoader
{

  public final ModuleType loadByExtRef(String extRef) throws KeyNotFoundException, PersistenceException
  {
    return loadByExtRef(extRef, null);
  }
  public final ModuleType loadByExtRef(String extRef, Connection con) throws KeyNotFoundException, PersistenceException
  {
    //Retrieve object from the cache if it exists in the cache, 
    //otherwise load and add to cache
    CacheKey ck = new CacheKey("ModuleTypeDbLoader", "loadByExtRef");
    // The extRef string is the only key parameter, so two calls with equal strings share one
    // entry. The key has the same shape as the one loadAll seeds for each type.
    ck.addParameter(extRef);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    } 
    catch(Exception e) 
    {
      // A failing cache read is wrapped and thrown; the method does not fall back to the database.
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null from the cache counts as a miss, so the lookup falls through to the query.
    if(value != null)
      return (ModuleType)value;
    
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);
    query.addWhere("ExtRef", extRef);
    
    // The entry is added only after this load returns, so a load that throws leaves nothing in the
    // cache.
    value = super.loadObject(query, con);
    
    try
    {
      cache.addEntry(ck, value);
    }
    catch(Exception e) 
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    
    return (ModuleType)value;
  }
  public final ModuleType loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }
  public final ModuleType loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    //Retrieve object from the cache if it exists in the cache, 
    //otherwise load and add to cache
    CacheKey ck = new CacheKey("ModuleTypeDbLoader", "loadById");
    // The Id is the only key parameter, with the same shape loadAll uses when it seeds its entries
    // for each type.
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    } 
    catch(Exception e) 
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if(value != null)
      return (ModuleType)value;
    
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);
    query.addWhere("id", id);
    
    value = super.loadObject(query, con);
    
    try
    {
      cache.addEntry(ck, value);
    }
    catch(Exception e) 
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    
    return (ModuleType)value;
  }
  public final List<ModuleType> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }
  public final List<ModuleType> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    //Retrieve object from the cache if it exists in the cache, 
    //otherwise load and add to cache
    CacheKey ck = new CacheKey("ModuleTypeDbLoader", "loadAll");
    // This key has no parameters, so all callers share one cached list.
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    } 
    catch(Exception e) 
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if(value != null)
      return (List)value;
    
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);
    // The list is sorted by the Title mapping and cached in that order.
    query.addOrderBy("Title");
    
    List<ModuleType> lst = super.loadList(query, con);

    try
    {
      // The list is cached before the entries for each type are seeded. If seeding throws partway,
      // the list entry stays and only some of the single entries exist.
      cache.addEntry(ck, lst);
    }
    catch(Exception e) 
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    // Seeds both single-lookup keys for each loaded type. For example, three types leave one list
    // entry plus six single entries, so any of them can then be found by id or extRef without a
    // query.
    for(int i=0; i < lst.size(); i++)
    {
      ModuleType mt = lst.get(i);
      CacheKey ckById = new CacheKey("ModuleTypeDbLoader", "loadById");
      ckById.addParameter(mt.getId());
      try
      {
        cache.addEntry(ckById, mt);
      }
      catch(Exception e) 
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
      
      CacheKey ckByExtRef = new CacheKey("ModuleTypeDbLoader", "loadByExtRef");
      ckByExtRef.addParameter(mt.getExtRef());
      try
      {
        cache.addEntry(ckByExtRef, mt);
      }
      catch(Exception e) 
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }
    return lst;
  }
  public void refreshCache()
  {
    //remove all elements from the cache for this loader
    FilterCacheByLoader filter = new FilterCacheByLoader("ModuleTypeDbLoader");
    // The filter matches every entry whose key carries the name "ModuleTypeDbLoader", so all three
    // cached lookups are cleared at once.
    _pm.getCache().clear(filter);
  }
  public String getCacheFileName() { return "module_type.db"; }

  /**
   * Loads the module types the plug-in registered.
   */
  public List<ModuleType> loadByPluginId(Id pluginId, Connection con) throws PersistenceException
  {
    // Queries the database on every call, with no cache key, so the result always reflects the
    // current rows for that plug-in.
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleTypeDbMap.MAP);
    query.addWhere("PlugInId", pluginId);
    return super.loadList(query, con);
  }
}
