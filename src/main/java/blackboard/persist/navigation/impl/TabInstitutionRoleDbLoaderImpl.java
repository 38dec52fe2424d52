/*
 * Loads TabInstitutionRole records through the persistence manager's cache. Each lookup first asks
 * the cache under a key built from the loader name, the method name and the argument. On a miss it
 * queries through TabInstitutionRoleDbMap and stores the result. refreshCache drops every entry
 * whose key carries this loader name.
 */
package blackboard.persist.navigation.impl;

import blackboard.base.BbList;
import blackboard.data.navigation.TabInstitutionRole;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.TabInstitutionRoleDbLoader;

import java.sql.Connection;

/**
 * DB loader class for TabInstitutionRole.
 *
 * @deprecated
 */
@Deprecated
public class TabInstitutionRoleDbLoaderImpl
  extends NewBaseDbLoader<TabInstitutionRole> implements TabInstitutionRoleDbLoader
{

  ////////////////////////////////////////////////////////////////////////////
  // TabInstitutionRoleDbLoader IMPLEMENTATION
  ////////////////////////////////////////////////////////////////////////////

  /**
   * @see TabInstitutionRoleDbLoader#loadById(Id)
   */
  public final TabInstitutionRole loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    // Passes a null connection, leaving the choice of connection to the base loader.
    return loadById(id, null);
  }

  /**
   * @see TabInstitutionRoleDbLoader#loadById(Id, Connection)
   */
  public final TabInstitutionRole loadById(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    // The first key part must match the name used in refreshCache, or that method would not clear
    // these entries.
    CacheKey ck =
      new CacheKey("TabInstitutionRoleDbLoader", "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
      {
        // A null from the cache counts as a miss, so a null result is looked up in the database
        // again on the next call.
        value = cache.getValue(ck);
      }
    catch (Exception e)
      {
        // Any cache error on read is wrapped, so callers see only PersistenceException.
        throw new PersistenceException (
          "Error retrieving object from the cache", e);
      }

    if (value != null)
      {
        return (TabInstitutionRole) value;
      }

    SimpleSelectQuery query = new SimpleSelectQuery(TabInstitutionRoleDbMap.MAP);
    // "id" is the property name that TabInstitutionRoleDbMap binds to the pk1 column.
    query.addWhere("id", id);

    value = super.loadObject(query, con);
    try
      {
        // The freshly loaded object is cached under ck before it is returned.
        cache.addEntry(ck, value);
      }
    catch (Exception e)
      {
        throw new PersistenceException ("Error adding object to cache.", e);
      }

    return (TabInstitutionRole) value;
  }

  /**
   * @see TabInstitutionRoleDbLoader#loadByTabId(Id)
   */
  public BbList<TabInstitutionRole> loadByTabId(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadByTabId(id, null);
  }

  /**
   * @see TabInstitutionRoleDbLoader#loadByTabId(Id, Connection)
   */
  public BbList<TabInstitutionRole> loadByTabId(Id id, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck =
      new CacheKey("TabInstitutionRoleDbLoader", "loadByTabId");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    BbList<TabInstitutionRole> value = null;
    try
      {
        // The cached value is cast unchecked; it only holds lists because this method is the one
        // that stores under this key.
        value = (BbList<TabInstitutionRole>) cache.getValue(ck);
      }
    catch (Exception e)
      {
        throw new PersistenceException (
          "Error retrieving object from the cache", e);
      }

    if (value != null)
      {
        return value;
      }

    SimpleSelectQuery query = new SimpleSelectQuery(TabInstitutionRoleDbMap.MAP);
    // "TabId" must match the mapping name in TabInstitutionRoleDbMap exactly, including its case.
    // It selects rows by the tab_pk1 column.
    query.addWhere("TabId", id);

    value = super.loadList(query, con);
    try
      {
        cache.addEntry(ck, value);
      }
    catch (Exception e)
      {
        throw new PersistenceException ("Error adding object to cache.", e);
      }

    return value;
  }

  /**
   * Standard DbStore method.  Refreshes the cache.
   */
  public void refreshCache()
  {
    FilterCacheByLoader filter =
        new FilterCacheByLoader("TabInstitutionRoleDbLoader");
    // Clears only entries whose loader name is TabInstitutionRoleDbLoader, leaving other loaders'
    // entries in place.
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "tab_institution_role.db";
  }

}
