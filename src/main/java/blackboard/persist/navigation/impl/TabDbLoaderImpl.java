package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.navigation.TabDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * DB loader class for Tab.
 *
 * @deprecated
 */
@Deprecated
public class TabDbLoaderImpl extends NewBaseDbLoader<Tab> implements TabDbLoader
{

  ////////////////////////////////////////////////////////////////////////////
  // TabDbLoader IMPLEMENTATION
  ////////////////////////////////////////////////////////////////////////////
  /**
   * Loads a Tab by ID from the database using the BBMapping structure.
   *
   * @param id Id of the Tab to load from the database
   * @return Tab
   */
  public Tab loadById(final Id id)
      throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Loads a Tab by ID from the database using the BBMapping structure.
   *
   * @param id Id of the Tab to load from the database
   * @param con Connection if one already exists
   * @return Tab
   */
  public Tab loadById(final Id id, final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // attempt to retrieve the object from the cache to see if it exists
    CacheKey ck = new CacheKey("TabDbLoader", "loadById");
    // The key is the loader name, the method name and the id, so refreshCache's loader filter
    // clears these entries; loadAll also writes entries under this same key.
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }

    // A null from the cache means a miss; a cached Tab is returned as is, without a database read.
    if (value != null)
    {
      return (Tab) value;
    }

    // since the Tab was not in the cache, the Tab needs to be loaded from the
    // database (through Tab's own annotation mapping: Tab is no BbObject, which TabDbMap maps)
    SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(Tab.class));
    query.addWhere("id", id);

    // The loaded Tab is cached before it is returned; a cache write failure turns a successful
    // load into a PersistenceException.
    value = super.loadObject(query, con);

    // add the object to the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (Tab) value;
  }

  /**
   * Loads a Tab from the database using its 'navigationItemHandle'.
   */
  public Tab loadByNavigationItem(String handle)
      throws KeyNotFoundException, PersistenceException
  {
    return loadByNavigationItem(handle, null);
  }

  /**
   * Loads a Tab from the database using its 'navigationItemHandle'.
   */
  public Tab loadByNavigationItem(String handle, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // attempt to retrieve the object from the cache to see if it exists
    CacheKey ck = new CacheKey("TabDbLoader", "loadByNavigationItem");
    // The handle is the only parameter, so equal handles share one entry whatever connection is
    // passed.
    ck.addParameter(handle);
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }

    if (value != null)
    {
      return (Tab) value;
    }

    // since the Tab was not in the cache, the Tab needs to be loaded from the
    // database
    SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(Tab.class));
    // "navigationItemHandle" is the mapped property name, which Tab binds to the internal_handle
    // column.
    query.addWhere("navigationItemHandle", handle);

    value = super.loadObject(query, con);

    // add the object to the cache
    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (Tab) value;
  }

  /**
   * Loads all Tab objects.
   *
   * @return a list of Tab objects.
   */
  public List<Tab> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Loads all Tab objects.
   *
   * @param con Connection if one already exists
   * @return a list of Tab objects.
   */
  public List<Tab> loadAll(final Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // attempt to retrieve the object from the cache to see if it exists
    CacheKey ck = new CacheKey("TabDbLoader", "loadAll");
    CacheEh cache = _pm.getCache();
    Object value = null;

    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }

    if (value != null)
    {
      return (List<Tab>) value;
    }

    // since the object was not in the cache, it needs to be loaded from the
    // database
    SimpleSelectQuery query = new SimpleSelectQuery(AnnotationMappingFactory.getMap(Tab.class));
    // The list is ordered by the position property, the position column.
    query.addOrderBy("position");
    List<Tab> lst = super.loadList(query, con);

    // add the list and each loaded Tab object to the cache
    try
    {
      // The whole list is cached under a key with no parameters, so it stays until refreshCache
      // clears the loader's entries.
      cache.addEntry(ck, lst);
    }
    catch (Exception e)
    {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    // Each Tab is also cached under its loadById key, so a later loadById for any of them needs no
    // query; this overwrites any older entry for that id.
    for (int i = 0; i < lst.size(); i++)
    {
      Tab t = lst.get(i);
      CacheKey keyById = new CacheKey("TabDbLoader", "loadById");
      keyById.addParameter(t.getId());

      try
      {
        cache.addEntry(keyById, t);
      }
      catch (Exception e)
      {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return lst;
  }


  /**
   * This result is never cached and always runs a fresh query on a new connection.
   */
  public List<Tab> loadAllForUser(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
      LoadForUserQuery query = new LoadForUserQuery(userId);

      return super.loadList(query, null);
  }


  /**
   * Selects the tabs linked through domain_tab_vw to a domain of the user, where the user's system
   * role holds the tab view entitlement.
   */
  private class LoadForUserQuery extends UnmarshallSelectQuery
  {
    Id _userId;

    LoadForUserQuery(Id userId)
    {
      _userId = userId;
    }

    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "t" must match the alias used in the SQL below so that column names resolve.
      return new DbBbObjectMapUnmarshaller(AnnotationMappingFactory.getMap(Tab.class), "t");
    }

    @Override
    protected Statement prepareStatement(final Connection con)
        throws SQLException
    {
      // The %s is filled with the mapped select column list for alias "t"; only values go through
      // the ? parameters.
      String sqlMsSql =
                      "select %s from tab t  " +
                      "where t.pk1 in ( " +
                      "select dt.tab_pk1 from domain_tab_vw dt, user_domain_vw ud, system_roles_entitlement sre " +
                      " where dt.domain_pk1 = ud.domain_pk1" +
                      " and ud.user_pk1 = ? " +
                      " and ud.system_role = sre.system_role" +
                      " and sre.entitlement_uid = ? ) order by t.position";
      String sql = String.format(sqlMsSql, AnnotationMappingFactory.getMap(Tab.class).getSelectColumnListSql("t"));
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _userId);
      // The entitlement is bound as parameter 2, so the user must reach the tab through a system
      // role that holds it.
      DbUtil.setString(stmt, 2, "system.portaloptions.managetabs.VIEW");
      return stmt;
    }
  }


  public void refreshCache()
  {
    FilterCacheByLoader filter =
                      new FilterCacheByLoader("TabDbLoader");
    // Clears every cache entry whose key was built with loader name "TabDbLoader", which covers
    // all three cached lookups above.
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "tab.db";
  }
}
