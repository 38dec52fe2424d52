/*
 * Loads portal module records from the database, each public lookup either building a query over
 * the module column mapping or using a hand-written SQL statement. Id, external-reference and list
 * lookups check a shared cache first and store what they read, and each list lookup also stores
 * every module under its by-id key so later single lookups hit the cache. Heavy loads add a
 * PortalExtraInfo to each module, read separately or through a left join, and fall back to a
 * default record when none exists. Visibility queries match module groups either of type 'E' or
 * tied to the caller's institution roles; layout queries match the groups linked to a layout or
 * exclude modules already placed on it. refreshCache drops every cached entry this loader wrote.
 */
package blackboard.portal.persist.impl;

import blackboard.base.BbList;
import blackboard.data.role.PortalRole;
import blackboard.db.DbUtil;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.FilterCacheByLoader;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.PkId;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.portal.data.Module;
import blackboard.portal.data.PortalExtraInfo;
import blackboard.portal.persist.ModuleDbLoader;
import blackboard.portal.persist.PortalExtraInfoDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Most single-argument public methods pass a null connection to a two-argument overload, leaving
 * the base loader's loadObject or loadList to work out how to run the query.
 */
public class ModuleDbLoaderImpl extends NewBaseDbLoader<Module> implements
    ModuleDbLoader
{
  public final Module loadById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    return loadById(id, null);
  }

  /**
   * Cache-first lookup: the key is the loader name, the method name and the id, so a module stored
   * by loadAll, loadAllManageable or loadAllEnabled is found here without a query.
   */
  public final Module loadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The key must be built exactly this way in every method that warms it, or the warmed entries
    // and this lookup would use different keys.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }
    // A cache hit returns straight away, so a module cached by a list load is returned as it was
    // when that list was read.
    if (value != null) {
      return (Module) value;
    }

    // Only reached on a miss; the loaded module is then added to the cache, so the next call with
    // the same id is served from it.
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);

    query.addWhere("id", id);
    value = super.loadObject(query, con);

    // A failure to store is raised as PersistenceException even though the module has already been
    // read, so the caller gets no module.
    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (Module) value;
  }

  public final Module loadByExtRef(String extRef) throws KeyNotFoundException,
      PersistenceException
  {
    return loadByExtRef(extRef, null);
  }

  /**
   * Same cache-then-query pattern as loadById, under its own "loadByExtRef" key; a module cached
   * by ExtRef is not stored under its id key.
   */
  public final Module loadByExtRef(String extRef, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadByExtRef");
    ck.addParameter(extRef);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }
    if (value != null) {
      return (Module) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);

    // The external reference is matched through the "ExtRef" property of the module mapping.
    query.addWhere("ExtRef", extRef);
    value = super.loadObject(query, con);

    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }

    return (Module) value;
  }

  public final Module heavyLoadById(Id id) throws KeyNotFoundException,
      PersistenceException
  {
    return heavyLoadById(id, null);
  }

  /**
   * Goes through the cached loadById, so only the PortalExtraInfo is read fresh on each call; that
   * record is not cached here.
   */
  public final Module heavyLoadById(Id id, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    return fillInTheRest(loadById(id, con), con);
  }

  /**
   * Heavy loads the module if it is in a module group for everyone or for one of the given portal
   * roles.
   *
   * @throws KeyNotFoundException If there is no such module the roles may view.
   */
  public final Module heavyLoadByIdAndPortalRoles(final Id id, final List<PortalRole> portalRoles)
      throws KeyNotFoundException, PersistenceException
  {
    // No connection can be passed to this overload, so null is given to loadObject and to
    // fillInTheRest; portalRoles must not be null because isEmpty and the loop below both read it.
    UnmarshallSelectQuery query = new UnmarshallSelectQuery() {
      protected DbUnmarshaller createUnmarshaller()
      {
        return new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
      }
      protected Statement prepareStatement(Connection connection)
          throws SQLException
      {
        // The outer WHERE pins the module id and requires that the module belong to at least one
        // group that is either of type 'E' or tied to one of the given roles.
        StringBuilder strSql = new StringBuilder().append("SELECT ")
           .append(ModuleDbMap.MAP.getSelectColumnListSql("m"))
           .append(" FROM module m WHERE m.pk1 = ? AND m.pk1 IN ")
           .append(" ( SELECT mmg.module_pk1 FROM module_module_group mmg ")
           .append("   INNER JOIN module_group mg ON ( mmg.module_group_pk1 = mg.pk1 ) ")
           .append("   WHERE mg.module_group_type = 'E'");
        // With no roles the role clause is left out, so only 'E' groups can make the module
        // visible.
        if (!portalRoles.isEmpty())
        {
          strSql.append(" OR mg.institution_roles_pk1 IN ( ?");
          // One placeholder per role: three roles give "IN ( ?, ?, ? )".
          for (int i = 1; i < portalRoles.size(); i++)
          {
            strSql.append(", ?");
          }
          strSql.append(" )");
        }
        strSql.append(" ) ");
        PreparedStatement ps = connection.prepareStatement(strSql.toString());
        // Parameter 1 is always the module id, and the role ids follow from 2 in list order; with
        // three roles they fill slots 2, 3 and 4, matching the placeholders built above.
        Bb5Util.setId(ps, 1, id);
        int index = 2;
        for (PortalRole role : portalRoles)
        {
          Bb5Util.setId(ps, index++, role.getId());
        }
        return ps;
      }
    };
    // When no group matches, the query returns no row, and the javadoc says the result is then
    // KeyNotFoundException.
    return fillInTheRest(super.loadObject(query, null), null);
  }

  /**
   * Heavy loads the module if it is in a module group for everyone or for the primary or a
   * secondary institution role of the user.
   *
   * @throws KeyNotFoundException If there is no such module the user may view.
   */
  public final Module heavyLoadByIdAndUser(final Id id, final Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    // Same shape as the portal-role variant, but the user's roles are worked out inside the SQL
    // instead of being passed in.
    UnmarshallSelectQuery query = new UnmarshallSelectQuery() {
      protected DbUnmarshaller createUnmarshaller()
      {
        return new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
      }
      protected Statement prepareStatement(Connection connection)
          throws SQLException
      {
        // The UNION joins the user's primary institution role from users with any secondary roles
        // from user_roles, and a group tied to any of them, or of type 'E', makes the module
        // visible.
        StringBuilder strSql = new StringBuilder().append("SELECT ")
           .append(ModuleDbMap.MAP.getSelectColumnListSql("m"))
           .append(" FROM module m WHERE m.pk1 = ? AND m.pk1 IN ")
           .append(" ( SELECT mmg.module_pk1 FROM module_module_group mmg ")
           .append("   INNER JOIN module_group mg ON ( mmg.module_group_pk1 = mg.pk1 ) ")
           .append("   WHERE ( mg.module_group_type = 'E' OR mg.institution_roles_pk1 IN ( SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = ? UNION SELECT ur.institution_roles_pk1 FROM user_roles ur WHERE ur.users_pk1 = ? ) ) ) ");
        PreparedStatement ps = connection.prepareStatement(strSql.toString());
        // Slot 1 is the module id; slots 2 and 3 both take the user id, one for the users subquery
        // and one for the user_roles subquery.
        Bb5Util.setId(ps, 1, id);
        Bb5Util.setId(ps, 2, userId);
        Bb5Util.setId(ps, 3, userId);
        return ps;
      }
    };
    return fillInTheRest(super.loadObject(query, null), null);
  }

  public final BbList<Module> loadAll() throws KeyNotFoundException,
      PersistenceException
  {
    return loadAll(null);
  }

  /**
   * Caches the whole installed list under one key with no parameters, then stores each module
   * again under its loadById key.
   */
  public final BbList<Module> loadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadAll");
    CacheEh cache = _pm.getCache();

    BbList<Module> value = null;
    try {
      // A cached value under this key is taken to be the list stored below; the cast is unchecked.
      value = (BbList<Module>) cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }
    if (value != null) {
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    // Only modules marked install-available are listed, sorted by SortPriority with the false flag
    // and then by Title.
    query.addWhere("InstallAvailable", Boolean.TRUE);
    query.addOrderBy("SortPriority", false);
    query.addOrderBy("Title");
    // The list is stored before the per-module entries are written, so if a later addEntry fails
    // the list entry is already in place even though the call throws.
    value = super.loadList(query, con);

    try {
      cache.addEntry(ck, value);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    // Warming step: each module is stored under the same key loadById builds, so
    // loadById(m.getId()) then skips the database.
    for (int i = 0; i < value.size(); i++) {
      Module m = (Module) value.get(i);
      CacheKey keyById = new CacheKey("ModuleDbLoader", "loadById");
      keyById.addParameter(m.getId());

      try {
        cache.addEntry(keyById, m);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return value;
  }

  public List<Module> loadAllManageable() throws KeyNotFoundException,
      PersistenceException
  {
    return loadAllManageable(null);
  }

  /**
   * Same pattern as loadAll under a separate "loadAllManageable" key, so its smaller list never
   * replaces the full list in the cache.
   */
  public List<Module> loadAllManageable(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadAllManageable");
    CacheEh cache = _pm.getCache();

    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }
    if (value != null) {
      return (List<Module>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    query.addWhere("InstallAvailable", Boolean.TRUE);
    // Compared with loadAll, the only extra condition is the manageable flag; sorting is the same.
    query.addWhere("ManageableInd", Boolean.TRUE);
    query.addOrderBy("SortPriority", false);
    query.addOrderBy("Title");
    List<Module> lst = super.loadList(query, con);

    try {
      cache.addEntry(ck, lst);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    for (int i = 0; i < lst.size(); i++) {
      Module m = (Module) lst.get(i);
      CacheKey keyById = new CacheKey("ModuleDbLoader", "loadById");
      keyById.addParameter(m.getId());

      try {
        cache.addEntry(keyById, m);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return lst;
  }

  /**
   * Heavy loads the modules the plug-in registered.
   */
  public final List<Module> loadHeavyByPluginId(Id pluginId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Not cached: each call queries by plug-in id and then reads a PortalExtraInfo for every
    // module found, so an empty result gives an empty list.
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    query.addWhere("PlugInId", pluginId);
    return fillInTheRest(super.loadList(query, con), con);
  }

  public final List<Module> loadAllForUser(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    // Not cached; the result depends on the user's domains and their system-role entitlement,
    // worked out in LoadForUserQuery.
    LoadForUserQuery query = new LoadForUserQuery(userId);
    return super.loadList(query, null);
  }

  public final List<Module> heavyLoadAllForUser(Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    // Heavy-loads the same modules; fillInTheRest returns a new list and sets PortalExtraInfo on
    // each module in it.
    return fillInTheRest(loadAllForUser(userId), null);
  }

  public final List<Module> loadAllEnabled() throws KeyNotFoundException,
      PersistenceException
  {
    return loadAllEnabled(null);
  }

  public final List<Module> loadAllEnabled(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Same pattern under a "loadAllEnabled" key, requiring both the install-available and the
    // enabled flags.
    CacheKey ck = new CacheKey("ModuleDbLoader", "loadAllEnabled");
    CacheEh cache = _pm.getCache();

    Object value = null;
    try {
      value = cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from the cache",
          e);
    }
    if (value != null) {
      return (List<Module>) value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    query.addWhere("InstallAvailable", Boolean.TRUE);
    query.addWhere("EnabledInd", Boolean.TRUE);
    query.addOrderBy("SortPriority", false);
    query.addOrderBy("Title");
    List<Module> lst = super.loadList(query, con);

    try {
      cache.addEntry(ck, lst);
    } catch (Exception e) {
      throw new PersistenceException("Error adding object to cache.", e);
    }
    for (int i = 0; i < lst.size(); i++) {
      Module m = (Module) lst.get(i);
      CacheKey keyById = new CacheKey("ModuleDbLoader", "loadById");
      keyById.addParameter(m.getId());

      try {
        cache.addEntry(keyById, m);
      } catch (Exception e) {
        throw new PersistenceException("Error adding object to cache.", e);
      }
    }

    return lst;
  }

  public List<Module> loadAllAddableForUser(final Id userId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllAddableForUser(userId, null);
  }

  public List<Module> loadAllAddableForUser(final Id userId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Not cached; combines the role-based group visibility of heavyLoadByIdAndUser with three flag
    // checks, and no ORDER BY is added, so the result order is whatever the database returns.
    UnmarshallSelectQuery query = new UnmarshallSelectQuery() {
      protected DbUnmarshaller createUnmarshaller()
      {
        DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
            ModuleDbMap.MAP, "m");
        return um;
      }
      protected Statement prepareStatement(Connection connection)
          throws SQLException
      {
        // The inner query joins module again as mm so the flag filters and the group match apply
        // to the same row, and the outer query only picks the columns by pk1; a module in several
        // matching groups still appears once because of the IN.
        StringBuilder strSql = new StringBuilder().append("SELECT ")
           .append(ModuleDbMap.MAP.getSelectColumnListSql("m"))
           .append(" FROM module m WHERE m.pk1 IN ")
           .append(" ( SELECT mm.pk1 FROM module mm INNER JOIN module_module_group mmg ON ( mmg.module_pk1 = mm.pk1 ) ")
           .append("   INNER JOIN module_group mg ON ( mmg.module_group_pk1 = mg.pk1 ) ")
           .append("   WHERE ( mg.module_group_type = 'E' OR mg.institution_roles_pk1 IN ( SELECT u.institution_roles_pk1 FROM users u WHERE u.pk1 = ? UNION SELECT ur.institution_roles_pk1 FROM user_roles ur WHERE ur.users_pk1 = ? ) ) ")
           .append("    AND mm.install_available = 'Y' ")
           .append("    AND mm.enabled_ind = 'Y' ")
           .append("    AND mm.manageable_ind = 'Y' ) ");
        PreparedStatement ps = connection.prepareStatement(strSql.toString());
        // Both placeholders are the user id: the first for the primary role in users, the second
        // for secondary roles in user_roles.
        Bb5Util.setId(ps, 1, userId);
        Bb5Util.setId(ps, 2, userId);
        return ps;
      }
    };

    return super.loadList(query, con);
  }

  public final List<Module> loadAllUserAddableByLayoutId(Id layoutId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadAllUserAddableByLayoutId(layoutId, null);
  }

  public final List<Module> loadAllUserAddableByLayoutId(Id layoutId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Modules in any module group linked to the layout that are installed, enabled and manageable;
    // see the query class for the SQL.
    LoadAllUserAddableByLayoutIdQuery query = new LoadAllUserAddableByLayoutIdQuery(
        layoutId);
    return super.loadList(query, con);
  }

  public final List<Module> heavyLoadAll() throws KeyNotFoundException,
      PersistenceException
  {
    return heavyLoadAll(null);
  }

  public final Map<String, Module> heavyLoadByListIds(List<Id> moduleIdList)
      throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadByListIds(moduleIdList, null);
  }

  /**
   * Unlike the other heavy loads, this one reads the extra info in the same query through a left
   * join and returns a map keyed by each module id's external string, so no order is kept.
   */
  public final Map<String, Module> heavyLoadByListIds(
      List<Id> moduleIdList, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    Map<String, Module> moduleMap = new HashMap<String, Module>();
    // A null or empty list returns an empty map without touching the database; LoadAllFromListIds
    // would otherwise build an IN with no values.
    if (moduleIdList == null || moduleIdList.isEmpty()) {
      return moduleMap;
    }
    // Ids missing from the table are left out silently, so the map can hold fewer entries than the
    // list, and no KeyNotFoundException comes from a missing id here.
    LoadAllFromListIds moduleQuery = new LoadAllFromListIds(moduleIdList);
    List<Module> moduleList = super.loadList(moduleQuery, con);
    for (int y = 0; y < moduleList.size(); y++) {
      Module module = (Module) moduleList.get(y);
      PortalExtraInfo pei = module.getPortalExtraInfo();
      // A null nested record means the left join found no PortalExtraInfo row, so a default tied
      // to the module with an unset viewer id is used, as fillInTheRest does.
      if (pei == null) {
        pei = new PortalExtraInfo();
        pei.setModuleId(module.getId());
        pei.setPortalViewerId(Id.UNSET_ID);
        module.setPortalExtraInfo(pei);
      }
      // When the join returns several rows for one module, the first one read is kept and later
      // ones are dropped.
      if (!(moduleMap.containsKey(module.getId().toExternalString()))) {
        moduleMap.put(module.getId().toExternalString(), module);
      }
    }
    return moduleMap;
  }

  public final List<Module> heavyLoadAll(Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // loadAll may return the cached list; fillInTheRest builds a new ArrayList, so the cached list
    // itself is not replaced, though its modules receive the PortalExtraInfo.
    return fillInTheRest(loadAll(con), con);
  }

  public final List<Module> loadUnselectedByLayoutId(Id layoutId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadUnselectedByLayoutId(layoutId, null);
  }

  public final List<Module> loadUnselectedByLayoutId(Id layoutId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // Modules a user may still add to the layout: in the layout's groups, flagged user-addable and
    // not yet placed on it.
    LoadUnselectedByLayoutIdQuery query = new LoadUnselectedByLayoutIdQuery(
        layoutId);
    return super.loadList(query, con);
  }

  public final List<Module> loadDefaultUnselectedByLayoutId(Id layoutId)
      throws KeyNotFoundException, PersistenceException
  {
    return loadDefaultUnselectedByLayoutId(layoutId, null);
  }

  public final List<Module> loadDefaultUnselectedByLayoutId(Id layoutId,
      Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Like loadUnselectedByLayoutId but with no group check: every enabled, installed module not
    // yet on the layout.
    LoadDefaultUnselectedByLayoutIdQuery query = new LoadDefaultUnselectedByLayoutIdQuery(
        layoutId);
    return super.loadList(query, con);
  }

  public List<Module> heavyLoadByModuleType(String mt)
      throws KeyNotFoundException, PersistenceException
  {
    return heavyLoadByModuleType(mt, null);
  }

  public List<Module> heavyLoadByModuleType(String mt, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ModuleDbMap.MAP);
    query.addWhere("ModuleTypeExtRef", mt);
    // Uses the one-argument fillInTheRest, which passes a null connection, so the PortalExtraInfo
    // reads do not use con even when the module query did.
    return fillInTheRest(super.loadList(query, con));
  }

  public void refreshCache()
  {
    // Clears the entries this filter selects for the "ModuleDbLoader" name, the first argument of
    // every CacheKey built in this class; the caller decides when stale data must be dropped.
    FilterCacheByLoader filter = new FilterCacheByLoader("ModuleDbLoader");
    _pm.getCache().clear(filter);
  }

  public String getCacheFileName()
  {
    return "module.db";
  }

  /**
   * Looks up the PortalExtraInfo by module id, with null as the second part of the composite id,
   * and sets it on the given module, which is returned itself, not a copy.
   */
  private Module fillInTheRest(Module module, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    PortalExtraInfo pei = null;

    // Try to load the PortalExtraInfo
    try
    {
      // Only KeyNotFoundException is caught; any other PersistenceException from this lookup
      // reaches the caller.
      pei = PortalExtraInfoDbLoader.Default.getInstance().loadByCompositeId(
          module.getId(), null, con);
    }
    catch (KeyNotFoundException e)
    {
      // Default when no row exists: tied to this module, with Id.UNSET_ID as the viewer, so
      // getPortalExtraInfo is never left null after this call.
      pei = new PortalExtraInfo();
      pei.setModuleId(module.getId());
      pei.setPortalViewerId(Id.UNSET_ID);
    }
    // This changes the module in place, so the same object held elsewhere, such as in a cached
    // list, also sees the new value.
    module.setPortalExtraInfo(pei);

    return module;
  }

  private List<Module> fillInTheRest(List<Module> list)
      throws KeyNotFoundException, PersistenceException
  {
    return fillInTheRest(list, (Connection) null);
  }

  /**
   * Builds a new list in the same order as the input, each element being the same module object
   * after its extra info is set; an empty input gives an empty list.
   */
  private List<Module> fillInTheRest(List<Module> list, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // A new list is returned instead of editing the input, which may be a cached BbList.
    List<Module> newList = new ArrayList<Module>();

    for (Iterator<Module> i = list.iterator(); i.hasNext();) {
      Module moduleObj = (Module) i.next();
      newList.add(fillInTheRest(moduleObj, con));
    }
    return newList;
  }

  /**
   * Query behind heavyLoadByListIds: one SELECT of module columns plus the left-joined
   * PortalExtraInfo columns, with the ids written into the SQL text as numbers, not bound as
   * parameters.
   */
  public class LoadAllFromListIds
      extends UnmarshallSelectQuery
  {
    DbObjectMap _moduleMap;
    List<Id> _moduleIdList;

    LoadAllFromListIds(List<Id> moduleIdList)
    {
      super();
      _moduleMap = new DbBbObjectMap(Module.class, ModuleDbMap.MAP
          .getTableName());
      _moduleIdList = moduleIdList;
    }

    /**
     * The nested mapping under "PortalExtraInfo" fills the module's PortalExtraInfo from the "pei"
     * columns; with no matching row heavyLoadByListIds finds it null.
     */
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          ModuleDbMap.MAP, "m");
      um.addNestedMapping("PortalExtraInfo",
          PortalExtraInfoDbMap.MAP, "pei");
      return um;
    }

    /**
     * The list must be non-empty, or the SQL would end in "in " with nothing after it;
     * heavyLoadByListIds checks this before building the query.
     */
    protected Statement prepareStatement(Connection con) throws SQLException
    {

      StringBuffer sql = new StringBuffer();

      sql.append("SELECT ");
      sql.append(ModuleDbMap.MAP.getSelectColumnListSql("m") + ",");
      sql.append(PortalExtraInfoDbMap.MAP.getSelectColumnListSql("pei"));
      sql.append(" from " + ModuleDbMap.MAP.getTableName("m"));

      sql.append(" left join ");
      sql.append(PortalExtraInfoDbMap.MAP.getTableName("pei"));
      sql.append(" on ");

      sql.append(" m.pk1 = pei.module_pk1 ");
      sql.append(" where ");
      sql.append(" m.pk1 in ");
      int x = 0;

      // split the id list into IN groups of 500, joined with "or"
      for (int y = 0; y < _moduleIdList.size(); y++) {
        // The counter x counts ids already written in the current group, and a new group starts
        // whenever it is 0.
        Id id = (Id) _moduleIdList.get(y);
        // Trace for 1001 ids: ids 0 to 498 end with ",", id 499 closes the first group with ") or
        // m.pk1 in", ids 500 to 999 form a second group the same way, and id 1000 opens and closes
        // a third group of one, giving groups of 500, 500 and 1.
        if (x == 0) {
          sql.append("(");
        }
        // Each Id must be a PkId, since the numeric pk1 is written straight into the SQL; any
        // other Id type fails this cast with ClassCastException.
        int pk1 = ((PkId) id).getPk1();
        // The last id always closes the open group, so a one-id list gives "(n)" and a two-id list
        // gives "(a,b)".
        if (y == (_moduleIdList.size() - 1)) {
          sql.append(pk1 + ")");

        } else if (x == 499) {
          // The group's 500th id closes it and starts an OR with another IN, and x goes back to 0
          // so the next id opens a new "(".
          sql.append(pk1 + ") or m.pk1 in");
          x = 0;
        } else {
          sql.append(pk1 + ",");
          x++;
        }
      }

      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }
  }

  /**
   * Selects modules in any group linked to the layout that are installed, enabled and manageable,
   * sorted by sort_priority descending, then title.
   */
  public class LoadAllUserAddableByLayoutIdQuery extends
      UnmarshallSelectQuery
  {
    Id _layoutId = Id.UNSET_ID;

    public LoadAllUserAddableByLayoutIdQuery(Id layoutId)
    {
      super();
      _layoutId = layoutId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          ModuleDbMap.MAP, "m");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {

      // The inner query joins module as md and the outer one reads m by pk1, so a module linked
      // through several groups is returned once.
      String strSql = new StringBuilder().append(" SELECT  ")
          .append(ModuleDbMap.MAP.getSelectColumnListSql("m"))
          .append(" from module m where m.PK1 in (").append(
              " SELECT  md.PK1 ").append(" FROM module_module_group mmg, ")
          .append("    layout_module_group lmg, module md ").append(
              " WHERE md.pk1 = mmg.module_pk1 AND ").append(
              "    mmg.module_group_pk1 = lmg.module_group_pk1 AND ").append(
              "    lmg.layout_pk1 = ?  AND md.install_available='Y' AND md.enabled_ind='Y' AND md.manageable_ind='Y'  )").append(
              " ORDER BY sort_priority DESC, title ASC ").toString();

      // Runs before the statement is prepared, so an unset layout id stops the call before any
      // statement is opened.
      _layoutId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(strSql);

      Bb5Util.setId(stmt, 1, _layoutId);
      return stmt;
    }
  }

  /**
   * Lists modules linked to the layout through a group, enabled, installed and user-addable, but
   * not yet in module_layout for that layout.
   */
  public class LoadUnselectedByLayoutIdQuery extends
      UnmarshallSelectQuery
  {
    Id _layoutId = Id.UNSET_ID;

    public LoadUnselectedByLayoutIdQuery(Id layoutId)
    {
      super();
      _layoutId = layoutId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          ModuleDbMap.MAP, "m");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {

      // There is no IN wrapper here, so a module reached through more than one of the layout's
      // groups gives one row per group.
      String strSql = new StringBuilder().append(" SELECT ")
          .append(ModuleDbMap.MAP.getSelectColumnListSql("m")).append(" ")
          .append(" FROM module_module_group mmg, ").append(
              "    layout_module_group lmg, module m ").append(
              " WHERE m.pk1 = mmg.module_pk1 AND ").append(
              "    mmg.module_group_pk1 = lmg.module_group_pk1 AND ").append(
              "    lmg.layout_pk1 = ? AND m.enabled_ind='Y' AND m.install_available='Y' AND m.user_addable_ind='Y' AND ")
          .append("    module_pk1 NOT IN ").append(
              "        (SELECT module_pk1 ").append(
              "      FROM module_layout where layout_pk1=?) ").append(
              " ORDER BY m.sort_priority DESC, m.title ASC ").toString();

      _layoutId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(strSql);

      // Both placeholders take the same layout id: one for the group link, one for the NOT IN over
      // module_layout.
      Bb5Util.setId(stmt, 1, _layoutId);
      Bb5Util.setId(stmt, 2, _layoutId);
      return stmt;
    }
  }

  /**
   * Lists every enabled, installed module not yet in module_layout for the layout, with no check
   * of module groups or flags beyond these two.
   */
  public class LoadDefaultUnselectedByLayoutIdQuery extends
      UnmarshallSelectQuery
  {
    Id _layoutId = Id.UNSET_ID;

    public LoadDefaultUnselectedByLayoutIdQuery(Id layoutId)
    {
      super();
      _layoutId = layoutId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          ModuleDbMap.MAP, "m");
      return um;
    }

    protected Statement prepareStatement(Connection con)
        throws KeyNotFoundException, SQLException
    {

      // Ordered the same way as the other layout queries: sort_priority descending, then title.
      String strSql = new StringBuilder().append(" SELECT ")
          .append(ModuleDbMap.MAP.getSelectColumnListSql("m")).append(" ")
          .append(" FROM module m ").append(
              " WHERE m.enabled_ind='Y'  AND m.install_available='Y' AND ")
          .append("    m.pk1 NOT IN ").append("        (SELECT module_pk1 ")
          .append("      FROM module_layout where layout_pk1=?) ").append(
              " ORDER BY m.sort_priority DESC, m.title ASC ").toString();

      _layoutId.assertIsSet();
      PreparedStatement stmt = con.prepareStatement(strSql);
      Bb5Util.setId(stmt, 1, _layoutId);
      return stmt;
    }
  }

  /**
   * Selects installed, manageable modules offered in any domain the user belongs to, counted only
   * when the user's system role in that domain has the module-management entitlement.
   */
  private class LoadForUserQuery extends UnmarshallSelectQuery
  {
    Id _userId;

    LoadForUserQuery(Id userId)
    {
      _userId = userId;
    }

    protected DbUnmarshaller createUnmarshaller()
    {
      return new DbBbObjectMapUnmarshaller(ModuleDbMap.MAP, "m");
    }

    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // The %s is replaced below with the mapped column list for alias m; the two ? slots are the
      // user id and the entitlement string.
      String sqlMsSql = "select %s from module m where m.install_available = 'Y' and m.manageable_ind = 'Y'  and m.pk1 in ( "
          + "select dm.module_pk1 from domain_module_vw dm, user_domain_vw udv, system_roles_entitlement sre  where udv.user_pk1 = ? and udv.domain_pk1 = dm.domain_pk1  and udv.system_role = sre.system_role and sre.entitlement_uid = ? )";

      String sql = String
          .format(sqlMsSql, ModuleDbMap.MAP.getSelectColumnListSql("m"));
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _userId);
      // The entitlement is bound as a parameter, not written into the SQL, and is the same for
      // every user.
      DbUtil.setString(stmt, 2,
          "system.portaloptions.managemodules.MODIFY");
      return stmt;
    }
  }
}
