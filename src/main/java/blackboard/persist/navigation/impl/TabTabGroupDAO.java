/*
 * Reads and writes the records that place a tab in a tab group at a position. Lookups build select
 * queries on the table aliased "TTG" with equality criteria, and one joins the tab group table to
 * match by reference name. Saving picks an insert stored procedure for new records, which writes
 * the generated key back into the object, or a generic update for existing ones. Deleting, moving
 * between groups and repositioning each run a stored procedure; a move is a delete followed by a
 * save.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.TabTabGroup;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.query.Reference;

import lombok.SneakyThrows;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.List;

public class TabTabGroupDAO extends SimpleDAO<TabTabGroup>
{
	/**
	 * Alias for this DAO's table in every query; the join in loadByTabGrpReferenceName refers to
	 * its tabGroupId column through it.
	 */
	private static String TAB_TAB_GROUP = "TTG";
	public static final String TYPE = "TabTabGroupDbLoader";

	public static TabTabGroupDAO get()
	{
		// Each call builds a fresh instance; the DAO keeps no state of its own between calls.
		return new TabTabGroupDAO();
	}

	public TabTabGroupDAO()
	{
		super(TabTabGroup.class);
    getDAOSupport().setPermissionTarget("TabTabGroup");
	}

	public DbObjectMap getMap()
	{
		// The mapping is requested from the annotation factory on every call, and every query in
		// this class is built from it.
		DbObjectMap map = AnnotationMappingFactory.getMap(TabTabGroup.class);
		return map;
	}
	
	/*
	 * Returns a list of TabTabGroup given a give tabId
	 * @param tabId
	 * @return
	 */
	public List<TabTabGroup> loadByTabId(Id tabId)
	{
		SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_TAB_GROUP);
		Criteria crit = q.getCriteria();
		CriterionBuilder activityBuilder = crit.createBuilder();
		crit.add(activityBuilder.equal("tabId", tabId));
		List<TabTabGroup> tabTabGroupLst = getDAOSupport().loadList(q);
		
		return tabTabGroupLst;
	}
	
	/*
	 * Returns a list of TabTabGroup given a give tabGroupId 
	 * @param tabGroupId
	 * @return
	 */
	public List<TabTabGroup> loadByTabGroupId(Id tabGroupId)
	{
		SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_TAB_GROUP);
		Criteria crit = q.getCriteria();
		CriterionBuilder activityBuilder = crit.createBuilder();
		crit.add(activityBuilder.equal("tabGroupId", tabGroupId));
		List<TabTabGroup> tabTabGroupLst = getDAOSupport().loadList(q);
		
		return tabTabGroupLst;
	}

	/*
	 * Returns a TabTabGroup given a tabId and tabGroupId
	 * @param tab group Id, tabId
	 * @return TabTabGroup
	 */
	public TabTabGroup loadByTabIdAndTabGroupId(Id tabGroupId, Id tabId)
	throws KeyNotFoundException, PersistenceRuntimeException
	{
		SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_TAB_GROUP);
		Criteria crit = q.getCriteria();
		CriterionBuilder activityBuilder = crit.createBuilder();
		// The first parameter is the tab group id, even though the method name lists the tab
		// first, so callers must pass the group before the tab.
		crit.add(activityBuilder.equal("tabGroupId", tabGroupId));
		crit.add(activityBuilder.equal("tabId", tabId));
		TabTabGroup tabTabGroup = getDAOSupport().load(q);
		
		return tabTabGroup;
	}

	/*
	 * Returns a TabTabGroup given the reference name of its tab group
	 * @param refName
	 * @return TabTabGroup
	 */
	public TabTabGroup loadByTabGrpReferenceName(String refName)
	throws KeyNotFoundException, PersistenceRuntimeException
	{
		SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB_TAB_GROUP);
		// Marks the join as returning one TabTabGroup rather than a list.
		query.setSingleObject(true);
		// Inner-joins the tab group table as "TG". The criteria below filter on its extRef and tie
		// TG.id to TTG.tabGroupId, so only the link row for the named group is returned.
		Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabGroupDAO.get().getMap(), "TG", false).getCriteria();
		CriterionBuilder m = c.createBuilder("TG");
		c.add( m.equal( "extRef", refName ) );
		c.add(m.equal( "id", new Reference(TAB_TAB_GROUP, "tabGroupId")));
		TabTabGroup tabTabGroup = getDAOSupport().load(query);
		
		return tabTabGroup;
	}

	@Override
	public void persist(TabTabGroup t) throws PersistenceRuntimeException
	{
		// An id that still needs an insert goes through the create procedure so the generated key
		// can be read back; any other id is updated in place.
		if (PersistUtil.willRequireInsert(t.getId()))
		{
			TabTabGroupInsertQuery query = new TabTabGroupInsertQuery(t);
			try
			{
				query.run();
			}
			catch (Exception e)
			{
				// Checked failures from the procedure are wrapped so this method throws only the
				// runtime persistence exception.
				throw new PersistenceRuntimeException(e);
			}
		}
		else
		{
			getDAOSupport().update(t);
		}
	}
	
	@Override
	@SneakyThrows
  public void deleteById(final Id id) throws PersistenceRuntimeException
	{
      StoredProcedureQuery query = new StoredProcedureQuery("tab_tab_group_rm", new String[] { "p1" })
      {
        @Override
        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
          // The id is bound to the procedure's single parameter, p1, at position 1.
          Bb5Util.setId(stmt, 1, id);
        }
  
      };
      getDAOSupport().execute(query);
	}

	/**
	 * To change tab groups you must delete tab from old group and add it to the new group.
	 * @param oldTtgId
	 * @param newTtg
	 * @throws PersistenceRuntimeException
	 */
	public void moveTabToOtherTabGroup(Id oldTtgId, TabTabGroup newTtg)
	throws PersistenceRuntimeException
	{
		// persist runs only after the delete returns, so newTtg is saved as a new link once the
		// old one has been removed.
		deleteById(oldTtgId);
		persist(newTtg);
	}
    
	/**
	 * Move tab to the position indicated
	 * @param ttgId Id of the target tab to be moved
	 * @param newPos target position
	 * @throws KeyNotFoundException
	 * @throws PersistenceException
	 */
	public void repositionTabTabGroup(Id ttgId, int newPos)
	throws KeyNotFoundException, PersistenceException
	{
	   // The procedure gets the link id and the target position and decides where the tab ends up.
	   RepositionTabTabGroupQuery query = new RepositionTabTabGroupQuery(ttgId, newPos);
           query.run();
	}

	private class TabTabGroupInsertQuery extends StoredProcedureQuery
	{
		private TabTabGroup t;

		public TabTabGroupInsertQuery(TabTabGroup ttGroup)
		{
			// The three input names follow the order in which marshallParams binds indexes 1 to 3:
			// tab, position, tab group.
			super("tab_tab_group_cr", new String[] { "tab_pk1", "position", "tab_group_pk1" });
			this.addOutputParameter("pk1");
			this.t = ttGroup;
		}

		/* (non-Javadoc)
		 * @see blackboard.persist.impl.StoredProcedureQuery#marshallParams(java.sql.CallableStatement)
		 */
		@Override
		protected void marshallParams(CallableStatement stmt) throws SQLException
		{
			Bb5Util.setId(stmt, 1, t.getTabId());
			stmt.setInt(2, t.getPosition());
			Bb5Util.setId(stmt, 3, t.getTabGroupId());
			// The out parameter is registered only when results do not come back as a result set;
			// in that case the CallableStatement overload of processResults reads the key.
			if (!this.getUseResultSet())
			{
				stmt.registerOutParameter(this.getColumnPosition("pk1"), Types.INTEGER);
			}
		}

		/* (non-Javadoc)
		 * @see blackboard.persist.impl.StoredProcedureQuery#processResults(java.sql.ResultSet)
		 */
		@Override
    public void processResults(ResultSet rst) throws SQLException, PersistenceException
		{
			// The new key is given the TabTabGroup data type.
			Id tabGrpId = Id.generateId(TabTabGroup.DATA_TYPE, rst.getInt("pk1"));
			// The generated pk1 is wrapped as an Id and set on the same object that was passed to
			// persist, so the caller's instance ends up carrying its new key.
			this.t.setId(tabGrpId);
		}

		@Override
    public void processResults(CallableStatement stmt) throws SQLException, PersistenceException
		{
			Id tabGrpId = Id.generateId(TabTabGroup.DATA_TYPE, stmt.getInt(this.getColumnPosition("pk1")));
			this.t.setId(tabGrpId);
		}
	}
	
        /**
         * inner class to allow for user defined query
         * 
         *
         */
        private class RepositionTabTabGroupQuery extends StoredProcedureQuery
        {
          private Id _ttgId;
          private int _newPosition;
          
          public RepositionTabTabGroupQuery(Id ttgId, int newPos)
          {
            super("reposition_tab_tab_group");
            this.addInputParameter("tab_tab_group_pk1");
            this.addInputParameter("new_position");
            _ttgId = ttgId;
            _newPosition = newPos;
          }

          @Override
          protected void marshallParams(CallableStatement stmt) throws SQLException
          {
            // Positions are looked up by parameter name rather than fixed, so they follow the
            // order the inputs were added in the constructor.
            Bb5Util.setId(stmt, this.getColumnPosition("tab_tab_group_pk1"), _ttgId);
            DbUtil.setInteger(stmt, this.getColumnPosition("new_position"), _newPosition);
          }
          
        }
}
