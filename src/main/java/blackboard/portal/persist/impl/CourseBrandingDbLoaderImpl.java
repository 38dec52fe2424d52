package blackboard.portal.persist.impl;

import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.CourseBranding;
import blackboard.portal.persist.CourseBrandingDbLoader;

import java.sql.Connection;
import java.util.List;

/**
 * An implementation of the DbLoader for CourseBranding objects.  This class is
 * meant to be immutable and thread-safe.
 */
public class CourseBrandingDbLoaderImpl extends NewBaseDbLoader<CourseBranding> implements CourseBrandingDbLoader
{
  /**
   * Loads the CourseBranding with the specified id
   *
   * @param id CourseBranding id
   * @throws PersistenceException An error occurred during the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return a CourseBranding
   */
  public final CourseBranding loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }

  /**
   * Loads the CourseBranding with the specified id.
   *
   * @param id CourseBranding id.
   * @param con Database connection.
   * @throws PersistenceException An error occurred during the load.
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return a CourseBranding.
   */
  public final CourseBranding loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // The key holds the loader name, the method name and the id, so each id gets its own entry.
    // refreshCache finds these entries by the loader name "CourseBrandingDbLoader", so a change to
    // that name must be made in both places.
    CacheKey ck = new CacheKey("CourseBrandingDbLoader", "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();

    Object value = null;
    try {
      // A failure reading the cache is rethrown as a PersistenceException rather than falling
      // through to the database.
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null from the cache counts as a miss, so a lookup always falls through to the query when
    // nothing is stored.
    if (value != null) {
      return (CourseBranding)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseBrandingDbMap.MAP);
    query.addWhere("id", id);
    // loadObject is declared to throw KeyNotFoundException, which would leave this method before
    // anything is added to the cache.
    value = super.loadObject(query, con);

    try {
      // The loaded object is stored under the same key, so later calls with this id skip the query
      // until refreshCache clears it.
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (CourseBranding)value;
  }

  /**
   * Returns a list of all course brands in the system.
   *
   * @throws PersistenceException An error occurred during the load
   * @throws KeyNotFoundException To note that no objects were loaded
   *
   * @return a list of course brands.
   */
  public final List<CourseBranding> loadAll() throws KeyNotFoundException, PersistenceException {
    return loadAll(null);
  }

  /**
   * Returns a list of all course brands in the system.
   *
   * @param con database connection
   * @throws PersistenceException An error occurred during the load
   * @throws KeyNotFoundException To note that no objects were loaded
   *
   * @return a list of course brands.
   */
  public final List<CourseBranding> loadAll(Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    // This key has no parameters, so the whole list shares one cache entry.
    CacheKey ck = new CacheKey("CourseBrandingDbLoader", "loadAll");
    CacheEh cache = _pm.getCache();

    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    if (value != null) {
      // The cached list is returned as the same object each time. Callers that change it change
      // what later callers see.
      return (List)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(CourseBrandingDbMap.MAP);
    List<CourseBranding> lst = super.loadList(query, con);

    try {
      // The list is cached before its items. A failure while caching an item still leaves the list
      // entry in place.
      cache.addEntry(ck, lst);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    for (int i = 0; i < lst.size(); i++) {
      CourseBranding cb = lst.get(i);
      CacheKey keyById = new CacheKey("CourseBrandingDbLoader", "loadAll");
      keyById.addParameter(cb.getId());

      try {
        cache.addEntry(keyById, cb);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }
    return lst;
  }

  /**
   * This method will remove all cached items that were loaded by
   * this Loader
   */
  public void refreshCache()
  {
    // This clears every entry whose key was built with this loader name, both the per-id entries
    // and the list entry.
    FilterCacheByLoader filter = new FilterCacheByLoader("CourseBrandingDbLoader");
    _pm.getCache().clear(filter);
  }

  /**
   * The name of the cache file to use.
   */
  public String getCacheFileName()
  {
    return "course_brands.db";
  }
}
