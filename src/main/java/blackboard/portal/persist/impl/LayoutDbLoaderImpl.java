package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.portal.data.Layout;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.LayoutDbLoader;
import blackboard.portal.persist.ModuleLayoutDbLoader;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * An implementation of the DbLoader for Layout objects.  This class is
 * meant to be immutable and thread-safe.
 */
public class LayoutDbLoaderImpl extends NewBaseDbLoader<Layout> implements LayoutDbLoader
{

  /**
   * Loads the layout with the specified id
   *
   * @param id the id of the layout to load
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with no ModuleLayouts
   */
  public Layout loadById(Id id) throws KeyNotFoundException, PersistenceException {
    return loadById(id, null);
  }

  /**
   * Loads the layout with the specified id
   *
   * @param id the id of the layout to load
   * @param con An open connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with no ModuleLayouts
   */
  public Layout loadById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
    // This returns the bare layout. The heavy* methods add the module layouts afterwards.
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutDbMap.MAP);
    query.addWhere("id", id);
    return super.loadObject(query, con);
  }


  /**
   * Loads all layouts that belong to the provided LayoutFamily
   *
   * @param id the id of the LayoutFamily
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return A list of layouts
   */
  public List<Layout> loadByFamilyLayoutId(Id id) throws KeyNotFoundException, PersistenceException {
    return loadByFamilyLayoutId(id, null);
  }

  /**
   * Loads all layouts that belong to the provided LayoutFamily
   *
   * @param id the id of the LayoutFamily
   * @param con An open connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return A list of layouts
   */
  public List<Layout> loadByFamilyLayoutId(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(LayoutDbMap.MAP);
    query.addWhere("LayoutFamilyId", id);
    List<Layout> lst = super.loadList(query, con);
    return lst;
  }



  /**
   * Loads the layout with the specified id, grabbing the module layouts as well
   *
   * @param id the id of the layout to load
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadById(Id id) throws KeyNotFoundException, PersistenceException {
    return heavyLoadById(id, null);
  }

  /**
   * Loads the layout with the specified id, grabbing the module layouts as well
   *
   * @param id the id of the layout to load
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadById(Id id, Connection con) throws KeyNotFoundException,
      PersistenceException {
    // If loadById throws KeyNotFoundException, no module layouts are queried.
    return fillInTheRest(loadById(id, con), con);
  }


  /**
   * Loads the user's layout for a given UserId and TabId
   *
   * @param userId the id of the user in question
   * @param tabId the id of the tab in question
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with no ModuleLayouts
   */
  public Layout loadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException,
      PersistenceException {
    return loadByUserIdAndTabId(userId, tabId, null);
  }

  /**
   * Loads the user's layout for a given UserId and TabId
   *
   * @param userId the id of the user in question
   * @param tabId the id of the tab in question
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with no ModuleLayouts
   */
  public Layout loadByUserIdAndTabId(Id userId, Id tabId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    LoadByUserIdAndTabId query = new LoadByUserIdAndTabId(userId, tabId);
    return super.loadObject(query, con);
  }


  /**
   * Loads the user's layout for a given UserId and TabId.  This will also
   * grab all of the ModuleLayouts tied to this Layout
   *
   * @param userId the id of the user in question
   * @param tabId the id of the tab in question
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId) throws KeyNotFoundException,
      PersistenceException {
    return heavyLoadByUserIdAndTabId(userId, tabId, null);
  }

  /**
   * Loads the user's layout for a given UserId and TabId.  This will also
   * grab all of the ModuleLayouts tied to this Layout
   *
   * @param userId the id of the user in question
   * @param tabId the id of the tab in question
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadByUserIdAndTabId(Id userId, Id tabId, Connection con)
      throws KeyNotFoundException, PersistenceException {
    return fillInTheRest(loadByUserIdAndTabId(userId, tabId, con), con);
  }


  /**
   * Loads the default Layout by the given TabId
   *
   * @param tabId the id of the tab in questions
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with no ModuleLayouts
   */
  public Layout loadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException {
    return loadDefaultByTabId(tabId, null);
  }

  /**
   * Loads the default Layout by the given TabId
   *
   * @param tabId the id of the tab in questions
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with no ModuleLayouts
   */
  public Layout loadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException,
      PersistenceException {
    LoadDefaultByTabId query = new LoadDefaultByTabId(tabId);
    return super.loadObject(query, con);
  }


  /**
   * Loads the default Layout by the given TabId.  This will also grab
   * all of the ModuleLayouts tied to this Layout
   *
   * @param tabId the id of the tab in questions
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabId(Id tabId) throws KeyNotFoundException, PersistenceException {
    return heavyLoadDefaultByTabId(tabId, null);
  }

  /**
   * Loads the default Layout by the given TabId.  This will also grab
   * all of the ModuleLayouts tied to this Layout
   *
   * @param tabId the id of the tab in questions
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabId(Id tabId, Connection con) throws KeyNotFoundException,
      PersistenceException {
    return fillInTheRest(loadDefaultByTabId(tabId, con), con);
  }


  /**
   * Loads the default Layout by the given TabId and list of PortalRoles.  This will also grab
   * the ModuleLayouts for those roles
   *
   * @param tabId the id of the tab in questions
   * @param roles the list of PortalRoles
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles)
      throws KeyNotFoundException, PersistenceException {
    return heavyLoadDefaultByTabIdAndPortalRoles(tabId, roles,  null);
  }


  /**
   * Loads the default Layout by the given TabId and list of PortalRoles.  This will also grab
   * the ModuleLayouts for those roles
   *
   * @param tabId the id of the tab in questions
   * @param roles the list of PortalRoles
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // The roles narrow which default module layouts are attached. The layout row itself comes from
    // the tab alone.
    return fillInTheRestByPortalRoles(loadDefaultByTabId(tabId, con), tabId, roles, con);
  }


  /**
   * Loads the default Layout by the given TabId and PortalRole.  This will also grab
   * the ModuleLayouts for that role
   *
   * @param tabId the id of the tab in questions
   * @param role the PortalRole in question
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role)
      throws KeyNotFoundException, PersistenceException {
    return heavyLoadDefaultByTabIdAndPortalRole(tabId, role, null);
  }

  /**
   * Loads the default Layout by the given TabId and PortalRole.  This will also grab
   * the ModuleLayouts for that role
   *
   * @param tabId the id of the tab in questions
   * @param role the PortalRole in questions
   * @param con Connection to use
   * @throws PersistenceException Any persistence error which occurred during
   * the load
   * @throws KeyNotFoundException To note that no object was loaded
   *
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabIdAndPortalRole(Id tabId, PortalRole role, Connection con)
      throws KeyNotFoundException, PersistenceException {
    // A single role is wrapped in a one-element list so the list-based query can be reused.
    List<PortalRole> roles = new ArrayList<PortalRole>();
    roles.add(role);
    return fillInTheRestByPortalRoles(loadDefaultByTabId(tabId, con), tabId, roles, con);
  }


  /**
   * Loads the default Layout (including ModuleLayouts) based on the tab id and user id.
   *
   * @param tabId the id of the tab in question
   * @param userId the id of the user in question
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId)
      throws KeyNotFoundException, PersistenceException {
    return heavyLoadDefaultByTabIdAndUserRoles(tabId, userId, null);
  }


  /**
   * Loads the default Layout (including ModuleLayouts) based on the tab id and user id.
   *
   * @param tabId the id of the tab in question
   * @param userId the id of the user in question
   * @param con Connection to use
   * @return The layout, with its ModuleLayouts
   */
  public Layout heavyLoadDefaultByTabIdAndUserRoles(Id tabId, Id userId, Connection con)
      throws KeyNotFoundException,
      PersistenceException {
    // The connection is not passed on. The module layout query runs through _pm.runDbQuery
    // instead.
    return fillInTheRestByUserRoles(loadDefaultByTabId(tabId, con), userId);
  }


  /**
   * Fills in a Layout by grabbing the default ModuleLayouts of the tab for the given roles
   *
   * @param layout the layout to fill in
   * @param tabId the tab id query
   * @param roles list of roles to use in query
   * @param con the Connection to use
   * @return The modified layout
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Layout fillInTheRestByPortalRoles(Layout layout, Id tabId, List<PortalRole> roles, Connection con)
      throws KeyNotFoundException, PersistenceException {

    List<ModuleLayout> mlList = ModuleLayoutDbLoader.Default.getInstance().loadDefaultByTabIdAndPortalRoles(tabId, roles,  con);
    for (int i = 0; i < mlList.size(); i++) {
      ModuleLayout ml = mlList.get(i);
      // Each module layout is appended to the column given by its column number. This relies on
      // getColumn returning the layout's own list, not a copy, so that the add sticks. The order
      // within a column follows the order the query returns.
      List<ModuleLayout> col = layout.getColumn(ml.getColumnNumber());
      col.add(ml);
    }

    return layout;
  }


  /**
   * Fills in a Layout by grabbing ModuleLayouts which correspond to the given userId
   *
   * @param layout the layout to fill in
   * @param userId the user id query
   * @return The modified layout
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Layout fillInTheRestByUserRoles(Layout layout, Id userId)
      throws KeyNotFoundException, PersistenceException {
    try {
      LoadModuleLayoutsByLayoutAndUser query = new LoadModuleLayoutsByLayoutAndUser(userId, layout.getId());
      _pm.runDbQuery(query);
      List<ModuleLayout> mlList = query.getModuleLayouts();
      for (int i = 0; i < mlList.size(); i++) {
        ModuleLayout ml = mlList.get(i);
        List<ModuleLayout> col = layout.getColumn(ml.getColumnNumber());
        col.add(ml);
      }

      return layout;
    } catch (Exception e) {
      // Every failure here, including a KeyNotFoundException, is wrapped as a PersistenceException
      // with its cause kept.
      throw new PersistenceException("Failed to load ModuleLayouts by layout and user", e);
    }
  }


  /**
   * Fills in a Layout by grabbing all ModuleLayouts connected to this Layout.
   *
   * @param layout the layout to fill in
   * @param con the Connection to use
   * @return The modified layout
   * @throws KeyNotFoundException
   * @throws PersistenceException
   */
  private Layout fillInTheRest(Layout layout, Connection con) throws KeyNotFoundException,
      PersistenceException {

    List<ModuleLayout> mlList = ModuleLayoutDbLoader.Default.getInstance().loadByLayoutId(layout.getId(), con);
    for (int i = 0; i < mlList.size(); i++) {
      ModuleLayout ml = mlList.get(i);
      List<ModuleLayout> col = layout.getColumn(ml.getColumnNumber());
      col.add(ml);
    }

    return layout;
  }


  /**
   * This selects the user's own layout by joining layout to layout_family, because the tab id
   * lives on the family row.
   */
  public class LoadByUserIdAndTabId extends UnmarshallSelectQuery
  {
    Id _userId = Id.UNSET_ID;
    Id _tabId = Id.UNSET_ID;


    public LoadByUserIdAndTabId(Id userId, Id tabId)
    {
      _userId = userId;
      _tabId = tabId;
    }


    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      // The alias "l" must match the alias used in the SQL below, or the column names will not
      // resolve.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(LayoutDbMap.MAP, "l");

      return um;
    }


    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      PreparedStatement stmt = con.prepareStatement(
          "select " + LayoutDbMap.MAP.getSelectColumnListSql("l") + " from layout l, layout_family lf " +
          "where l.layout_family_pk1=lf.pk1 and l.users_pk1=? and lf.tab_pk1=?");

      //verify that all id parameters to be passed in are set correctly 
      _userId.assertIsSet();
      // Both ids are checked after the statement is prepared but before binding. An unset id
      // throws here and the query never runs.
      _tabId.assertIsSet();

      // The bind positions follow the order of the placeholders: 1 is the user and 2 is the tab.
      Bb5Util.setId(stmt, 1, _userId);
      Bb5Util.setId(stmt, 2, _tabId);

      return stmt;
    }


  }

  public class LoadDefaultByTabId extends UnmarshallSelectQuery
  {
    Id _tabId = Id.UNSET_ID;


    public LoadDefaultByTabId(Id tabId)
    {
      _tabId = tabId;
    }


    @Override
    protected DbUnmarshaller createUnmarshaller()
    {
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(LayoutDbMap.MAP, "l");

      return um;
    }


    @Override
    protected Statement prepareStatement(Connection con) throws KeyNotFoundException, SQLException
    {
      // A default layout has no user (users_pk1 is null) and default_ind 'Y'. If more than one row
      // matches for a tab, loadObject must handle it.
      PreparedStatement stmt = con.prepareStatement(
          "select " + LayoutDbMap.MAP.getSelectColumnListSql("l") + " from layout l, layout_family lf " +
          "where l.layout_family_pk1=lf.pk1 and l.users_pk1 is null and l.default_ind='Y' and lf.tab_pk1=?");

      //verify that all id parameters to be passed in are set correctly 
      _tabId.assertIsSet();

      Bb5Util.setId(stmt, 1, _tabId);

      return stmt;
    }
  }


  /**
   * This will load a set of ModuleLayouts, to correspond to the columns of the tab that this Layout belongs
   * to, for the given user.
   */
  public class LoadModuleLayoutsByLayoutAndUser extends StoredProcedureQuery
  {
    Id _userId = Id.UNSET_ID;
    Id _layoutId = Id.UNSET_ID;

    List<ModuleLayout> _modLayouts = new ArrayList<ModuleLayout>();


    public LoadModuleLayoutsByLayoutAndUser(Id userId, Id layoutId)
    {
      // The parameter names must match those of the stored procedure "get_default_module_layouts".
      // getColumnPosition resolves them in the order they are added here.
      super("get_default_module_layouts");
      _userId = userId;
      _layoutId = layoutId;

      addInputParameter("p_users_pk1");
      addInputParameter("p_layout_pk1");
      addOutputParameter("p_recordset");
    }


    @Override
    public boolean getUseResultSet()
    {
      // On PostgreSQL the function hands its rows back as a result set, as on SQL Server.
      return super.getUseResultSet() || "pgsql".equalsIgnoreCase(getBbDatabase().getDatabaseType());
    }


    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("p_users_pk1"), _userId);
      Bb5Util.setId(stmt, getColumnPosition("p_layout_pk1"), _layoutId);
      // The cursor out parameter is registered only when results do not come back as a plain
      // result set.
      if (!getUseResultSet()) {
        // -10 is the Oracle cursor type
        stmt.registerOutParameter(getColumnPosition("p_recordset"), -10);
      }
     }


    @Override
    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
    {
      ResultSet rs = DbUtil.cursorToResultSet(stmt, getColumnPosition("p_recordset"));
      // processResults(ResultSet) uses do/while and expects to start on a row, so next() is called
      // once here. An empty cursor leaves the list empty.
      if (rs.next()) {
        processResults(rs);
      }
    }


    @Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException
    {
      do {
        // A fresh unmarshaller is created for each row and bound to the current row of the result
        // set.
        CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
        um.init(getContainer(), rst);

        ModuleLayout obj = (ModuleLayout)um.unmarshall();
        _modLayouts.add(obj);
      } while (rst.next());
    }


    public List<ModuleLayout> getModuleLayouts()
    {
      // The internal list is returned directly, and it is empty until the query has run.
      return _modLayouts;
    }
  }


  /**
   * This class handles the logic of unmarshalling a ModuleLayout based on the
   * ResultSet that the stored procedure will return to us
   */
  public class CustomModuleLayoutUnmarshaller extends DbBbObjectMapUnmarshaller
  {

    public CustomModuleLayoutUnmarshaller()
    {
      super(ModuleLayoutDbMap.MAP);
    }


    @Override
    public Object unmarshall() throws SQLException, PersistenceException
    {
      ModuleLayout ml = (ModuleLayout)super.unmarshall();

      //The stored proc returns -1 to note the module is not required
      boolean isRequired = true;
      // Any value other than -1, including 0, means the module is required.
      if (_rst.getInt("is_required") == -1) { isRequired = false; }

      ml.setIsRequired(isRequired);

      return ml;
    }
  }
}
