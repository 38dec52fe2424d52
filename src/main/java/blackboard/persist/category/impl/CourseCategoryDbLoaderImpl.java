package blackboard.persist.category.impl;

import blackboard.data.category.CategoryRoleAssociation;
import blackboard.data.category.CourseCategory;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.CourseCategoryDbLoader;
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
import java.util.List;
import java.util.Map;

/**
 * The class CourseCategoryDbLoaderImpl represents a Loader for Course Category DataObjects
 * <p>CourseCategory objects contain information pertaining to Course Categories in Blackboard
 * </p>
 *
 * @see blackboard.data.category.CourseCategory#
 * @see blackboard.persist.category.CourseCategoryDbPersister
 *
 *
 */
public class CourseCategoryDbLoaderImpl extends NewBaseDbLoader<CourseCategory> implements CourseCategoryDbLoader
{

  /**
   * Load a single CourseCategory by ID.
   * @param id of the CourseCategory object to load.
   * @return CourseCategory object with  the given ID.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   *
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadById(blackboard.persist.Id)
   */
  public CourseCategory loadById(Id id) throws KeyNotFoundException, PersistenceException
  {
    return loadById(id, (Connection) null);
  }

  /**
   * Load a single CourseCategory by ID.
   * @param id of the CourseCategory object to load.
   * @param con a db connection
   * @return CourseCategory object with  the given courseId.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   *
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadById(blackboard.persist.Id, Connection)
   */
  public CourseCategory loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Keys are tagged "CourseCategoryDbLoader" so refreshCache can drop every entry this loader
    // added in one filtered clear.
    CacheKey ck = new CacheKey("CourseCategoryDbLoader", "loadById");    
    ck.addParameter(id);
  
    CacheEh cache = _pm.getCache();
    Object value = null;
    
    try
    {
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving entry from cache.", e);
    }
    
    if(value != null)
    {
      return (CourseCategory)value;
    }
    
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("id", id);

    // The row is loaded without the role associations, so the cached entry is the light form of
    // the category.
    value = super.loadObject(query, con);    

    try
    {
      // Reached only after a successful load, so a missing id is not cached and each later call
      // queries again.
      cache.addEntry(ck, value);        
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }
    
    return (CourseCategory)value;
  }

  /**
   * Bypasses the cache in both modes, so each call reads the database and never stores its result.
   */
  public CourseCategory loadById(Id id, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("id", id);

    CourseCategory value = super.loadObject(query, con);
    if(heavy)
    {
      // The role query takes the requested id rather than value.getId(); both name the same row
      // once loadObject has returned.
      LoadRoleAssociations roleQuery = new LoadRoleAssociations(id);
      List<CategoryRoleAssociation> roles = new QueryLoader<CategoryRoleAssociation>().loadList(this, roleQuery, null);
      for (CategoryRoleAssociation roleAssoc : roles)
      {
        // Roles are appended to whatever list the freshly loaded object holds; nothing here clears
        // it first.
        value.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }
    return value;
  }

  /**
   * Finds a category with a given title.
   *
   * @param title    category title
   * @return unique category instance
   * @throws KeyNotFoundException if category data could not be found
   * @throws PersistenceException
   */
  public CourseCategory loadByTitle(String title) throws KeyNotFoundException, PersistenceException
  {
    return loadByTitle(title, (Connection)null);
  }

  /**
   * Finds a category with a given title.
   *
   * @param title    category title
   * @param con      a DB connection
   * @return unique category instance
   * @throws KeyNotFoundException if category data could not be found
   * @throws PersistenceException
   */
  public CourseCategory loadByTitle(String title, Connection con) throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("CourseCategoryDbLoader", "loadByTitle");    
    ck.addParameter(title);
  
    CacheEh cache = _pm.getCache();
    Object value = null;
    
    try
    {
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving entry from cache.", e);
    }
    
    if(value != null)
    {
      return (CourseCategory)value;
    }
    
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("Title", title);

    value = super.loadObject(query, con);    

    try
    {
      cache.addEntry(ck, value);        
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error adding entry to cache.", e);
    }
    
    return (CourseCategory)value;
  }

  /**
   * Finds a category with a given title, optionally loading its role associations.
   * 
   * @param title    category title
   * @param con      a DB connection
   * @param heavy    whether the role associations should be loaded with the object
   * @return unique category instance
   * @throws KeyNotFoundException if category data could not be found
   * @throws PersistenceException
   */
  public CourseCategory loadByTitle(String title, Connection con, boolean heavy) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("Title", title);

    // The heavy branch needs this object's id, so the category must load before its roles can be
    // queried.
    CourseCategory value = super.loadObject(query, con);
    if(heavy)
    {
      LoadRoleAssociations roleQuery = new LoadRoleAssociations(value.getId());
      List<CategoryRoleAssociation> roles = new QueryLoader<CategoryRoleAssociation>().loadList(this, roleQuery, null);
      for (CategoryRoleAssociation roleAssoc : roles)
      {
        value.getPortalRoles().add(roleAssoc.getPortalRole());
      }
    }
    return value;
  }

  /**
   * Returns a list of all categories.
   * 
   * @return list of all categories
   * @throws PersistenceException
   */
  public List<CourseCategory> loadAll() throws PersistenceException
  {
    return loadAll((Connection)null);
  }

  /**
   * Returns a list of all categories.
   * 
   * @param con      a DB connection
   * @return list of all categories
   * @throws PersistenceException
   */
  public List<CourseCategory> loadAll(Connection con) throws PersistenceException
  {
    // A hit returns the cached list, but a miss never adds one, so this key is filled only by
    // other code sharing it.
    CacheKey ck = new CacheKey("CourseCategoryDbLoader", "loadAll");    
  
    CacheEh cache = _pm.getCache();
    Object value = null;
    
    try
    {
      value = cache.getValue(ck);
    }
    catch(Exception e)
    {
      throw new PersistenceException("Error retrieving entry from cache.", e);
    }
    
    if(value != null)
    {
      return (List<CourseCategory>)value;
    }
    
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addOrderBy("Title");

    // Unlike loadById and loadByTitle, the loaded list is returned without being written to the
    // cache.
    return super.loadList(query, con);    
  }

  /**
   * Returns all categories set visible on the front page for the given user.
   * 
   * @param userId   user ID
   * @return a list of categories that will be visible on the front page
   * @throws PersistenceException
   */
  public List<CourseCategory> loadFrontPageDisplayCategories(Id userId) throws PersistenceException
  {
    return loadFrontPageDisplayCategories(userId, (Connection)null);
  }

  /**
   * Returns all categories set visible on the front page for the given user.
   * 
   * @param userId   user ID
   * @param con      a DB connection
   * @return a list of categories that will be visible on the front page
   * @throws PersistenceException
   */
  public List<CourseCategory> loadFrontPageDisplayCategories(Id userId, Connection con) throws PersistenceException
  {
    FrontPageCategoriesSelectQuery query = new FrontPageCategoriesSelectQuery(userId);
    return super.loadList(query, con);
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadRootCategories()
   */
  public List<CourseCategory> loadRootCategories() throws PersistenceException
  {
    return loadRootCategories(false);
  }

  /**
   * Returns only root categories (those with no parent).
   * 
   * @param bHeavy   a boolean that specifies if heavy data should be loaded with the object
   * @return list of root course categories
   * @throws PersistenceException
   */
  public List<CourseCategory> loadRootCategories(boolean bHeavy) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addNullWhere("ParentId");
    List<CourseCategory> children = super.loadList(query, null);

    if(bHeavy)
    {
      // A null parent makes the role query match categories whose parent column is null, the same
      // rows as the roots.
      LoadChildrenRoleAssociations assocQuery = new LoadChildrenRoleAssociations(null);
      joinRoleList(children, assocQuery);
    }

    return children;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadChildren(blackboard.persist.Id)
   */
  public List<CourseCategory> loadChildren(Id parentId) throws PersistenceException
  {
    return loadChildren(parentId, false);
  }

  /**
   * Returns children categories of the given category. Results are sorted by title.
   * 
   * @param parentId parent category ID
   * @param bHeavy   a boolean that specifies if heavy data should be loaded with the object
   * @return list of children course categories
   * @throws PersistenceException
   */
  public List<CourseCategory> loadChildren(Id parentId, boolean bHeavy) throws PersistenceException
  {
    List<CourseCategory> children = null;

    // A missing or unset parent means the root categories are wanted
    if(null == parentId || Id.UNSET_ID.equals(parentId))
    {
      // This branch always loads the light form; roles are joined below when bHeavy is set.
      children = loadRootCategories();
    }
    else
    {
      SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
      query.addWhere("ParentId", parentId);
      query.addOrderBy("Title");
      children = super.loadList(query, null);
    }

    if(bHeavy)
    {
      // parentId may still be null or UNSET_ID here; both select root roles through a null parent.
      LoadChildrenRoleAssociations query = new LoadChildrenRoleAssociations(Id.UNSET_ID.equals(parentId) ? null : parentId);
      joinRoleList(children, query);
    }
    
    return children;
  }

  /*
   * (non-Javadoc)
   * @see blackboard.persist.category.CourseCategoryDbLoader#loadAllowedChildren(blackboard.persist.Id,
   *                                                                            blackboard.persist.Id)
   */
  public List<CourseCategory> loadAllowedChildren(Id parentId, Id userId) throws PersistenceException
  {
    return loadAllowedChildren(parentId, userId, (Connection)null);
  }

  /**
   * Returns children categories of the given category. Results are sorted by title.
   * 
   * @param parentId parent category ID
   * @param userId   ID of the user allowe categories belong to
   * @param con      a DB connection
   * @return list of children course categories
   * @throws PersistenceException
   */
  public List<CourseCategory> loadAllowedChildren(Id parentId, Id userId, Connection con) throws PersistenceException
  {
    LoadAllowedChildrenQuery query = new LoadAllowedChildrenQuery(parentId, userId);
    // The connection argument is not passed on; the query runs on a connection the base loader
    // chooses.
    return super.loadList(query, (Connection)null);
  }

  /**
   * Returns a category path to the given category. The last category in the list is the CourseCategory for
   * the given category ID, previous ones are its parents in backward order. The first category in the list
   * is a root category for the given category in its currently active hierarchy.
   *
   * @param targetId category ID
   * @return category path sorted in backward order
   * @throws PersistenceException
   */
  public List<CourseCategory> loadPath(Id targetId) throws PersistenceException
  {
    return loadPath(targetId, null);
  }

  /**
   * Returns a category path to the given category. The last category in the list is the CourseCategory for
   * the given category ID, previous ones are its parents in backward order. The first category in the list
   * is a root category for the given category in its currently active hierarchy.
   * 
   * @param targetId category ID
   * @param con      database connection
   * @return category path sorted in backward order
   * @throws PersistenceException
   */
  public List<CourseCategory> loadPath(Id targetId, Connection con) throws PersistenceException
  {
    return loadPath(targetId, con, false);
  }

  public List<CourseCategory> loadPath(Id targetId, Connection con, boolean bHeavy) throws PersistenceException
  {
    // "gc" is the table alias the path query uses; it matches the alias in the other category
    // queries.
    LoadPathQuery query = new LoadPathQuery(CourseCategoryDbMap.MAP, "gc", targetId);
    // The con argument is not used here either; the list comes back root first and ends with the
    // target.
    List<CourseCategory> list = super.loadList(query, (Connection)null);

    if(bHeavy && !list.isEmpty())
    {
      LoadRoleAssociationsForList roleQuery = new LoadRoleAssociationsForList(list);
      joinRoleList(list, roleQuery);
    }
    
    return list;
  }

  /**
   * Clears only entries whose key names this loader, so other loaders' cached data stays.
   */
  public void refreshCache()
  {
    FilterCacheByLoader filter = new FilterCacheByLoader("CourseCategoryDbLoader");

    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "gateway_categories.db";
  }

  private void joinRoleList(List<CourseCategory> categories, UnmarshallSelectQuery query) throws PersistenceException
  {
    // Indexes categories by id so each association row can be attached to its category in one
    // pass.
    Map<Id, CourseCategory> map = new HashMap<Id, CourseCategory>();
    
    for (Object obj : categories)
    {
      CourseCategory cat = (CourseCategory) obj;
      map.put(cat.getId(), cat);
    }

    List<CategoryRoleAssociation> associations = new QueryLoader<CategoryRoleAssociation>().loadList(this, query, null);
    
    for (CategoryRoleAssociation roleAssoc : associations)
    {
      // Every association must belong to a category in the list; a row for any other id gives null
      // here and fails on the next line.
      CourseCategory cat = map.get(roleAssoc.getCategoryId());
      cat.getPortalRoles().add(roleAssoc.getPortalRole());
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////////
  // query classes
  ///////////////////////////////////////////////////////////////////////////////////

  /**
   * The class FrontPageCategoriesSelectQuery is used to support the loadFrontPageDisplayCategories method
   */
  final class FrontPageCategoriesSelectQuery extends UnmarshallSelectQuery
  {
    private Id _userId = null;
    private DbObjectMap _map = null;
    private final String [] _fields = new String[] {"id", "Title",
                                                "BatchUid", "FrontPageInd",
                                                "ParentId"};

    FrontPageCategoriesSelectQuery(Id userId)
    {
      _userId = userId;
      _map = new FilteredDbObjectMap(CourseCategoryDbMap.MAP, _fields);
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map, "gc");
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _map.getSelectColumnListSql("gc"));
      sql.append("  FROM " + _map.getTableName("gc"));
      // A row qualifies if it is a root or is flagged for the front page, and it must also be
      // allowed for the user.
      sql.append(" WHERE ( gc.gatewaycat_pk1 IS NULL OR gc.frontpage_ind = 'Y' )");
      sql.append("       AND gc.pk1 IN ( ");
      // SQL Server calls the table function directly with the id inlined into the text, so no
      // parameter is bound for it.
      if(getBbDatabase().isSqlServer())
      {
        sql.append("SELECT acc.pk1 FROM allowed_course_categories( ");
        sql.append(Bb5Util.getIdValue(_userId)).append(" ) acc");
      }
      else
      {
        // Oracle wraps the function in TABLE() and binds the user id as the only parameter.
        sql.append("SELECT acc.pk1 FROM TABLE( allowed_course_categories( ? ) ) acc");
      }
      sql.append(" ) ORDER BY gc.title");

      // Checked after the SQL text is built; on SQL Server getIdValue has already read the id by
      // this point.
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      if(getBbDatabase().isOracle())
      {
        Bb5Util.setId(stmt, 1, _userId);
      }
      return stmt;
    }

  }

  /**
   * The class LoadAllowedChildrenQuery is used to support the loadAllowedChildren method
   */
  final class LoadAllowedChildrenQuery extends UnmarshallSelectQuery
  {
    private Id _parentId = null;
    private Id _userId = null;
    DbObjectMap _map = null;
    private final String [] _fields = new String[] {"id", "Title"};

    LoadAllowedChildrenQuery(Id parentId, Id userId)
    {
      _parentId = parentId;
      _userId = userId;
      
      _map = new FilteredDbObjectMap(CourseCategoryDbMap.MAP, _fields);
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(_map,"gc");
    }

    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + _map.getSelectColumnListSql("gc"));
      sql.append("  FROM " + _map.getTableName("gc"));
      // The parent id is always parameter 1, so on Oracle the user id becomes parameter 2.
      sql.append(" WHERE gc.gatewaycat_pk1 = ?");
      sql.append("       AND gc.pk1 IN ( ");
      if(getBbDatabase().isSqlServer())
      {
        sql.append("SELECT acc.pk1 FROM allowed_course_categories( ");
        sql.append(Bb5Util.getIdValue(_userId)).append(" ) acc");
      }
      else
      {
        sql.append("SELECT acc.pk1 FROM TABLE( allowed_course_categories( ? ) ) acc");
      }
      sql.append(" ) ORDER BY gc.title");

      // Both ids must be set; a root-level call with no parent is not supported by this query.
      _parentId.assertIsSet();
      _userId.assertIsSet();

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _parentId);
      if(getBbDatabase().isOracle())
      {
        Bb5Util.setId(stmt, 2, _userId);
      }
      return stmt;
    }

  }

  /**
   * Loads the role rows for one category, nesting each role's id, RoleID and RoleName under
   * "portalRole".
   */
  private final class LoadRoleAssociations extends UnmarshallSelectQuery
  {
    Id _id;
    String[] _roleFields = new String[]{"id", "RoleID", "RoleName"};

    LoadRoleAssociations(Id id)
    {
      _id = id;
    }
    
    private FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.GC_MAP, "gcr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("select ")
          .append(CategoryRoleAssociationDbMap.GC_MAP.getSelectColumnListSql("gcr")).append(", ").append(_roleMap.getSelectColumnListSql("ir"))
          .append(" from gateway_categories_roles gcr, institution_roles ir ")
          .append(" where gcr.gateway_categories_pk1 = ? and gcr.institution_roles_pk1 = ir.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      Bb5Util.setId(stmt, 1, _id);
      return stmt;
    }
  }

  private final class LoadChildrenRoleAssociations extends UnmarshallSelectQuery
  {
    Id _parentId;
    String[] _roleFields = new String[]{"id", "RoleID", "RoleName"};
    private FilteredDbObjectMap _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);

    LoadChildrenRoleAssociations(Id parentId)
    {
      _parentId = parentId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.GC_MAP, "gcr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      // The select column order differs from the other role queries; the unmarshaller maps columns
      // by the "ir" and "gcr" prefixes.
      sql.append("select ").append(_roleMap.getSelectColumnListSql("ir")).append(", ").append(CategoryRoleAssociationDbMap.GC_MAP.getSelectColumnListSql("gcr"))
          .append(" from gateway_categories gc, gateway_categories_roles gcr, institution_roles ir ");
      // A null parent selects root categories with IS NULL, since "= ?" with a null value matches
      // no rows.
      if(_parentId != null)
      {
        sql.append("where gc.gatewaycat_pk1 = ? ");
      }
      else
      {
        sql.append("where gc.gatewaycat_pk1 is null ");
      }
      sql.append("and gc.pk1 = gcr.gateway_categories_pk1 ").append("and gcr.institution_roles_pk1 = ir.pk1");

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      if(_parentId != null)
      {
        Bb5Util.setId(stmt, 1, _parentId);
      }
      return stmt;
    }  
  }

  private final class LoadRoleAssociationsForList extends UnmarshallSelectQuery
  {
    List<CourseCategory> _list = null;
    FilteredDbObjectMap _roleMap = null;
    String[] _roleFields = new String[]{"id", "RoleID", "RoleName"};

    LoadRoleAssociationsForList(List<CourseCategory> list)
    {
      _list = list;
      _roleMap = new FilteredDbObjectMap(PortalRoleDbMap.MAP, _roleFields);
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(CategoryRoleAssociationDbMap.GC_MAP, "gcr");
      um.addNestedMapping("portalRole", _roleMap, "ir");
      return um;
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuffer sql = new StringBuffer();
      sql.append("SELECT " + CategoryRoleAssociationDbMap.GC_MAP.getSelectColumnListSql("gcr") + ",");
      sql.append("       " + _roleMap.getSelectColumnListSql("ir"));
      sql.append("  FROM " + CourseCategoryDbMap.MAP.getTableName("gc") + ",");
      sql.append("       " + CategoryRoleAssociationDbMap.GC_MAP.getTableName("gcr") + ",");
      sql.append("       " + PortalRoleDbMap.MAP.getTableName("ir"));
      sql.append(" WHERE gc.pk1 = gcr.gateway_categories_pk1");
      sql.append("       AND gcr.institution_roles_pk1 = ir.pk1");

      // With an empty list the IN clause is left out, so the query returns associations for every
      // category.
      if(_list.size() > 0)
      {
        sql.append(" AND gc.pk1 IN ( ");
        for(int i = 0; i < _list.size(); ++i)
        {
          // Adds one placeholder per category, for example "?, ?, ?" for three, and these are
          // bound in list order below.
          sql.append(i > 0 ? ", ?" : "?");
        }
        sql.append(" )");
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());
      for(int i = 0; i < _list.size(); ++i)
      {
        // JDBC parameters are 1-based, so element i binds to position i + 1.
        Bb5Util.setId(stmt, i + 1, _list.get(i).getId());
      }
      return stmt;
    }
  }

  /**
   * Load a single CourseCategory by batch uid.
   * @param batchUid of the CourseCategory object to load.
   * @return CourseCategory object with the given batch uid.
   * @throws PersistenceException
   * @throws KeyNotFoundException
   */
  public CourseCategory loadByBatchUid(String batchUid) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(CourseCategoryDbMap.MAP);
    query.addWhere("BatchUid", batchUid);
    return super.loadObject(query, null);
  }
}
