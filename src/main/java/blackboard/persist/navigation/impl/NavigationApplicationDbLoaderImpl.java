/*
 * Loads navigation application records, mostly through a per-lookup cache and otherwise through
 * select or join queries over the application table map. The id, application-name and all-records
 * lookups share one scheme: build a CacheKey from the loader name, the method name and its
 * argument, return a hit directly, otherwise query and store the result. loadAll also seeds the
 * two single-item keys for every row it loads. The filter, type and plug-in lookups query the
 * database on every call. refreshCache clears each entry whose key carries the loader name, and
 * each public method without a Connection delegates to its overload with a null one.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.NavigationApplication;
import blackboard.data.navigation.NavigationItem;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.navigation.NavigationApplicationDbLoader;
import blackboard.platform.plugin.PlugIn;
import blackboard.platform.plugin.impl.PlugInDbMap;
import blackboard.platform.proxytool.dao.ProxyToolDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the generic loader so that loadObject and loadList map rows through
 * NavigationApplicationDbMap, and uses the inherited _pm for cache access.
 */
public class NavigationApplicationDbLoaderImpl extends NewBaseDbLoader<NavigationApplication> implements
                                                                                             NavigationApplicationDbLoader
{
  /**
   * Loads an application by its ID
   */
  public NavigationApplication loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Cache-first lookup whose key is the loader name, "loadById" and the id, which is the same key
   * loadAll builds for each row, so ids already loaded by loadAll return without a query. Any
   * exception from the cache is rethrown as PersistenceException, so a cache failure fails the
   * lookup rather than falling back to the database.
   */
  public NavigationApplication loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // check the cache
    CacheKey ck = new CacheKey("NavigationApplicationDbLoader", "loadById");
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
      return (NavigationApplication)value;
    }

    // On a miss, selects the row whose id column matches and stores whatever loadObject returns
    // under the key before returning it.
    SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
    query.addWhere("id", id);
    value = super.loadObject(query, con);
    // add to the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (NavigationApplication)value;

  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadByApplication(java.lang.String)
   */
  public NavigationApplication loadByApplication(String application) throws KeyNotFoundException, PersistenceException
  {
    return loadByApplication(application, null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadByApplication(java.lang.String, java.sql.Connection)
   */
  public NavigationApplication loadByApplication(String application, Connection con) throws KeyNotFoundException,
                                                                                   PersistenceException
  {
    // check the cache
    CacheKey ck = new CacheKey("NavigationApplicationDbLoader", "loadByApplication");
    // Keyed by the application name string, which matches the key loadAll seeds from
    // getApplication(), so both paths share entries.
    ck.addParameter(application);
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
      return (NavigationApplication)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
    // Matches on the Application column, the same column the course-menu join uses to link
    // navigation items.
    query.addWhere("Application", application);
    value = super.loadObject(query, con);
    // add to the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    return (NavigationApplication)value;
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadAll()
   */
  public List<NavigationApplication> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadAll(java.sql.Connection)
   */
  public List<NavigationApplication> loadAll(Connection con) throws KeyNotFoundException, PersistenceException
  {
    // check the cache
    CacheKey ck = new CacheKey("NavigationApplicationDbLoader", "loadAll");
    // The key has no parameter, so one cached list serves every caller until refreshCache clears
    // it.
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
      return (List)value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
    // Rows come back ordered by Label, and the cached list keeps that order.
    query.addOrderBy("Label");
    List<NavigationApplication> lst = super.loadList(query, con);
    // add to the cache
    try
    {
      cache.addEntry(ck, lst);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    // add each one individually too
    for (int i = 0; i < lst.size(); i++)
    {
      // Seeds the loadById and loadByApplication keys with each row, so a later single lookup for
      // any loaded application is a cache hit. If one add fails, the exception stops the loop: the
      // list stays cached but the remaining rows are not seeded.
      NavigationApplication na = lst.get(i);
      CacheKey keyById = new CacheKey("NavigationApplicationDbLoader", "loadById");
      keyById.addParameter(na.getId());
      try
      {
        cache.addEntry(keyById, na);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
      CacheKey keyByApplication = new CacheKey("NavigationApplicationDbLoader", "loadByApplication");
      keyByApplication.addParameter(na.getApplication());
      try
      {
        cache.addEntry(keyByApplication, na);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }

    }
    return lst;
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadForDefaultCourseMenu(blackboard.persist.navigation.NavigationApplicationDbLoader.Type)
   */
  public List<NavigationApplication> loadForDefaultCourseMenu(Type type) throws KeyNotFoundException,
                                                          PersistenceException
  {
    return loadForDefaultCourseMenu(type, null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadForDefaultCourseMenu(blackboard.persist.navigation.NavigationApplicationDbLoader.Type, java.sql.Connection)
   */
  public List<NavigationApplication> loadForDefaultCourseMenu(Type type, Connection con) throws KeyNotFoundException,
                                                                                       PersistenceException
  {
    // Inner-joins navigation items on their Application column, so only applications with at least
    // one navigation item of component type COURSE_ENTRY are returned.
    List<NavigationApplication> outlist = new ArrayList<NavigationApplication>();
    SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, APPLICATION_ALIAS);
    SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner,
                                              NavigationItemDbMap.MAP,
                                              "nav_item",
                                              "Application",
                                              "Application",
                                              false);
    join.getCriteria().add(join.getCriteria().equal("ComponentType",
                                                    NavigationItem.ComponentType.COURSE_ENTRY));
    Criteria c = query.getCriteria();
    // type must not be null, since equals is called on it. A type other than COURSE, ORG or SYSTEM
    // adds no tool-flag condition, so GROUP, for example, is filtered by the join alone.
    if (type.equals(Type.COURSE))
    {
      c.add(c.equal("IsCrsTool", true));
    }
    else if (type.equals(Type.ORG))
    {
      c.add(c.equal("IsOrgTool", true));
    }
    else if (type.equals(Type.SYSTEM))
    {
      c.add(c.equal("IsSysTool", true));
    }
    // The application named content is always left out, whatever the type.
    c.add(c.notEqual("Application", "content"));
    // QueryLoader returns one list per joined row, with the application object at index 0, and the
    // loop keeps only that element.
    List<List<?>> queryResult = new QueryLoader<List<?>>().loadList(this, query, con);

    for (List<?> l : queryResult)
    {
      outlist.add((NavigationApplication)l.get(0));
    }
    return outlist;
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadByFilter(blackboard.persist.navigation.NavigationApplicationDbLoader.Filter)
   */
  public List<NavigationApplication> loadByFilter(Filter filter) throws KeyNotFoundException, PersistenceException
  {
    return loadByFilter(filter, null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadByFilter(blackboard.persist.navigation.NavigationApplicationDbLoader.Filter,
   *      java.sql.Connection)
   */
  @SuppressWarnings("unchecked")
  public List<NavigationApplication> loadByFilter(Filter filter, Connection con) throws KeyNotFoundException,
                                                                                PersistenceException
  {
    // A null filter, or one not matched below, returns this empty list without querying.
    List<NavigationApplication> outlist = new ArrayList<NavigationApplication>();

    if (filter != null)
    {
      if (filter.equals(Filter.PLUGIN))
      {
        // PLUGIN: inner-joins the plug-in table on the plug-in id, so only applications linked to
        // a plug-in appear, and the Status condition drops those whose plug-in is INACTIVE.
        SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, APPLICATION_ALIAS);
        query.addJoin(SimpleJoinQuery.JoinType.Inner,
                      PlugInDbMap.MAP,
                      PLUGIN_ALIAS,
                      "id",
                      "PlugInId",
                      false);
        Criteria c = query.getCriteria();
        c.add(c.notEqual("Status", PlugIn.Status.INACTIVE));
        List<List<?>> queryResult = new QueryLoader<List<?>>().loadList(this, query, con);
        for (List l : queryResult)
        {
          outlist.add((NavigationApplication)l.get(0));
        }
      }
      else if (filter.equals(Filter.PROXYTOOL))
      {
        // PROXYTOOL: same pattern against the map supplied by ProxyToolDAO, dropping rows whose
        // active_ind is N.
        SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, APPLICATION_ALIAS);
        query.addJoin(SimpleJoinQuery.JoinType.Inner,
                      ProxyToolDAO.get().getMap(),
                      PROXYTOOL_ALIAS,
                      "id",
                      "ProxyToolId",
                      false);
        Criteria c = query.getCriteria();
        c.add(c.notEqual("active_ind", "N"));
        List<List<?>> queryResult = new QueryLoader<List<?>>().loadList(this, query, con);
        for (List l : queryResult)
        {
          outlist.add((NavigationApplication)l.get(0));
        }
      }
      else if (filter.equals(Filter.BB))
      {
        // BB: applications tied to neither a plug-in nor a proxy tool, found with a plain select
        // rather than a join, so loadList returns the objects directly.
        SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
        Criteria c = query.getCriteria();
        c.add(c.isNull("PlugInId"));
        c.add(c.isNull("ProxyToolId"));
        outlist = super.loadList(query, con);
      }
    }
    return outlist;
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadByTypeAndFilter(blackboard.persist.navigation.NavigationApplicationDbLoader.Type,
   *      blackboard.persist.navigation.NavigationApplicationDbLoader.Filter)
   */
  public List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter) throws KeyNotFoundException,
                                                                                 PersistenceException
  {
    return loadByTypeAndFilter(type, filter, null);
  }

  /**
   * @see blackboard.persist.navigation.NavigationApplicationDbLoader#loadByTypeAndFilter(blackboard.persist.navigation.NavigationApplicationDbLoader.Type,
   *      blackboard.persist.navigation.NavigationApplicationDbLoader.Filter, java.sql.Connection)
   */
  public List<NavigationApplication> loadByTypeAndFilter(Type type, Filter filter, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // A null type returns this empty list. A null filter is allowed and means no restriction by
    // source.
    List<NavigationApplication> outlist = new ArrayList<NavigationApplication>();
    if (type != null)
    {
      SimpleJoinQuery query = new SimpleJoinQuery(NavigationApplicationDbMap.MAP, APPLICATION_ALIAS);
      // Marks the join query as single-object, and the results below come straight from
      // super.loadList rather than from row lists unpacked as in loadByFilter.
      query.setSingleObject(true);
      Criteria coreCriteria = query.getCriteria();
      // Tool-flag conditions are built against the ap alias. GROUP is handled here, unlike in
      // loadForDefaultCourseMenu, and an unmatched type adds no flag condition.
      CriterionBuilder criterionBuilder = coreCriteria.createBuilder(APPLICATION_ALIAS);
      Criterion criterion;
      if (type.equals(Type.COURSE))
      {
        criterion = criterionBuilder.equal("IsCrsTool", true);
        coreCriteria.add(criterion);
      }
      else if (type.equals(Type.ORG))
      {
        criterion = criterionBuilder.equal("IsOrgTool", true);
        coreCriteria.add(criterion);
      }
      else if (type.equals(Type.SYSTEM))
      {
        criterion = criterionBuilder.equal("IsSysTool", true);
        coreCriteria.add(criterion);
      }
      else if (type.equals(Type.GROUP))
      {
        criterion = criterionBuilder.equal("IsGrpTool", true);
        coreCriteria.add(criterion);
      }

      // Records whether a filter branch already ran the query, so exactly one load runs whatever
      // the filter.
      boolean bQuerySent = false;
      if (filter != null)
      {
        Criteria c = query.getCriteria();
        if (filter.equals(Filter.BB))
        {
          c.add(c.isNull("PlugInId"));
          c.add(c.isNull("ProxyToolId"));
          outlist = super.loadList(query, con);
          bQuerySent = true;
        }
        else if (filter.equals(Filter.PLUGIN))
        {
          // Unlike loadByFilter, PLUGIN here only requires a plug-in id to be set and does not
          // check the plug-in's status. PROXYTOOL likewise only checks that a proxy tool id is
          // set.
          c.add(c.isNotNull("PlugInId"));
          outlist = super.loadList(query, con);
          bQuerySent = true;
        }
        else if (filter.equals(Filter.PROXYTOOL))
        {
          c.add(c.isNotNull("ProxyToolId"));
          outlist = super.loadList(query, con);
          bQuerySent = true;
        }
      }
      // A null filter, or one outside BB, PLUGIN and PROXYTOOL, loads with the type condition
      // alone.
      if (!bQuerySent)
        outlist = super.loadList(query, con);
    }

    return outlist;
  }

  /**
   * Clears each cache entry matched by the loader name, which is the first part of every CacheKey
   * built above, so the id, application-name and all-records lookups query again on next use.
   */
  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader("NavigationApplicationDbLoader");
    _pm.getCache().clear(filter);
  }
  
  public String getCacheFileName()
  {
    return "application.db";
  }

  /**
   * Table aliases for the join queries. APPLICATION_ALIAS also scopes the criterion builder in
   * loadByTypeAndFilter.
   */
  private static final String APPLICATION_ALIAS = "ap";
  private static final String PLUGIN_ALIAS = "plugin";
  private static final String PROXYTOOL_ALIAS = "proxy_tool";

  /**
   * Loads the applications a plug-in installed.
   */
  public List<NavigationApplication> loadByPluginId(Id pluginId) throws PersistenceException
  {
    return loadByPluginId(pluginId, null);
  }

  /**
   * Not cached, so every call queries rows whose PlugInId equals the argument, and refreshCache
   * has no bearing on it.
   */
  public List<NavigationApplication> loadByPluginId(Id pluginId, Connection con) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(NavigationApplicationDbMap.MAP);
    query.addWhere("PlugInId", pluginId);
    return super.loadList(query, con);
  }
}
