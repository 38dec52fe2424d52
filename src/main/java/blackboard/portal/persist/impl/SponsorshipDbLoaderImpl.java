/*
 * Loads Sponsorship rows through SponsorshipDbMap by primary key, by tab or by area, in front of
 * the persistence manager's shared cache. Each lookup builds a cache key from the loader name
 * "SponsorshipDbLoader", its own method name and its argument. On a hit it returns the cached
 * value; otherwise it queries and stores the result under that key. refreshCache drops every entry
 * whose loader name matches, so the first string of each key and the filter string must stay
 * equal. Each overload without a connection delegates with a null connection.
 */
package blackboard.portal.persist.impl;

import blackboard.base.BbList;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.Sponsorship;
import blackboard.portal.persist.SponsorshipDbLoader;

import java.sql.Connection;
import java.util.List;

public class SponsorshipDbLoaderImpl extends NewBaseDbLoader<Sponsorship>
  implements SponsorshipDbLoader
{
  public Sponsorship loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  public Sponsorship loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // Key example: loadById for id X becomes ("SponsorshipDbLoader", "loadById", X). It never
    // collides with loadByTabId for the same X, because the method name differs.
    CacheKey ck = new CacheKey("SponsorshipDbLoader", "loadById");
    ck.addParameter(id);

    CacheEh cache = this._pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    }
    catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null from the cache counts as a miss, so the database is queried.
    if (value != null) {
      return (Sponsorship)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(SponsorshipDbMap.MAP);

    query.addWhere("id", id);

    // The loaded object is cached before it is returned. A failure to cache is raised as a
    // PersistenceException even though the load succeeded.
    value = super.loadObject(query, con);
    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (Sponsorship)value;
  }

  public BbList<Sponsorship> loadByTabId(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByTabId(id, null);
  }

  public BbList<Sponsorship> loadByTabId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("SponsorshipDbLoader", "loadByTabId");
    ck.addParameter(id);

    CacheEh cache = this._pm.getCache();
    BbList<Sponsorship> value = null;
    try {
      value = (BbList)cache.getValue(ck);
    }
    catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null) {
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(SponsorshipDbMap.MAP);

    // Rows for the tab come back sorted by Position, and that sorted list is what gets cached.
    query.addWhere("TabId", id);
    query.addOrderBy("Position");

    value = super.loadList(query, con);
    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return value;
  }

  public List<Sponsorship> loadByArea(String area)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByArea(area, null);
  }

  public List<Sponsorship> loadByArea(String area, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("SponsorshipDbLoader", "loadByArea");
    ck.addParameter(area);

    CacheEh cache = this._pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    }
    catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null) {
      return (List)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(SponsorshipDbMap.MAP);

    // Follows the same pattern as loadByTabId, keyed on the area string instead of a tab id.
    query.addWhere("Area", area);
    query.addOrderBy("Position");

    value = super.loadList(query, con);
    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (List)value;
  }

  public void refreshCache()
  {
    // The filter name matches the first string of every cache key built above, so this clears all
    // three kinds of cached result.
    FilterCacheByLoader filter = new FilterCacheByLoader("SponsorshipDbLoader");
    this._pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "sponsorships.db";
  }
}
