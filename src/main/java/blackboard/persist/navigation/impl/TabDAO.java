/*
 * Data access for Tab rows, built on SimpleDAO. Persist chooses between an insert procedure and an
 * update by the tab's id. Both deletes call the tab_rm procedure, and repositioning calls
 * reposition_tab; each of these writes then refreshes the "TabDbLoader" loader through the shared
 * static _pm. loadById reads through a cache keyed with that same TYPE name. Read queries use the
 * annotation map of Tab with the table alias "T". Some reads join link tables, and the user-based
 * reads run hand-written SQL.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.Tab;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.InsertProcedureQuery;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleJoinQuery.JoinType;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.OrderBy;
import blackboard.platform.query.Reference;
import blackboard.platform.security.DomainTab;
import blackboard.platform.security.DomainTabColl;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import lombok.SneakyThrows;

public class TabDAO extends SimpleDAO<Tab>
{
  /**
   * Alias for the tab table, used in every query and spliced into the raw SQL of the user queries.
   */
  private static String TAB = "T";
  /**
   * Shared by all instances; the first constructor call fills it and later instances reuse it.
   */
  private static BbPersistenceManager _pm;

  /** Name of the loader whose cache is refreshed after changes */
  public static final String TYPE = "TabDbLoader";

  public static TabDAO get()
  {
    // Each call creates a new instance, so per-instance state set in the constructor is rebuilt
    // every time.
    return new TabDAO();
  }

  public TabDAO()
  {
    super(Tab.class);
    getDAOSupport().setPermissionTarget("Tab");
    if (_pm == null)
      _pm = PersistenceServiceFactory.getInstance().getDbPersistenceManager();
  }

  public DbObjectMap getMap()
  {
    // Built from the annotations on Tab; every select query in this class uses this map.
    DbObjectMap map = AnnotationMappingFactory.getMap(Tab.class);
    return map;
  }

  @Override
  public void persist(Tab t) throws PersistenceRuntimeException
  {
    try
    {
      // willRequireInsert judges by the id alone: an id that needs inserting goes through the
      // insert procedure, and any other id gets an update.
      if (PersistUtil.willRequireInsert(t.getId()))
      {
        // do an insert
        InsertProcedureQuery query = new InsertProcedureQuery(getDAOSupport().getMap(), t);
        query.run();
      }
      else
        getDAOSupport().update(t);
      // This is reached only when the insert or update succeeded. Its checked PersistenceException
      // is wrapped like the write's own.
      notifyCache();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  @SneakyThrows
  public void deleteById(final Id id) throws PersistenceRuntimeException
  {
    // Anonymous subclass with one parameter named p1, which marshallParams binds at position 1 to
    // the tab id.
    StoredProcedureQuery query = new StoredProcedureQuery("tab_rm", new String[] { "p1" })
    {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        Bb5Util.setId(stmt, 1, id);
      }
    };
    // @SneakyThrows lets a checked exception from execute escape unwrapped, while the refresh
    // below wraps its own exception.
    getDAOSupport().execute(query);
    try
    {
      notifyCache();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @SneakyThrows
  public void deleteByNavigationItemHandle(final String navigationItemHandle) throws PersistenceRuntimeException
  {
    // The same tab_rm procedure is called, but its single parameter is named internal_handle and
    // bound as a string.
    StoredProcedureQuery query = new StoredProcedureQuery("tab_rm", new String[] { "internal_handle" })
    {
      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException
      {
        stmt.setString(1, navigationItemHandle);
      }
    };
    getDAOSupport().execute(query);
    try
    {
      notifyCache();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader(TYPE);
  }

  @Override
  public Tab loadById(Id id) throws PersistenceRuntimeException, KeyNotFoundException
  {
    // The key combines TYPE, the method name and the id, so each tab id gets its own cache entry.
    CacheKey ck = new CacheKey(TYPE, "loadById");
    ck.addParameter(id);
    CacheEh cache = _pm.getCache();
    Object value = null;
    try
    {
      value = cache.getValue(ck);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Error retrieving entry from cache.", e);
    }
    // On a hit the cached instance is returned as is. On a miss super.loadById runs, and if it
    // throws, KeyNotFoundException included, nothing is added to the cache.
    if (value != null)
    {
      return (Tab)value;
    }
    value = super.loadById(id);
    try
    {
      cache.addEntry(ck, value);
    }
    catch (Exception e)
    {
      throw new PersistenceRuntimeException("Error adding entry to cache.", e);
    }
    return (Tab)value;
  }

  /**
   * Load all tabs
   * 
   * @return List&lt;Tab&gt;
   * @notes The records returned are sorted by the Tab.position field
   */
  @Override
  public List<Tab> loadAll() throws PersistenceRuntimeException
  {
    // Unlike the other list loaders, this one applies no criteria.
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), TAB);
    OrderBy ob = query.getOrderBy();
    ob.add(ob.ascending("position"));
    return getDAOSupport().loadList(query);
  }

  /**
   * No ordering is added, so rows come back in whatever order the database returns them.
   */
  public List<Tab> loadAllByScope(Tab.Scope scope)
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), TAB);
    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("scope", scope));

    return getDAOSupport().loadList(query);
  }

  /**
   * Load all tabs by tab group id
   * 
   * @param tab_group_id
   * @return List of Tabs
   */
  public List<Tab> loadAllByTabGroupId(Id tab_group_id) throws PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB);
    query.setSingleObject(true);

    // The inner join to the tab-to-group link map (alias TTG) needs two criteria. tabId = T.id
    // forms the join condition, and tabGroupId limits rows to the given group.
    Criteria c = query.addJoin(JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("tabGroupId", tab_group_id));
    c.add(m.equal("tabId", new Reference(TAB, "id")));

    OrderBy ob = query.getOrderBy();
    // Sorting is by the link row's position, the tab's place within the group, not by
    // Tab.position.
    ob.add(ob.createBuilder("TTG").ascending("position"));

    return getDAOSupport().loadList(query);
  }

  /**
   * Load all available Tabs (enabled == true) by GroupId
   * 
   * @param tab_group_id
   * @return List&lt;Tab&gt;
   */
  public List<Tab> loadAllAvailableByTabGroupId(Id tab_group_id) throws PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB);
    query.setSingleObject(true);

    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // This filter on the tab table is added before the join, so only enabled tabs in the group
    // qualify.
    crit.add(activityBuilder.equal("isEnabled", Boolean.valueOf(true)));

    Criteria c = query.addJoin(JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("tabGroupId", tab_group_id));
    c.add(m.equal("tabId", new Reference(TAB, "id")));

    OrderBy ob = query.getOrderBy();
    ob.add(ob.createBuilder("TTG").ascending("position"));

    return getDAOSupport().loadList(query);
  }

  /**
   * Load all available Tabs (enabled == true) by GroupId and Role
   * 
   * @param tab_group_id
   * @param roleId
   * @return List&lt;Tab&gt;
   */
  public List<Tab> loadAllAvailableByTabGroupIdAndRoleId(Id tab_group_id, Id roleId)
      throws PersistenceRuntimeException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB);
    query.setSingleObject(true);

    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    crit.add(activityBuilder.equal("isEnabled", Boolean.valueOf(true)));

    Criteria c = query.addJoin(JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
    CriterionBuilder m = c.createBuilder("TTG");
    c.add(m.equal("tabGroupId", tab_group_id));
    c.add(m.equal("tabId", new Reference(TAB, "id")));

    // A second inner join requires a tab-group-roles row (alias TGI) for this group and roleId. If
    // that row is missing, the result is empty even when the group holds enabled tabs.
    Criteria c1 = query.addJoin(JoinType.Inner, TabGroupInstRolesDAO.get().getMap(), "TGI", false).getCriteria();
    CriterionBuilder m1 = c1.createBuilder("TGI");
    c1.add(m1.equal("tabGroupId", tab_group_id));
    c1.add(m1.equal("institutionRoleId", roleId));

    OrderBy ob = query.getOrderBy();
    ob.add(ob.createBuilder("TTG").ascending("position"));

    return getDAOSupport().loadList(query);
  }

  /**
   * Load the tab for the navigation item
   * 
   * @param handle
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  public Tab loadByNavigationItem(String handle) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), TAB);
    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();
    // Filters on the navigation item handle only, and getDAOSupport().load returns a single Tab.
    crit.add(activityBuilder.equal("navigationItemHandle", handle));
    Tab value = getDAOSupport().load(query);
    return value;
  }

  public List<Tab> loadByCourseIdAndScope(Id courseId, Tab.Scope scope) throws PersistenceRuntimeException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(getMap(), TAB);
    Criteria crit = query.getCriteria();
    CriterionBuilder activityBuilder = crit.createBuilder();

    // Both criteria go into the same Criteria, so a tab must match the course and the scope.
    crit.add(activityBuilder.equal("courseId", courseId));
    crit.add(activityBuilder.equal("scope", scope));

    return getDAOSupport().loadList(query);
  }

  public List<Tab> loadAvailableTabsForUser(Id userId)
  {
    LoadAvailableTabsForUser query = new LoadAvailableTabsForUser(userId);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    // QueryLoader gets its results from the query that has already run; the query must run before
    // this call.
    return new QueryLoader<Tab>().getResults(query);
  }

  public List<Tab> loadAllForUser(Id userId)
  {
    LoadForUserQuery query = new LoadForUserQuery(userId);
    try
    {
      query.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
    return new QueryLoader<Tab>().getResults(query);
  }

  /**
   * Hand-written SQL replaces the generated statement, but the map and alias from the constructor
   * still shape the selected columns.
   */
  private class LoadForUserQuery extends SimpleSelectQuery
  {
    // This load all tabs that have at least one maintenance domain that the user has system role that
    // contains the MANAGE_TABS entitlement
    Id _userId;

    LoadForUserQuery(Id userId)
    {
      super(getMap(), TAB);
      _userId = userId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      // With TAB set to "T" this reads: select <columns> from tab T where T.pk1 in (subselect
      // joining domain tabs, user domains and role entitlements) order by T.position. The
      // subselect has two placeholders, user then entitlement.
      String sqlMsSql = new StringBuilder()
          .append("select %s from tab  ")
          .append(TAB)
          .append(" where ")
          .append(TAB)
          .append(".pk1 in ")
          .append("( select dt.tab_pk1 from domain_tab_vw dt, user_domain_vw ud, system_roles_entitlement sre ")
          .append(" where dt.domain_pk1 = ud.domain_pk1 and ud.user_pk1 = ? ")
          .append(" and ud.system_role = sre.system_role and sre.entitlement_uid = ? )").append(" order by ")
          .append(TAB).append(".position").toString();
      // String.format replaces %s with the column list for alias T, so the SQL must hold no other
      // % sequences.
      String sql = String.format(sqlMsSql, getMap().getSelectColumnListSql(TAB));
      PreparedStatement stmt = con.prepareStatement(sql);
      Bb5Util.setId(stmt, 1, _userId);
      // The second placeholder, the entitlement uid, is fixed to the managetabs VIEW entitlement
      // rather than supplied by the caller.
      DbUtil.setString(stmt, 2, "system.portaloptions.managetabs.VIEW");

      return stmt;
    }

  }

  /**
   * Selects enabled tabs linked to a tab group that is either open to all roles (restrict_to_roles
   * = 'N') or granted to the user's institution role with row_status 0. There is no order by. The
   * join is on tab_tab_group, so a tab in two qualifying groups yields two rows.
   */
  private class LoadAvailableTabsForUser extends SimpleSelectQuery
  {
    Id _userId;

    LoadAvailableTabsForUser(Id userId)
    {
      super(getMap(), TAB);
      _userId = userId;
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      String sqlMsSql = "select %s from tab t, tab_tab_group tg " + "  where t.pk1 = tg.tab_pk1 "
          + "   and t.enabled_ind = 'Y' " + "  and tg.tab_group_pk1 in " + "  (" + "       select pk1 from tab_group "
          + "      where pk1 in ( " + "           select tab_group_pk1 from tab_group_inst_roles "
          + "          where institution_roles_pk1 " + "          in ( " + "               select pr.pk1 from INSTITUTION_ROLES pr, users u " + "              where u.pk1 = ? "
          + "              AND pr.row_status = 0 " + "              AND pr.pk1 = u.institution_roles_pk1 " + "          ) " + "      ) "
          + "      or restrict_to_roles = 'N' " + "  ) ";

      String sql = String.format(sqlMsSql, getMap().getSelectColumnListSql(TAB));
      PreparedStatement stmt = con.prepareStatement(sql);
      // The user's id is the only placeholder in this SQL.
      Bb5Util.setId(stmt, 1, _userId);
      return stmt;
    }

  }

  /**
   * Loads the tabs for a domain ID.
   * 
   * @param domainId
   * @return List of Tabs
   */
  public List<Tab> loadByDomainId(Id domainId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB);
    query.setSingleObject(true);
    // The inner join to the DomainTab map (alias dt) keeps the tabs linked to domainId, with tabId
    // = T.id as the join condition.
    Criteria c = query.addJoin(JoinType.Inner, AnnotationMappingFactory.getMap(DomainTab.class), "dt", false)
        .getCriteria();
    CriterionBuilder m = c.createBuilder("dt");
    c.add(m.equal("domainId", domainId));
    c.add(m.equal("tabId", new Reference(TAB, "id")));

    return getDAOSupport().loadList(query);
  }
  
  public List<Tab> loadByDomainCollId(Id domainId)
  {
    SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB);
    query.setSingleObject(true);
    // This has the same shape as loadByDomainId but joins the DomainTabColl map (alias dtc)
    // instead.
    Criteria c = query.addJoin(JoinType.Inner, AnnotationMappingFactory.getMap(DomainTabColl.class), "dtc", false)
        .getCriteria();
    CriterionBuilder m = c.createBuilder("dtc");
    c.add(m.equal("domainId", domainId));
    c.add(m.equal("tabId", new Reference(TAB, "id")));

    return getDAOSupport().loadList(query);
  }
  
  public void repositionTab(Id tabId, int newPos) throws KeyNotFoundException,
  PersistenceException
  {
    RepositionTabQuery query = new RepositionTabQuery(tabId, newPos);
    // The query runs directly instead of through getDAOSupport(), and the cache refresh follows
    // only when run returns normally.
    query.run();
    notifyCache();
  }
  

  /**
   * Inner class that calls reposition_tab. marshallParams finds each position by the parameter
   * names registered in the constructor, so the names must match.
   */
  private class RepositionTabQuery extends StoredProcedureQuery
  {
    private Id _tabId;
    private int _newPosition;

    public RepositionTabQuery(Id tabId, int newPos)
    {
      super("reposition_tab");
      addInputParameter("tab_pk1");
      addInputParameter("new_position");

      _tabId = tabId;
      _newPosition = newPos;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("tab_pk1"), _tabId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
    }
  }
}
