/*
 * Loads portal branding rows from the virtual_hosts table through PortalBrandingDbMap and caches
 * each result in the persistence manager's shared cache. Every lookup follows the same steps:
 * build a CacheKey from the loader name "PortalBrandingDbLoader", the method name and the lookup
 * argument; return a cached hit; otherwise run a SimpleSelectQuery, store the result under that
 * key and return it. The no-connection overloads pass a null connection to the full versions.
 * loadAll also fills in the per-id, per-host and default keys so later single lookups can be
 * served from the cache. refreshCache drops every entry this loader created, which is how changes
 * made by the persister become visible.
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
import blackboard.portal.data.PortalBranding;
import blackboard.portal.persist.PortalBrandingDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * PortalBranding database Loader implementation
 * 
 */
public class PortalBrandingDbLoaderImpl extends NewBaseDbLoader<PortalBranding> implements PortalBrandingDbLoader
{
  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadDefault()
   */
  public final PortalBranding loadDefault()
         throws KeyNotFoundException, PersistenceException
  {
    return loadDefault(null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadDefault(java.sql.Connection)
   */
  public final PortalBranding loadDefault(Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    // The key is the loader name, the method name and the constant IS_DEFAULT, and loadAll
    // rebuilds exactly this key when it warms the cache; changing either place alone means
    // loadDefault no longer sees the entries loadAll stores.
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadDefault");
    ck.addParameter(PortalBranding.IS_DEFAULT);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      // Any failure while reading the cache is wrapped in a PersistenceException, so callers only
      // ever deal with the declared persistence exceptions.
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null from the cache counts as a miss, so the database is queried only when nothing is
    // stored under the key.
    if (value != null)
    {
      return (PortalBranding)value;
    }

    // Selects rows whose DefaultInd property is true, ordered by id; the property names passed to
    // addWhere and addOrderBy must match names registered in PortalBrandingDbMap.
    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("DefaultInd", Boolean.valueOf("true"));
    query.addOrderBy("id");
    value = loadObject(query, con);

    try
    {
      // The loaded branding is stored under the same key, so the next call with the same argument
      // returns it without a query until refreshCache clears it.
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PortalBranding)value;
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadByName(java.lang.String)
   */
  public final PortalBranding loadByName(String name)
         throws KeyNotFoundException, PersistenceException
  {
    return loadByName(name, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadByName(java.lang.String, java.sql.Connection)
   */
  public final PortalBranding loadByName(String name, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    // The name is the only key parameter, so each distinct name gets its own cache entry.
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadByName");
    ck.addParameter(name);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (PortalBranding)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    // Matches the Name column exactly as given, with no case change, unlike the virtual host
    // lookups.
    query.addWhere("Name", name);
    query.addOrderBy("Name");
    value = loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PortalBranding)value;
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadByVirtualHost(java.lang.String)
   */
  public final PortalBranding loadByVirtualHost(String vrtHost)
         throws KeyNotFoundException, PersistenceException
  {
    return loadByVirtualHost(vrtHost, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadByVirtualHost(java.lang.String, java.sql.Connection)
   */
  public final PortalBranding loadByVirtualHost(String vrtHost, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    // Upper-casing first gives the cache key and the query the same form, so different spellings
    // of one host share one entry; a null host throws a NullPointerException here before the cache
    // is touched.
    vrtHost = vrtHost.toUpperCase();

    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadByVirtualHost");
    ck.addParameter(vrtHost);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (PortalBranding)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    // No ordering is added because the lookup is on a single host value.
    query.addWhere("VirtualHost", vrtHost);
    value = loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PortalBranding)value;
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#safeLoadByVirtualHost(java.lang.String)
   */
  public final PortalBranding safeLoadByVirtualHost(String vrtHost)
         throws KeyNotFoundException, PersistenceException
  {
    return safeLoadByVirtualHost(vrtHost, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#safeLoadByVirtualHost(java.lang.String, java.sql.Connection)
   */
  public final PortalBranding safeLoadByVirtualHost(String vrtHost, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    // The host is upper-cased for the key; loadByVirtualHost upper-cases it again, which changes
    // nothing.
    vrtHost = vrtHost.toUpperCase();
    // This key is distinct from the loadByVirtualHost key, so a hit here is separate from the
    // entries loadByVirtualHost and loadAll store.
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "safeLoadByVirtualHost");
    ck.addParameter(vrtHost);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (PortalBranding)value;
    }

    PortalBranding pb;
    try
    {
      // Goes through the one-argument overload, so the lookup and any fallback use their own cache
      // keys and a null connection rather than the one passed in.
      pb = loadByVirtualHost(vrtHost);
    }
    catch (KeyNotFoundException knfe)
    {
      // A host with no matching row falls back to the default branding; if no default exists
      // either, loadDefault's KeyNotFoundException reaches the caller.
      pb = loadDefault();
    }

    return pb;
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadById(blackboard.persist.Id)
   */
  public final PortalBranding loadById(Id id)
         throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
   */
  public final PortalBranding loadById(Id id, Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    // Built identically to the per-id keys loadAll creates, so an id already loaded through
    // loadAll is returned from the cache.
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadById");
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (PortalBranding)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("id", id);
    value = loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (PortalBranding)value;
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadByColorPaletteId(blackboard.persist.Id)
   */
  @SuppressWarnings({ "unchecked", "synthetic-access", "synthetic-access", "synthetic-access" })
  public List<PortalBranding> loadByColorPaletteId(Id id) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadByColorPaletteId");
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();
    List<PortalBranding> value = null;
    try
    {
      // The cached object is cast to a list without a check, which relies on only lists being
      // stored under this method's keys.
      value = (List<PortalBranding>)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return value; 
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    query.addWhere("ColorPaletteId", id);
    // The method has no connection parameter, so loadList receives null; every row with this
    // colour palette id is returned, possibly none.
    value = loadList(query, null);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return value;
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadByThemeId(blackboard.persist.Id)
   */
  @SuppressWarnings({ "unchecked", "synthetic-access", "synthetic-access", "synthetic-access" })
  public List<PortalBranding> loadByThemeId(Id id) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadByThemeId");
    ck.addParameter(id);

    CacheEh cache = _pm.getCache();
    List<PortalBranding> value = null;
    try
    {
      value = (List<PortalBranding>)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return value; 
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    // Same pattern as loadByColorPaletteId, keyed and filtered on the theme id instead.
    query.addWhere("ThemeId", id);
    value = loadList(query, null);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return value;
  }


  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadAll()
   */
  @SuppressWarnings("unchecked")
  public final List<PortalBranding> loadAll()
         throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /* (non-Javadoc)
   * @see blackboard.portal.persist.PortalBrandingDbLoader#loadAll(java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  public final List<PortalBranding> loadAll(Connection con)
         throws KeyNotFoundException, PersistenceException
  {
    // The key carries no parameter, so a single cache entry holds the whole table.
    CacheKey ck = new CacheKey("PortalBrandingDbLoader", "loadAll");

    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null)
    {
      return (List<PortalBranding>)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(PortalBrandingDbMap.MAP);
    // Rows come back sorted by the VirtualHost property.
    query.addOrderBy("VirtualHost");
    List<PortalBranding> lst = loadList(query, con);
    
    try
    {
      cache.addEntry(ck, lst);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    // When all PortalBranding objects have been loaded, go ahead and add special item to cache as well
    // and get around the need to get default object.
    for (int i = 0; i < lst.size(); i++)
    {
      PortalBranding pb = (PortalBranding)lst.get(i);
      // Each row is stored under the same key loadById builds for its id, so loadById(pb.getId())
      // then returns this object from the cache.
      CacheKey keyById = new CacheKey("PortalBrandingDbLoader", "loadById");
      keyById.addParameter(pb.getId());
      try
      {
        cache.addEntry(keyById, pb);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      CacheKey keyByVirtualHost = new CacheKey("PortalBrandingDbLoader", "loadByVirtualHost");
      // The host is stored as the row returns it, without the upper-casing that loadByVirtualHost
      // applies to its argument.
      keyByVirtualHost.addParameter((pb.getVirtualHost()));
      try
      {
        cache.addEntry(keyByVirtualHost, pb);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

      // Only rows flagged as default are also stored under the loadDefault key, built with the
      // same IS_DEFAULT parameter.
      if (pb.isDefault())
      {
        CacheKey keyIsDefault = new CacheKey("PortalBrandingDbLoader", "loadDefault");
        keyIsDefault.addParameter(PortalBranding.IS_DEFAULT);
        try
        {
          cache.addEntry(keyIsDefault, pb);
        }
        catch (Exception e)
        {
          throw new PersistenceException("Error adding object to cache.", e);
        }
      }
    }

    return lst;
  }

  /**
   * Clears cached results so later calls read the database again.
   */
  public void refreshCache()
  {
    // The filter name matches the first argument of every CacheKey in this class, so all entries
    // this loader created are removed, including the ones loadAll added for other methods.
    FilterCacheByLoader filter = new FilterCacheByLoader("PortalBrandingDbLoader");
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    // The name matches the virtual_hosts table that PortalBrandingDbMap reads from.
    return "virtual_hosts.db";
  }
}
