/*
 * Reads, writes and deletes TabGroup records by mixing annotation-mapped queries with stored
 * procedures. Loads go through getDAOSupport with the annotation map, aliasing the tab group table
 * as TG; a join through the TabTabGroup map resolves a group from a link row. Inserts, deletes and
 * repositioning call stored procedures, while updates go through the DAO support. Each inner query
 * class stores its inputs in fields at construction and binds them in marshallParams when the
 * procedure runs.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.TabGroup;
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

public class TabGroupDAO extends SimpleDAO<TabGroup>
	{
		/**
		 * Alias for the tab group table. loadByTabTabGroupId uses it both for the query and as the
		 * reference target, so the two uses must stay equal.
		 */
		private static String TAB_GROUP = "TG";
        public static final String TYPE = "TabGroup";

        /**
         * Returns a new DAO on every call; no instance is shared.
         */
        public static TabGroupDAO get()
            {
                return new TabGroupDAO();
        }

        public TabGroupDAO()
            {
                super(TabGroup.class);
                // Permission checks in the DAO support are made against the TabGroup type name.
                getDAOSupport().setPermissionTarget(TYPE);
            }
      
        public DbObjectMap getMap()
          {
            DbObjectMap map = AnnotationMappingFactory.getMap(TabGroup.class);
            return map;
          }
        
        public TabGroup loadByTabTabGroupId (Id tabTabGroupId) throws PersistenceRuntimeException,KeyNotFoundException
        {
        	 // The query expects one result because the link id identifies a single row.
        	 SimpleJoinQuery query = new SimpleJoinQuery(getMap(), TAB_GROUP);
             query.setSingleObject(true);
            
             // The join to TabTabGroup, aliased TTG, is made with the false flag. The matching
             // condition is instead added as criteria below.
             Criteria c = query.addJoin(SimpleJoinQuery.JoinType.Inner, TabTabGroupDAO.get().getMap(), "TTG", false).getCriteria();
             CriterionBuilder m = c.createBuilder("TTG");
                 c.add(m.equal("id", tabTabGroupId));
                 // This criterion acts as the join condition: TTG.tabGroupId must equal TG.id.
                 // Without it, the link id filter would not restrict which group is returned.
                 c.add(m.equal("tabGroupId", new Reference(TAB_GROUP,"id")));
                 return (TabGroup)getDAOSupport().load(query); 
        }        	
		
		
		public List<TabGroup> loadEnabledTabGroups()
		{
			SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP);
	        Criteria crit = q.getCriteria();
            CriterionBuilder activityBuilder = crit.createBuilder();
            // Only groups whose enabled property is true are loaded; ordering by position follows.
            crit.add(activityBuilder.equal("enabled", true));
            q.addOrderBy("position");
            List<TabGroup> tabGrps = getDAOSupport().loadList( q );
	        return tabGrps;
		}
		
		public List<TabGroup> loadOrderedTabGroupsList()
		{
			SimpleSelectQuery q = new SimpleSelectQuery(getMap(), TAB_GROUP);
            q.addOrderBy("position");
            List<TabGroup> tabGrps = getDAOSupport().loadList( q );
            return tabGrps;
		}
		
        @Override
        public void persist(TabGroup t) throws PersistenceRuntimeException
        {
        	// A TabGroup whose id still requires an insert goes through the tab_group_cr
        	// procedure, which also writes the new id back onto t. Any other TabGroup is updated
        	// through the DAO support.
        	if (PersistUtil.willRequireInsert(t.getId()))
        	{
        		TabGroupInsertQuery query = new TabGroupInsertQuery(t);
                try
                {
					query.run();
				}
                catch (PersistenceException e)
                {
					// The checked PersistenceException is wrapped so that persist can keep its
					// unchecked signature.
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
             StoredProcedureQuery query = new StoredProcedureQuery("tab_group_rm",
                     new String[] {"p1"})
             {
                 @Override
                 protected void marshallParams(CallableStatement stmt) throws SQLException
                 {
                     // The only procedure parameter, p1, receives the group id at position 1.
                     Bb5Util.setId(stmt, 1, id);
                 }
             };
             getDAOSupport().execute(query);
         }
         
         public void repositionTabGroup(Id tabGrpId, int newPos) 
      	   throws KeyNotFoundException, PersistenceException
         {
        	 RepositionTabGroupQuery query = new RepositionTabGroupQuery(tabGrpId, newPos);
        	 query.run();
         }
        
         /**
          * Calls reposition_tab_group with the group id and the new position. Parameters are bound
          * by name through getColumnPosition, so the binding order follows the addInputParameter
          * order.
          */
         private class RepositionTabGroupQuery extends StoredProcedureQuery
         {
             private Id _tabGroupId;
             private int _newPosition;
             
             public RepositionTabGroupQuery(Id tabGrpId, int newPos)
             {
                 super("reposition_tab_group");

                 addInputParameter("tab_group_pk1");
                 addInputParameter("new_position");
                 
                 _tabGroupId = tabGrpId;
                 _newPosition = newPos;
             }

             @Override
             protected void marshallParams(CallableStatement stmt) throws SQLException
             {
                 Bb5Util.setId(stmt, getColumnPosition("tab_group_pk1"), _tabGroupId);
                 DbUtil.setInteger(stmt, getColumnPosition("new_position"), _newPosition);
             }
         }
         
         /**
          * Calls tab_group_cr to insert a group, then copies the generated pk1 into the TabGroup
          * held in t. After persist inserts, the caller's object therefore carries its new id.
          */
         private class TabGroupInsertQuery extends StoredProcedureQuery
         {
         	private TabGroup t;
         	
         	public TabGroupInsertQuery(TabGroup tabGroup)
             {
                 // The seven input names fix the procedure's argument order. marshallParams binds
                 // positions 1 to 7 by number in this same order, so both lists must change
                 // together.
                 super("tab_group_cr",
                       new String[] {"ext_ref",  "enabled_ind", "position", "label", 
                     		  		"allow_add_personal_tab_ind", "allow_add_system_tab_ind", "restrict_to_roles"});
                 addOutputParameter("pk1");
                 t = tabGroup;
             }
             
             @Override
             protected void marshallParams(final CallableStatement stmt) throws SQLException
             {
                 stmt.setString(1, t.getExtRef());
                 // Booleans are sent as "Y" or "N" strings. For example, an enabled group passes
                 // "Y" at position 2.
                 stmt.setString(2, (t.isEnabled() ? "Y" : "N")); 
                 stmt.setInt(3, t.getPosition());
                 stmt.setString(4, t.getLabel());
                 stmt.setString(5, (t.isAllowAddPersonalTab() ? "Y" : "N"));
                 stmt.setString(6, (t.isAllowAddSystemTab() ? "Y" : "N"));
                 stmt.setString(7, (t.isRestrictToRoles() ? "Y" : "N"));
                 
                 // The out parameter for pk1 is registered only when results do not come back as a
                 // result set. Otherwise the ResultSet overload reads pk1 as a column.
                 if (!getUseResultSet())
                 {
                     stmt.registerOutParameter(getColumnPosition("pk1"), Types.INTEGER);
                 }
             }

             @Override
             public void processResults(ResultSet rst)
                     throws SQLException,PersistenceException
             {
                 // Reads pk1 from the result set and turns it into a TabGroup Id, which replaces
                 // the id on t.
                 Id tabGrpId = Id.generateId(TabGroup.DATA_TYPE, rst.getInt("pk1"));
                 t.setId(tabGrpId);
             }

             @Override
             public void processResults(CallableStatement stmt)
                     throws PersistenceException,SQLException
             {
                 // Reads pk1 from the registered out parameter instead, then sets it on t in the
                 // same way.
                 Id tabGrpId = Id.generateId(TabGroup.DATA_TYPE,
                		 stmt.getInt(getColumnPosition("pk1")));
                 t.setId(tabGrpId);
             }
         }		
}
