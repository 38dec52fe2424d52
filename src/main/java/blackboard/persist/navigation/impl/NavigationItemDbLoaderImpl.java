package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationItem;
import blackboard.data.navigation.NavigationItem.ComponentType;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.NavigationItemDbLoader;
import blackboard.persist.navigation.NavigationRuleManager;
import blackboard.platform.extension.service.ExtensionRegistryFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Provides methods for loading blackboard.data.navigation.NavigationItem
 *
 */
public class NavigationItemDbLoaderImpl extends NewBaseDbLoader<NavigationItem> implements NavigationItemDbLoader
{

  /**
   * Loads a NavigationItem record from the DB with the specified id.
   * @param id Primary key ID of the NavigationItem
   * @return Loaded NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem with the specified PK
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads a NavigationItem record from the DB with the specified id. 
   * @param id Primary key ID of the NavigationItem
   * @param con Database connection to use
   * @return Loaded NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem with the specified PK
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The cache key is the loader name "NavigationItemDbLoader", the method name and the id, so
    // refreshCache can clear every entry this loader adds by filtering on the loader name alone.
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      // A failed cache read is rethrown as a PersistenceException rather than falling through to
      // the database, so a broken cache stops the load.
      value = (Object)cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache", e);
    }

    // A null from the cache counts as a miss, so the database is queried each time for a key whose
    // stored value is null.
    if (value != null)
    {
      return (NavigationItem) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("id", id);
    // loadObject is expected to throw KeyNotFoundException when no row matches; in that case
    // nothing is cached and the next call queries again.
    value =  (NavigationItem) super.loadObject(query, con);

    try
    {
      // The cached object is the same instance later returned from cache hits, so callers that
      // change it also change what other callers get until refreshCache runs.
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (NavigationItem) value;
  }

  /**
   * Loads a NavigationItem record from the DB with the specified InternalHandle.
   * @param handle InternalHandle for the desired NavigationItem
   * @return Loaded NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem with the specified InternalHandle
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadByInternalHandle(String handle) throws KeyNotFoundException, PersistenceException
  {
    return loadByInternalHandle(handle, null);
  }

  /**
   * Loads a NavigationItem record from the DB with the specified InternalHandle.
   * @param handle InternalHandle for the desired NavigationItem
   * @param con Database connection to use
   * @return Loaded NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem with the specified InternalHandle
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadByInternalHandle(String handle, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The key is built from the handle string, so two handles that differ only in case get
    // separate cache entries.
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByInternalHandle");
    ck.addParameter(handle);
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
      return (NavigationItem) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("InternalHandle", handle);
    value = (NavigationItem) super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (NavigationItem) value;
  }

  /**
   * Loads list of NavigationItems for the specified application.
   * @param application Application the NavigationItems are used in
   * @return List of NavigationItems for the specified application.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified application
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByApplication(String application) throws KeyNotFoundException, PersistenceException
  {
    return loadByApplication(application, null);
  }

  /**
   * Loads list of NavigationItems for the specified application.
   * @param application Application the NavigationItems are used in
   * @param con Database connection to use
   * @return List of NavigationItems for the specified application.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified application
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByApplication(String application, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByApplication");
    ck.addParameter(application);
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
      // The cached list is returned directly, so a caller that adds to or removes from it changes
      // the cached result for later calls.
      return (List<NavigationItem>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("Application", application);
    // The list goes into the cache unfiltered and unsorted; no order is added for this lookup.
    List<NavigationItem> lst = super.loadList(query, con);
    try
    {
      cache.addEntry(ck, lst);
      return lst;
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
  }

  /**
   * Loads the NavigationItem for the specified application and ComponentType.
   * @param application Application the NavigationItems are used in
   * @param  ct ComponentType defined for the NavigationItem.
   * @return Loaded NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem for the specified application and ComponentType
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct) throws KeyNotFoundException, PersistenceException
  {
    return loadByApplicationAndComponentType(application, ct, null);
  }

  /**
   * Loads the NavigationItem for the specified application and ComponentType.
   * @param application Application the NavigationItems are used in
   * @param  ct ComponentType defined for the NavigationItem.
   * @param con Database connection to use
   * @return Loaded NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem for the specified application and ComponentType
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadByApplicationAndComponentType(String application, ComponentType ct, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByApplicationAndComponentType");
    // The application and the component type field name are joined with "_" into one key
    // parameter; for example "app" and a type whose field name is "x_y" give "app_x_y", which is
    // the same key as application "app_x" with type field name "y". ct must not be null, or this
    // line throws NullPointerException before the cache is checked.
    ck.addParameter(application + "_" + ct.toFieldName());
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
      return (NavigationItem) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("Application", application);
    query.addWhere("ComponentType", ct);
    value = (NavigationItem) super.loadObject(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (NavigationItem) value;
  }

  /**
   * Loads NavigationItem objects for the specified family and ComponentType.
   * @param family Navigation family this navigation applies to (ie: course, community, etc).
   * @param  ct ComponentType defined for the NavigationItem.
   * @return List of NavigationItems for the specified family and ComponentType.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified family and ComponentType
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct) throws KeyNotFoundException, PersistenceException
  {
    return loadByFamilyAndComponentType(family, ct, null);
  }

  /**
   * Loads NavigationItem objects for the specified family and ComponentType.
   * @param family Navigation family this navigation applies to (ie: course, community, etc).
   * @param  ct ComponentType defined for the NavigationItem.
   * @param con Database connection to use
   * @return List of NavigationItems for the specified family and ComponentType.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified family and ComponentType
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByFamilyAndComponentType(String family, ComponentType ct, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByFamilyAndComponentType");
    // Same joined key form as the application lookup: family "a_b" with field name "c" and family
    // "a" with field name "b_c" share one cache entry.
    ck.addParameter(family + "_" + ct.toFieldName());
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
      return (List<NavigationItem>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("Family", family);
    query.addWhere("ComponentType", ct);
    // Results are ordered by position so menus render in their configured order; the cached list
    // keeps that order.
    query.addOrderBy("Position");
    value = (List<NavigationItem>) super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (List<NavigationItem>) value;
  }

  /**
   * Loads NavigationItem objects for the specified family.
   * @param family Navigation family this navigation applies to (ie: course, community, etc).
   * @return List of NavigationItems for the specified family.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified family
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByFamily(String family) throws KeyNotFoundException, PersistenceException
  {
    return (List<NavigationItem>) loadByFamily(family, null);
  }

  /**
   * Loads NavigationItem objects for the specified family.
   * @param family Navigation family this navigation applies to (ie: course, community, etc).
   * @param con Database connection to use
   * @return List of NavigationItems for the specified family.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified family
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByFamily(String family, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByFamily");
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
      // The list is cached before filtering and filtered on every call, so NavigationRuleManager
      // extensions whose answers change at runtime take effect without clearing the cache. The
      // filter builds a new list, leaving the cached one unchanged.
      return applyExtensionFilter((List<NavigationItem>) value);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("Family", family);
    query.addOrderBy("Position");
    value = (List<NavigationItem>) super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return applyExtensionFilter((List<NavigationItem>) value);
  }

  /**
   * Helper method for applying NavigationRuleManager filtering to loaded NavigationItems.
   * @param navItems List of NavigationItems that need to be filtered.
   * @return List of NavigationItems 
   */
  private List<NavigationItem> applyExtensionFilter(List<NavigationItem> navItems)
  {
    List<NavigationItem> returnList = new ArrayList<NavigationItem>();
    // The extension lookup runs on every call. With no registered rule managers, every item passes
    // and the result is a copy of the input.
    Collection<NavigationRuleManager> ctxList = ExtensionRegistryFactory.getInstance().getExtensions("blackboard.platform.navigationRuleManager");

    // Input order is kept, and an item is dropped as soon as any one manager rejects it; later
    // managers are not asked about that item.
    for (NavigationItem obj : navItems)
    {
      boolean bFail = false;
      for (NavigationRuleManager navMgr : ctxList)
      {
        if (navMgr.passesFilter(obj) == false)
        {
          bFail = true;
          break;
        }

      }

      if (bFail == false)
      {
        returnList.add(obj);
      }
    }

    return returnList;
  }

  /**
   * Loads NavigationItem objects for the specified subgroup.
   * @param subgroup Name of the group this navigation applies to (ie: student)
   * @return List of NavigationItems for the specified subgroup.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified subgroup
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadBySubgroup(String subgroup) throws KeyNotFoundException, PersistenceException
  {
    return loadBySubgroup(subgroup, null);
  }

  /**
   * Loads NavigationItem objects for the specified subgroup.
   * @param subgroup Name of the group this navigation applies to (ie: student)
   * @param con Database connection to use
   * @return List of NavigationItems for the specified subgroup.
   * @throws KeyNotFoundException If there is no NavigationItem for the specified subgroup
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadBySubgroup(String subgroup, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadBySubgroup");
    ck.addParameter(subgroup);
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
      return (List<NavigationItem>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("SubGroup", subgroup);
    query.addOrderBy("Position");
    value = (List<NavigationItem>) super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (List<NavigationItem>) value;
  }

  /**
   * Loads NavigationItems by ComponentType.
   * @param ct ComponentType of the requested NavigationItems.
   * @return List of NavigationItems with the specified ComponentType.
   * @throws KeyNotFoundException If there is no NavigationItem with the specified ComponentType
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByComponentType(ComponentType ct) throws KeyNotFoundException, PersistenceException
  {
    return loadByComponentType(ct, null);
  }

  /**
   * Loads NavigationItems by ComponentType.
   * @param ct ComponentType of the requested NavigationItems.
   * @param con Database connection to use
   * @return List of NavigationItems with the specified ComponentType.
   * @throws KeyNotFoundException If there is no NavigationItem for the with the specified ComponentType
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadByComponentType(ComponentType ct, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByComponentType");
    ck.addParameter(ct);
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
      return (List<NavigationItem>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("ComponentType", ct);
    // This lookup orders by label, not by position as the family and subgroup lookups do.
    query.addOrderBy("Label");
    value = (List<NavigationItem>) super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (List<NavigationItem>) value;
  }

  /**
   * Loads all navigation items.
   * @return List of navigation items
   * @throws KeyNotFoundException If there is no data on load
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return (List<NavigationItem>) loadAll(null);
  }

  /**
   * Loads all navigation items.
   * @param con Database connection to use
   * @return List of navigation items
   * @throws KeyNotFoundException If there is no data on load
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public List<NavigationItem> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // No caching here: every call queries the database.
    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addOrderBy("Position");
    return (List<NavigationItem>) super.loadList(query, con);
  }

  /**
   * Loads NavigationItem object for the specified application
   * Special handling for the COURSE_ENTRY type; even if an item exists with the specified application identifier, it will
   * be ignored unless it is COURSE_ENTRY type.
   * @param application Application the NavigationItems are used in.
   * @param con Database connection to use
   * @return NavigationItem
   * @throws KeyNotFoundException If there is no NavigationItem for the specified application
   * @throws PersistenceException If there is a problem interacting with the DB
   */
  public NavigationItem loadByCourseApplication(String application, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Shares the application-and-component-type cache entry, so this and
    // loadByApplicationAndComponentType with COURSE_ENTRY return the same cached object.
    return loadByApplicationAndComponentType(application, ComponentType.COURSE_ENTRY, con);
  }

  /**
   * Loads the COURSE_ENTRY NavigationItem for the specified application.
   */
  public NavigationItem loadByCourseApplication(String application) throws KeyNotFoundException, PersistenceException
  {
    return loadByCourseApplication(application, null);
  }

  /**
   * Loads NavigationItems for the specified family and ComponentType.
   */
  public List<NavigationItem> loadByFamilyAndSubGroup(String family, ComponentType ct) throws KeyNotFoundException, PersistenceException
  {
    // Despite its name, this overload filters by component type, not subgroup, and ignores no
    // argument: it is identical to loadByFamilyAndComponentType without a connection.
    return loadByFamilyAndComponentType(family, ct, null);
  }

  /**
   * Loads NavigationItems for the specified family and subgroup, filtered by the registered NavigationRuleManagers.
   */
  public List<NavigationItem> loadByFamilyAndSubGroup(String family, String subgroup, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("NavigationItemDbLoader", "loadByFamilyAndSubgroup");
    // Family and subgroup are joined with "_", so "a_b"/"c" and "a"/"b_c" share a cache entry.
    ck.addParameter(family + "_" + subgroup);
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
      // As with loadByFamily, the unfiltered list is cached and the rule managers are applied on
      // each return.
      return applyExtensionFilter((List<NavigationItem>) value);
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationItemDbMap.MAP);
    query.addWhere("Family", family);
    query.addWhere("SubGroup", subgroup);
    query.addOrderBy("Position");
    value = (List<NavigationItem>) super.loadList(query, con);

    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return applyExtensionFilter((List<NavigationItem>) value);
  }

  /**
   * Clears out this object from cache.
   */
  public void refreshCache()
  {
    // Clears only the entries whose key was created with the loader name "NavigationItemDbLoader",
    // which every cached lookup in this class uses.
    FilterCacheByLoader filter = new FilterCacheByLoader("NavigationItemDbLoader");
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "navigation_item.db";
  }

}
