package blackboard.persist.navigation.impl;

import blackboard.data.navigation.PaletteItem;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.PaletteItemDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * Provides DB methods for blackboard.data.navigation.PaletteItem
 *
 */
public class PaletteItemDbLoaderImpl extends NewBaseDbLoader<PaletteItem> implements PaletteItemDbLoader
{
  
  /**
   * Loads PaletteItem from DB
   * @param id Primary key Id of the desired PaletteItem
   * @return PaletteItem with the specified Id
   * @throws KeyNotFoundException if there is not PaletteItem with the specified Id
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public PaletteItem loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }
  
  /**
   * Loads PaletteItem from DB
   * @param id Primary key Id of the desired PaletteItem
   * @param con Database connection to use
   * @return PaletteItem with the specified Id
   * @throws KeyNotFoundException if there is not PaletteItem with the specified Id
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public PaletteItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key uses the loader name "PaletteItemDbLoader" so refreshCache can clear every entry
    // this loader adds.
    CacheKey ck = new CacheKey("PaletteItemDbLoader", "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      // A cache read failure becomes a PersistenceException instead of a database fallback.
      value = (Object)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null cache value is treated as a miss and leads to a database query.
    if (value != null)
    {
      return (PaletteItem) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PaletteItemDbMap.MAP);
    query.addWhere("id", id);
    value = (PaletteItem) super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PaletteItem) value;
  }
  
  /**
   * Loads list of PaletteItem object by Palette Family
   * @param family Family of the desired PaletteItems
   * @return List of PaletteItems for the specified family 
   * @throws KeyNotFoundException if there are no PaletteItems with the specified PaletteFamily
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  @SuppressWarnings("unchecked")
  public List<PaletteItem> loadByPaletteFamily(String family) throws KeyNotFoundException, PersistenceException
  {
    return loadByPaletteFamily(family, null);
  }
  
  /**
   * Loads list of PaletteItem object by Palette Family
   * @param family Family of the desired PaletteItems
   * @param con Database connection to use
   * @return List of PaletteItems for the specified family 
   * @throws KeyNotFoundException if there are no PaletteItems with the specified PaletteFamily
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<PaletteItem> loadByPaletteFamily(String family, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("PaletteItemDbLoader", "loadByPaletteFamily");
    ck.addParameter(family);
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      value = (Object)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      // The cached list is returned directly, so changes made by a caller show up in later cache
      // hits.
      return (List<PaletteItem>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PaletteItemDbMap.MAP);
    query.addWhere("PaletteFamily", family);
    // Ordered by position so the palette shows items in their configured order; cached lists keep
    // that order.
    query.addOrderBy("Position");
    
    value =  (List<PaletteItem>)super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (List<PaletteItem>) value;
  }

  /**
   * Loads PaletteItem from DB by NavigationItemHandle (ie: internal handle)
   * @param internalHandle Handle of the NavigationItem the PaletteItem represents
   * @return PaletteItem with the specified internalHandle
   * @throws KeyNotFoundException if there is not PaletteItem with the specified InternalHandle
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public PaletteItem loadByInternalHandle(String internalHandle) throws KeyNotFoundException, PersistenceException
  {
    // Unlike the other lookups, this has no connection overload; it always uses the loader's
    // default connection.
    CacheKey ck = new CacheKey("PaletteItemDbLoader", "loadByInternalHandle");
    ck.addParameter(internalHandle);
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      value = (Object)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (PaletteItem) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PaletteItemDbMap.MAP);
    query.addWhere("NavigationItemHandle", internalHandle);
    // Ordering by position means that if several rows share a handle, the one loadObject picks is
    // taken from position order; that single item is what gets cached.
    query.addOrderBy("Position");
    value =  (PaletteItem)super.loadObject(query, null);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PaletteItem) value;
  }

  /**
   * Clears out this objects cache
   */
  public void refreshCache()
  {
    // Clears only entries whose key was created with the loader name "PaletteItemDbLoader".
    FilterCacheByLoader filter = new FilterCacheByLoader("PaletteItemDbLoader");
    _pm.getCache().clear(filter);
  }
  
  public String getCacheFileName()
  {
    return "palette_item.db";
  }

}
