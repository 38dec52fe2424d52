package blackboard.persist.category.impl;

import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.OrganizationCategory;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.category.OrganizationCategoryDbLoader;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.LoadPathQuery;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.FilteredDbObjectMap;
import blackboard.persist.role.impl.PortalRoleDbMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Database loader for OrganizationCategory objects.
 */
public class OrganizationCategoryDbLoaderImpl extends NewBaseDbLoader<OrganizationCategory> implements OrganizationCategoryDbLoader
{
  /**
   * Loads a OrganizationCategory object by id.
   * @param id The id of the OrganizationCategory to load
   * @return OrganizationCategory - loaded OrganizationCategory object.
   * @throws KeyNotFoundException - key not located in the Database.
   * @throws PersistenceException - general error
   */
  public OrganizationCategory loadById(Id id)
    throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, null);
  }

    /**
     * @param id The id of the OrganizationCategory to load.
     * @param con The connection to perform the load on. If null, a new connection will be retrieved.
     * @return OrganizationCategory
     * @throws KeyNotFoundException
     * @throws PersistenceException
     */
    public OrganizationCategory loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // The key is the loader name plus id; refreshCache clears by that loader name, so both
        // must stay the same.
        CacheKey ck = new CacheKey("OrganizationCategoryDbLoader", "loadById");
        ck.addParameter(id);
        CacheEh cache = _pm.getCache();
        Object value = null;

        // retrieve from cache
        try
        {
            value = cache.getValue(ck);
        }
        catch (Exception e)
        {
            // A cache failure is raised as an unchecked exception, not a PersistenceException.
            throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
        }
        if (value != null)
        {
            // Cached objects are returned as shared instances, so callers must not change them.
            return (OrganizationCategory) value;
        }

        final SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
        query.addWhere("id", id);

        // An unknown id throws here, so a missing key is never stored in the cache.
        value = super.loadObject(query, con);



        // add to cache
        try
        {
            cache.addEntry(ck, value);
        }
        catch (Exception e)
        {
            throw new PersistenceRuntimeException("Error putting entry into cache.", e);
        }

        return (OrganizationCategory) value;
    }

  /**
   * Loads a OrganizationCategory object by id.
   * @param id The id of the OrganizationCategory to load.
   * @param con The connection to perform the load on. If null, a new connection
   *            will be retrieved.
   * @param roles If true, we will load associated roles.  If false, we won't.
   * @return OrganizationCategory - loaded OrganizationCategory object.
   * @throws KeyNotFoundException - key not located in the Database.
   * @throws PersistenceException - general error
   */
  public OrganizationCategory loadById(Id id, Connection con, boolean roles)
    throws KeyNotFoundException, PersistenceException
  {
    // This overload skips the cache, so role data is never mixed into the cached shared object.
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    query.addWhere("id", id);

    OrganizationCategory value = (OrganizationCategory) super.loadObject(query, con);

    if(roles)
    {
      LoadRoleAssociations roleQuery = new LoadRoleAssociations(id);
      // A null connection is used for the role query, so it runs apart from con.
      List<CategoryRoleAssociation> roleAssociations = (new QueryLoader<CategoryRoleAssociation>()).loadList(this, roleQuery, null);

      for (Iterator roleIterator = roleAssociations.iterator(); roleIterator.hasNext();)
      {
        CategoryRoleAssociation roleAssoc = (CategoryRoleAssociation)roleIterator.next();
        // Roles are added to the loaded category; a category with no role rows keeps an empty
        // list.
        value.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }

    return value;
  }

  public List<OrganizationCategory> loadAll()
    throws PersistenceException
  {
    return loadAll(null);
  }

  /**
   * To load all categories
   * @return  list of categories or empty list to honor the contract
   * @throws PersistenceException
   */
  public List<OrganizationCategory> loadAll(Connection con)
  throws PersistenceException
  {
    // The key has no parameters, so one entry stands for the full list.
    CacheKey ck = new CacheKey("OrganizationCategoryDbLoader", "loadAll");

    CacheEh cache = _pm.getCache();

    Object value = null;

    // retrieve from cache
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
    }

    // if found in cache, return immediately
    if (null != value)
      return (List<OrganizationCategory>)value;

    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    // Sorting by Title gives callers a stable order.
    query.addOrderBy("Title");

    // The loaded list is not added to the cache here, so the lookup above hits only if something
    // else stored the entry.
    return super.loadList(query, con);
  }

  /**
   * Loads the list of OrganizationCategories that qualify for display on the
   * front page of the site module that represents the content of the designated
   * category.
   *
   * A category qualifies if it is a root category or is set to display on the
   * front page, and it is one of the categories the given user is allowed to see.
   *
   * @return List
   *          The list of categories that should be displayed on the front page.
   * @throws PersistenceException
   *           If a general error has occurred.
   */
  public List<OrganizationCategory> loadFrontPageDisplayCategories(Id userId)
      throws PersistenceException
  {
    return loadFrontPageDisplayCategories(userId, null);
  }

  /**
   * Loads the list of OrganizationCategories that qualify for display on the
   * front page of the site module that represents the content of the designated
   * category.
   *
   * @param con The connection to perform the load on. If null, a new connection
   *            will be retrieved.
   * @return List
   *          The list of categories that should be displayed on the front page.
   * @throws PersistenceException
   *           If a general error has occurred.
   */
  public List<OrganizationCategory> loadFrontPageDisplayCategories(Id userId, Connection con)
    throws PersistenceException
  {
      // Visibility is worked out by the database function allowed_org_categories for this user.
      FrontPageCategoriesSelectQuery query = new FrontPageCategoriesSelectQuery(userId); 
      return super.loadList(query, con);
  }

  /**
   * @param parentId The id of the parent OrganizationCategory.
   * @return List
   * @throws PersistenceException
   */
  public List<OrganizationCategory> loadChildren(Id parentId)
    throws PersistenceException
  {
    return loadChildren(parentId, false);
  }

  /**
   * @param parentId The id of the parent OrganizationCategory.
   * @param componentRoles If true, we will load associated portal roles.  If false, we won't.
   * @return List
   * @throws PersistenceException
   */
  public List<OrganizationCategory> loadChildren(Id parentId, boolean componentRoles)
    throws PersistenceException
  {
      List<OrganizationCategory> children;
      // A null or unset parent means the top level, so root categories are loaded instead.
      if (null != parentId && !Id.UNSET_ID.equals(parentId))
      {
          SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
          query.addWhere("ParentId", parentId);
          children = super.loadList(query, null);
      }
      else
      {
          children = loadRootCategories();
      }
      if(componentRoles)
      {
        // For roots a null parent is passed, so the role query matches rows whose parent is null.
        LoadChildrenRoleAssociations query = new LoadChildrenRoleAssociations(
            (null != parentId && !Id.UNSET_ID.equals(parentId)) ? parentId : null);
        joinRoleList(children, query);
      }
      return children;
  }

  /**
   * The list of categories that the user specified in the userId is allowed
   * to see as a child category from the list of categories from parentId.
   *
   * How allowed children are determined is implemented by the database function
   * allowed_org_categories().
   *
   * @param parentId The parent of the categories to be loaded.
   * @param userId   The user if for the user trying to load the categories.
   * @return List    The list of allowed children
   * @throws PersistenceException general error
   */
  public List<OrganizationCategory> loadAllowedChildren(Id parentId, Id userId)
    throws PersistenceException
  {
    return loadAllowedChildren(parentId, userId, null);
  }

    /**
     * @param parentId
     * @param userId
     * @param con
     * @return List
     * @throws PersistenceException
     */
    public List<OrganizationCategory> loadAllowedChildren(Id parentId, Id userId, Connection con)
        throws PersistenceException
    {
        LoadAllowedChildrenQuery query = new LoadAllowedChildrenQuery(parentId, userId);
        // The con argument is not passed on; the load always uses a connection from the base
        // loader.
        return super.loadList(query, null);
    }

  /**
   * Load the path to the OrganizationCategory specified by 'targetId', not including itself.  This
   * function does not perform any validations to make sure the given targetId or any of its
   * parents are valid; it simply loads each object within the tree of OrganizationCategory
   * objects, starting at the root, and ending at the "parent" of targetId.
   *
   * @param targetId The id of the category to load the path to.
   * @return List
   * @throws PersistenceException general error
   */
  public List<OrganizationCategory> loadPath(Id targetId) throws PersistenceException
  {
    return loadPath(targetId, null);
  }

  /**
   * Load the path to the OrganizationCategory specified by 'targetId', not including itself.  This
   * function does not perform any validations to make sure the given targetId or any of its
   * parents are valid; it simply loads each object within the tree of OrganizationCategory
   * objects, starting at the root, and ending at the "parent" of targetId.
   *
   * @param targetId The id of the category to load the path to.
   * @param con The connection to perform the load on. If null, a new connection will be retrieved.
   * @return List
   * @throws PersistenceException general error
   */
  public List<OrganizationCategory> loadPath(Id targetId, Connection con) throws PersistenceException
  {
    return loadPath(targetId, con, false);
  }

  /**
   * Load the path to the OrganizationCategory specified by 'targetId', not including itself.  This
   * function does not perform any validations to make sure the given targetId or any of its
   * parents are valid; it simply loads each object within the tree of OrganizationCategory
   * objects, starting at the root, and ending at the "parent" of targetId.
   * @param targetId
   * @param con
   * @param isHeavy - also load the associated roles
   * @return List
   * @throws PersistenceException
   */
  public List<OrganizationCategory> loadPath(Id targetId, Connection con, boolean isHeavy) throws PersistenceException
  {
    // "oc" is the table alias the path query uses; the result runs from the root down to the
    // target's parent.
    LoadPathQuery query = new LoadPathQuery(OrganizationCategoryDbMap.MAP,
                                                "oc",
                                                targetId);
    List<OrganizationCategory> list = super.loadList(query, null);

    if(isHeavy && !list.isEmpty())
    {
        LoadRoleAssociationsForList roleQuery = new LoadRoleAssociationsForList(list);
        // Roles are loaded in one query for the whole path, not one query per category.
        joinRoleList(list, roleQuery);
    }

    return list;
  }

  public List<OrganizationCategory> loadRootCategories()
    throws PersistenceException
  {
    return loadRootCategories(false);
  }

    /**
     * @param componentRoles
     * @return List
     * @throws PersistenceException
     */
    public List<OrganizationCategory> loadRootCategories(boolean componentRoles) throws PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
        // Root categories are the ones with no parent.
        query.addNullWhere("ParentId");
        List<OrganizationCategory> children = (List<OrganizationCategory>) super.loadList(query, (Connection)null);
        if(componentRoles)
        {
          LoadChildrenRoleAssociations roleQuery = new LoadChildrenRoleAssociations(null);
          joinRoleList(children, roleQuery);
        }
        return children;
    }

  /**
   * Clears this loader's entries from the cache.
   */
  public void refreshCache()
  {
    // Clears every entry whose key names this loader, both loadById and loadAll.
    FilterCacheByLoader filter = new FilterCacheByLoader("OrganizationCategoryDbLoader");
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "community_categories.db";
  }

  /**
   * Loads the role associations of one category, joined to the few role fields it needs.
   */
  private final class LoadRoleAssociations extends UnmarshallSelectQuery
  {
    Id _id;
    /**
     * Only these role properties are selected, so the nested portal roles are only partly filled.
     */
    String[] _roleFields = {"id", "RoleID", "RoleName"};

    private FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    LoadRoleAssociations(Id id)
    {
      _id = id;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      // The aliases "ccr" and "ir" must match the aliases in the SQL below.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.CC_MAP, "ccr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
            StringBuffer sql = new StringBuffer();
            sql.append("select ").
                  append(CategoryRoleAssociationDbMap.CC_MAP.getSelectColumnListSql("ccr")).append(", ").
                  append(_roleMap.getSelectColumnListSql("ir")).
                  append(" from community_categories_roles ccr, institution_roles ir ").
                  append(" where ccr.community_categories_pk1 = ? and ccr.institution_roles_pk1 = ir.pk1");

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _id);
            return stmt;
    }
  }

  /**
   * Loads role associations of all children of one parent, or of all roots when the parent is
   * null.
   */
  private final class LoadChildrenRoleAssociations extends UnmarshallSelectQuery
  {
    Id _parentId;
    String[] _roleFields = {"id", "RoleID", "RoleName"};

    private FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);


    LoadChildrenRoleAssociations(Id parentId)
    {
      _parentId = parentId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.CC_MAP, "ccr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    protected Statement prepareStatement(Connection con)
    throws SQLException
    {
            StringBuffer sql = new StringBuffer();
            sql.append("select ").
                  append(_roleMap.getSelectColumnListSql("ir")).append(", ").
                  append(CategoryRoleAssociationDbMap.CC_MAP.getSelectColumnListSql("ccr")).
                  append(" from community_categories cc, community_categories_roles ccr, institution_roles ir ");
      // SQL needs "is null" for a null parent, since "= ?" never matches null.
      if(_parentId != null)
      {
              sql.append("where cc.commcat_pk1 = ? ");
      }
      else
      {
              sql.append("where cc.commcat_pk1 is null ");
      }
            sql.append("and cc.pk1 = ccr.community_categories_pk1 ").
                  append("and ccr.institution_roles_pk1 = ir.pk1");

            PreparedStatement stmt = con.prepareStatement(sql.toString());
      // Bound only when the placeholder was written, so parameter count matches the SQL.
      if(_parentId != null)
      {
              Bb5Util.setId(stmt, 1, _parentId);
      }
            return stmt;
    }
  }

  /**
   * Selects categories that are roots or marked for the front page, limited to those this user may
   * see.
   */
  final class FrontPageCategoriesSelectQuery extends UnmarshallSelectQuery
  {
      private Id _userId = null;
      private DbObjectMap _map = null;
      private final String[] _fields = {"id", "Title", "BatchUid", "FrontPageInd", "ParentId"};

      FrontPageCategoriesSelectQuery(Id userId)
      {
          _userId = userId;
          _map = new FilteredDbObjectMap(OrganizationCategoryDbMap.MAP, _fields);
      }

      protected DbUnmarshaller createUnmarshaller()
      {
        return new DbBbObjectMapUnmarshaller(_map, "cc");
      }

      protected Statement prepareStatement(Connection con)
      throws KeyNotFoundException, SQLException
      {
              StringBuffer sql = new StringBuffer();

              sql.append("SELECT " + _map.getSelectColumnListSql("cc") );
              sql.append("  FROM " + _map.getTableName("cc") );
              sql.append(" WHERE ( cc.commcat_pk1 IS NULL OR cc.frontpage_ind = 'Y' )");
              sql.append("       AND cc.pk1 IN ( ");

              // SQL Server calls the table function directly with the id written into the SQL
              // text; other databases use TABLE( ... ) with a placeholder.
              if (getBbDatabase().isSqlServer())
              {
                  sql.append("SELECT aoc.pk1 FROM allowed_org_categories( ");
                  sql.append( Bb5Util.getIdValue(_userId) );
                  sql.append(" ) aoc");
              }
              else
              {
                  sql.append("SELECT aoc.pk1 FROM TABLE( allowed_org_categories( ? ) ) aoc");
              }
              sql.append(" ) ORDER BY cc.title");

              // Asserts the user id is set before preparing, so an unset id fails before any query
              // runs.
              _userId.assertIsSet();

              PreparedStatement stmt = con.prepareStatement(sql.toString());

              // The user id is bound only on Oracle; other non-SQL Server databases get the ?
              // placeholder but no value.
              if( getBbDatabase().isOracle() )
              {
                  Bb5Util.setId(stmt, 1, _userId);
              }

              return stmt;
      }
  }

  /**
   * Loads the children of one parent that the given user is allowed to see, only id and Title
   * filled.
   */
  final class LoadAllowedChildrenQuery extends UnmarshallSelectQuery
  {
      private Id _parentId = null;
      private Id _userId = null;
      DbObjectMap _map = null;
      private final String[] _fields = {"id", "Title"};

      LoadAllowedChildrenQuery(Id parentId, Id userId)
      {
          _parentId = parentId;
          _userId = userId;
          _map = new FilteredDbObjectMap(OrganizationCategoryDbMap.MAP, _fields);
      }

      protected DbUnmarshaller createUnmarshaller()
      {
        return new DbBbObjectMapUnmarshaller(_map, "cc");
      }

      protected Statement prepareStatement(Connection con)
          throws KeyNotFoundException, SQLException
      {
              StringBuffer sql = new StringBuffer();

              sql.append("SELECT " + _map.getSelectColumnListSql("cc") );
              sql.append("  FROM " + _map.getTableName("cc") );
              sql.append(" WHERE cc.commcat_pk1 = ?");
              sql.append("       AND cc.pk1 IN ( ");

              if (getBbDatabase().isSqlServer())
              {
                  sql.append("SELECT aoc.pk1 FROM allowed_org_categories( ");
                  sql.append( Bb5Util.getIdValue(_userId) );
                  sql.append(" ) aoc");
              }
              else
              {
                  sql.append("SELECT aoc.pk1 FROM TABLE( allowed_org_categories( ? ) ) aoc");
              }
              sql.append(" ) ORDER BY cc.title");

              _parentId.assertIsSet();
              _userId.assertIsSet();

              PreparedStatement stmt = con.prepareStatement(sql.toString());

              // The parent is always placeholder 1; the user id, where bound, is placeholder 2.
              Bb5Util.setId(stmt, 1, _parentId);
              if( getBbDatabase().isOracle() )
              {
                  Bb5Util.setId(stmt, 2, _userId);
              }

              return stmt;
      }
  }

  /**
   * Loads role associations for every category in a list in one query.
   */
  private final class LoadRoleAssociationsForList extends UnmarshallSelectQuery
  {
      List<OrganizationCategory> _list = null;
      FilteredDbObjectMap _roleMap = null;
      String[] _roleFields = {"id", "RoleID", "RoleName"};

      LoadRoleAssociationsForList(List<OrganizationCategory> list)
      {
          _list = list;
          _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);
      }

      protected DbUnmarshaller createUnmarshaller()
      {
          DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.CC_MAP, "ccr");
          um.addNestedMapping("portalRole", _roleMap, "ir");
          return um;
      }

      protected Statement prepareStatement(Connection con) throws SQLException
      {
              StringBuffer sql = new StringBuffer();

              sql.append("SELECT " + CategoryRoleAssociationDbMap.CC_MAP.getSelectColumnListSql("ccr") + ",");
              sql.append("       " + _roleMap.getSelectColumnListSql("ir"));
              sql.append("  FROM " + OrganizationCategoryDbMap.MAP.getTableName("cc") + ",");
              sql.append("       " + CategoryRoleAssociationDbMap.CC_MAP.getTableName("ccr") + ",");
              sql.append("       " + PortalRoleDbMap.MAP.getTableName("ir"));
              sql.append(" WHERE cc.pk1 = ccr.community_categories_pk1");
              sql.append("       AND ccr.institution_roles_pk1 = ir.pk1");

              // With an empty list the IN clause is left out, so the query returns associations
              // for every category.
              if( _list.size() > 0 )
              {
                  sql.append(" AND cc.pk1 IN ( " );
                  for (int i = 0; i < _list.size(); i++)
                  {
                      // One placeholder per category, comma separated; for three categories this
                      // gives "?, ?, ?".
                      sql.append(i > 0 ? ", ?" : "?");
                  }
                  sql.append(" )");
              }

              PreparedStatement stmt = con.prepareStatement(sql.toString());

              for(int i = 0; i < _list.size(); i++)
              {
                  OrganizationCategory cat = _list.get(i);
                  // JDBC parameters start at 1, hence i+1, in the same order as the placeholders.
                  Bb5Util.setId(stmt, i+1, cat.getId());
              }

              return stmt;
      }
  }

  /**
   * Join the CategoryRoleAssociation query data with the passed in list of
   * organization categories
   *
   * @param categories
   * @param query
   * @throws PersistenceException
   */
  private void joinRoleList(List<OrganizationCategory> categories, UnmarshallSelectQuery query)
  throws PersistenceException
  {
      // Indexing by id lets each association be attached to its category without a nested search.
      Map<Id, OrganizationCategory> map = new HashMap<Id, OrganizationCategory>();
      for(Iterator categoryIterator = categories.iterator(); categoryIterator.hasNext();)
      {
          OrganizationCategory cat = (OrganizationCategory)categoryIterator.next();
          map.put(cat.getId(), cat);
      }
      List<CategoryRoleAssociation> associations = (new QueryLoader<CategoryRoleAssociation>()).loadList(this, query, null);
      for (Iterator associationIterator = associations.iterator(); associationIterator.hasNext();)
      {
          CategoryRoleAssociation roleAssoc = (CategoryRoleAssociation)associationIterator.next();
          // Assumes every association belongs to a category in the list; one outside it gives null
          // and a NullPointerException.
          OrganizationCategory cat = (OrganizationCategory)map.get(roleAssoc.getCategoryId());
          cat.getPortalRoles().add(roleAssoc.getPortalRole());
      }
  }

  /**
   * Load a single OrganizationCategory by batch uid.
   */
  public OrganizationCategory loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryDbMap.MAP);
    query.addWhere("BatchUid", batchUid);
    return super.loadObject(query, null);
  }
}
