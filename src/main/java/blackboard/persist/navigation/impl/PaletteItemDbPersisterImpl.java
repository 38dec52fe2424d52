/*
 * Writes PaletteItem rows. Inserts and updates go through doPersist with the shared
 * PaletteItemDbMap, deletes go through a delete procedure query keyed by id, and moves go through
 * a reposition stored procedure. Each overload without a Connection forwards to its twin with a
 * null connection. After every write call returns normally, the "PaletteItemDbLoader" loader is
 * refreshed through _pm.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.PaletteItem;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.PaletteItemDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class PaletteItemDbPersisterImpl extends NewBaseDbPersister<PaletteItem> implements
    PaletteItemDbPersister
{
  public void persist(PaletteItem target) throws ValidationException, PersistenceException
  {
    persist(target, null);
  }

  public void persist(PaletteItem target, Connection con) throws ValidationException,
      PersistenceException
  {
    super.doPersist(PaletteItemDbMap.MAP, target, con);
    // This runs only when doPersist returns without throwing, so a failed write triggers no
    // refresh.
    notifyCache();
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteProcedureQuery query = new DeleteProcedureQuery(PaletteItemDbMap.MAP);
    // The parameter name "id" must match the property name that PaletteItemDbMap gives the pk1
    // column.
    query.addParameter("id", id);

    super.runQuery(query, con);
    notifyCache();
  }

  public void repositionPaletteItem(Id piId, int newPos) throws KeyNotFoundException,
      PersistenceException
  {
    repositionPaletteItem(piId, newPos, null);
  }

  public void repositionPaletteItem(Id piId, int newPos, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    // The query holds the id and target position until runQuery makes it bind them.
    RepositionPaletteItemQuery query = new RepositionPaletteItemQuery(piId, newPos);
    super.runQuery(query, con);
    notifyCache();
  }

  private void notifyCache() throws PersistenceException
  {
    _pm.refreshLoader("PaletteItemDbLoader");
  }

  /**
   * Inner class that calls reposition_palette_item with the item key and the requested position.
   */
  class RepositionPaletteItemQuery extends StoredProcedureQuery
  {
    private Id _piId;
    private int _newPosition;

    public RepositionPaletteItemQuery(Id piId, int newPos)
    {
      super("reposition_palette_item");
      // marshallParams looks positions up by these exact names, so a renamed parameter must be
      // renamed in both places.
      addInputParameter("palette_item_pk1");
      addInputParameter("new_position");

      _piId = piId;
      _newPosition = newPos;
    }

    @Override
    protected void marshallParams(CallableStatement stmt) throws SQLException
    {
      Bb5Util.setId(stmt, getColumnPosition("palette_item_pk1"), _piId);
      DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
    }

  }
}
