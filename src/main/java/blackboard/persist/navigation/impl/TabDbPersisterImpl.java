/*
 * Saves, deletes and repositions navigation tabs through the base persister's doPersist and
 * runQuery, then asks _pm to refresh the "TabDbLoader" loader. Each overload without a Connection
 * passes null to the overload that takes one.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.ValidationException;
import blackboard.data.navigation.Tab;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.TabDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class TabDbPersisterImpl extends NewBaseDbPersister implements TabDbPersister {

   public void persist(Tab target) throws ValidationException, PersistenceException {
      persist(target, null);
   }

   public void persist(Tab target, Connection con) throws ValidationException, PersistenceException {
      super.doPersist(TabDbMap.MAP, target, con);
      // Reached only if doPersist returns without throwing, so a failed save leaves the loader
      // unrefreshed.
      notifyCache();
   }

   public void deleteById(Id id) throws KeyNotFoundException, PersistenceException {
      deleteById(id, null);
   }

   public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException {
      DeleteProcedureQuery query = new DeleteProcedureQuery(TabDbMap.MAP);
      query.addParameter("id", id);
      super.runQuery(query, con);
      // Runs only after the delete query returns without throwing.
      notifyCache();
   }

   public void repositionTab(Id tabId, int newPos) throws KeyNotFoundException, PersistenceException {
      repositionTab(tabId, newPos, null);
   }

   public void repositionTab(Id tabId, int newPos, Connection con) throws KeyNotFoundException, PersistenceException {
      RepositionTabQuery query = new RepositionTabQuery(tabId, newPos);
      super.runQuery(query, con);
      notifyCache();
   }

   /**
    * The single refresh step for all three write paths, always run after the database work.
    */
   private void notifyCache() throws PersistenceException {
      _pm.refreshLoader("TabDbLoader");
   }

   /**
    * A query used to reposition tabs
    */
   class RepositionTabQuery extends StoredProcedureQuery {
      private Id _tabId;
      private int _newPosition;

      public RepositionTabQuery(Id tabId, int newPos) {
         super("reposition_tab");
         // marshallParams finds each slot by these names, so they must match the lookups there.
         addInputParameter("tab_pk1");
         addInputParameter("new_position");

         _tabId = tabId;
         _newPosition = newPos;
      }

      @Override
      protected void marshallParams(CallableStatement stmt) throws SQLException {
         // Positions are looked up by name, so a change in parameter order needs no change here.
         Bb5Util.setId(stmt, getColumnPosition("tab_pk1"), _tabId);
         DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
      }
   }

}
