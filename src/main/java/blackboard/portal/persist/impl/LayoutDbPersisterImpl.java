package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.platform.security.SecurityUtil;
import blackboard.portal.data.Layout;
import blackboard.portal.persist.LayoutDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Persists Layout rows through LayoutDbMap and runs the layout stored procedures; the delete
 * methods first check the delete permission, so they fail for callers without it.
 */
public class LayoutDbPersisterImpl extends NewBaseDbPersister<Layout> implements LayoutDbPersister
{
  /**
   * This method will perform an INSERT if the Layout does not have an Id, or an UPDATE if the
   * Layout does have an Id. This method does not return the Layout with the Id
   *
   * @param target Layout to persist
   */
  public void persist(Layout target) throws ValidationException, PersistenceException
  {
    // A null connection leaves the choice of connection to the base persister.
    persist(target, null);
  }


  public void persist(Layout target, Connection con) throws ValidationException,
      PersistenceException
  {
    // Insert or update is decided by the base class from the map and whether the Id is set.
    super.doPersist(LayoutDbMap.MAP, target, con);
  }

  /**
   * Creates a layout of the given tab for a user.
   * @param userId The Id of the user to create the layout for.
   * @param tabId The Id of the tab to layout the modules for.
   * @throws PersistenceException
   */
  public void createUserTabLayout(Id userId, Id tabId) throws PersistenceException
  {
    createUserTabLayout(userId, tabId, null);
  }

  public void createUserTabLayout(Id userId, Id tabId, Connection con) throws PersistenceException
  {
    // The query carries both Ids and binds them only when the statement is marshalled.
    CreateUserTabLayoutQuery query = new CreateUserTabLayoutQuery(userId, tabId);

    super.runQuery(query, con);
  }

  /**
   * Deletes a Layout by Id
   * @param id Id of the Layout to delete
   */
  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    this.deleteById(id, null);
  }

  /**
   * Deletes a Layout by Id
   * @param id Id of the Layout to delete
   */
  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // The permission check runs before any query is built, so a refused caller never reaches the
    // database.
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(LayoutDbMap.MAP);
    // "id" names the mapped property, not the column; the map resolves it to pk1.
    query.addParameter("id", id);
    super.runQuery(query, con);
  }

  public void deletePersonalizedByLayoutFamilyId(Id layoutFamilyId)
      throws KeyNotFoundException, PersistenceException
  {
    this.deletePersonalizedByLayoutFamilyId(layoutFamilyId, null);
  }

  /**
   * Deletes the personalized Layouts of a LayoutFamily
   * @param layoutFamilyId Id of the LayoutFamily whose Layouts to delete
   */
  public void deletePersonalizedByLayoutFamilyId(Id layoutFamilyId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SecurityUtil.checkPermission(_deletePermission);
    DeleteProcedureQuery query = new DeleteProcedureQuery(LayoutDbMap.MAP);
    // Deletes every Layout row matching the family Id, so one call may remove many rows.
    query.addParameter("LayoutFamilyId", layoutFamilyId);
    super.runQuery(query, con);
  }

  /**
   * Helper query for create user-tab layout
   */
  class CreateUserTabLayoutQuery extends StoredProcedureQuery
  {
    private Id _userId;
    private Id _tabId;

    public CreateUserTabLayoutQuery(Id userId, Id tabId)
    {
      super("create_user_tab_layout");

      // The names must match those passed to getColumnPosition in marshallParams, or the lookup
      // finds no position.
      addInputParameter("users_pk1");
      addInputParameter("tab_pk1");

      _userId = userId;
      _tabId = tabId;
    }


    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      // Positions come from the registered names, so reordering the addInputParameter calls needs
      // no change here.
      Bb5Util.setId(stmt, getColumnPosition("users_pk1"), _userId);
      Bb5Util.setId(stmt, getColumnPosition("tab_pk1"), _tabId);
    }

  }

}
