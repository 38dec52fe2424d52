/*
 * Saves the full arrangement of modules on one layout from a ModuleLayoutOrder in three steps on a
 * single connection. First, every non-negative position on the layout is turned negative. Next,
 * the save_module_layout stored procedure is called once per module with its column and position.
 * Finally, rows still holding a negative position are deleted. The one-argument persist wraps
 * these steps in its own transaction, so a failure rolls them back together.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionNotAvailableException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.Query;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.portal.data.ModuleLayoutOrder;
import blackboard.portal.persist.ModuleLayoutOrderDbPersister;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModuleLayoutOrderDbPersisterImpl extends NewBaseDbPersister<ModuleLayoutOrder> implements ModuleLayoutOrderDbPersister
{

    /**
     * @see blackboard.portal.persist.ModuleLayoutOrderDbPersister#persist(blackboard.portal.data.ModuleLayoutOrder)
     */
    public void persist(ModuleLayoutOrder target) throws ValidationException, PersistenceException
    {
        // Auto-commit is turned off so the mark, save and delete steps commit once. On any
        // exception the connection is rolled back; a ValidationException is rethrown unchanged and
        // anything else is wrapped. The connection is released in finally on every path.
        Connection con = null;
        try
        {
            con = _bbDatabase.getConnectionManager().getConnection();
            con.setAutoCommit(false);
            persist(target, con);
            con.commit();
        }catch(Exception exc)
        {
            DbUtil.rollbackConnection(con);
            if(exc instanceof ValidationException)
            {
                throw (ValidationException)exc;
            }
            else
            {
                throw new PersistenceException("Problem persisting ModuleLayoutOrder", exc);
            }
        }finally
        {
            _bbDatabase.getConnectionManager().releaseConnection(con);
        }
    }
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutOrderDbPersister#persist(blackboard.portal.data.ModuleLayoutOrder, java.sql.Connection)
     */
    public void persist(ModuleLayoutOrder target, Connection con) throws PersistenceException
    {
        // The order matters because the delete at the end targets the negative marks set at the
        // start, so it belongs after the loop has written the new positions. With a caller's
        // connection, commit and rollback are left to the caller.
        try
        {
            //mark all existing orders negative (to wash away unused rows)
            Query beginQ = new BeginProcessingQuery(target.getLayoutId());
            beginQ.init(_bbDatabase, _pm.getContainer());
            beginQ.executeQuery(con);
            beginQ.close();
            //set new ordering
            for(int i = 0; i < target.getNumberColumns(); i++)
            {
                List<Id> modIds = target.getColumn(i);
                for(int j = 0; j < modIds.size(); j++)
                {
                    Query itemQ = new PerItemProcessingQuery(target.getLayoutId(), modIds.get(j), i, j);
                    itemQ.init(_bbDatabase, _pm.getContainer());
                    itemQ.executeQuery(con);
                    itemQ.close();
                }
            }
            //delete any unused orders (indicated by negative order values)
            Query endQ = new EndProcessingQuery(target.getLayoutId());
            endQ.init(_bbDatabase, _pm.getContainer());
            endQ.executeQuery(con);
            endQ.close();
        }catch(ConnectionNotAvailableException cnae)
        {
            throw new PersistenceException("A problem occurred while persisting.", cnae);
        } catch (SQLException sqle)
        {
            throw new PersistenceException("A problem occurred while persisting.", sqle);
        }
    }
    
    class BeginProcessingQuery extends ModificationQuery
    {
        private Id _layoutId;
        
        public BeginProcessingQuery(Id layoutId)
        {
            _layoutId = layoutId;
        }
        
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            // Maps each position p to -(p+1), so 0 becomes -1 and 3 becomes -4. The +1 is what
            // makes position 0 negative, and the position>=0 guard leaves rows that are already
            // negative alone instead of flipping them back.
            PreparedStatement stmt = con.prepareStatement(
               "update module_layout set position=-(position+1) where position>=0 and layout_pk1=?");
            Bb5Util.setId(stmt, 1, _layoutId);
            
            return stmt;
        }
    }
    
    class PerItemProcessingQuery extends StoredProcedureQuery
    {
        private Id _layoutId;
        private Id _moduleId;
        private int _position;
        private int _columnNumber;
        
        /**
         * Parameters are registered by name, and marshallParams binds each value at the index
         * getColumnPosition returns for that same name, so the names here and there must match.
         */
        public PerItemProcessingQuery(Id layoutId, Id moduleId, int col, int pos)
        {
            super("save_module_layout");
            
            addInputParameter("layout_pk1");
            addInputParameter("module_pk1");
            addInputParameter("column_number");
            addInputParameter("position");
            
            _layoutId = layoutId;
            _moduleId = moduleId;
            _columnNumber = col;
            _position = pos;
        }

        protected void marshallParams(CallableStatement stmt) throws SQLException
        {
            Bb5Util.setId(stmt, getColumnPosition("layout_pk1"), _layoutId);
            Bb5Util.setId(stmt, getColumnPosition("module_pk1"), _moduleId);
            DbUtil.setInteger(stmt, getColumnPosition("column_number"), _columnNumber);
            DbUtil.setInteger(stmt, getColumnPosition("position"), _position);
        }
    }
    
    class EndProcessingQuery extends ModificationQuery
    {
        private Id _layoutId;
        
        public EndProcessingQuery(Id layoutId)
        {
            _layoutId = layoutId;
        }
        
        protected Statement prepareStatement(Connection con) throws SQLException
        {
            // Removes rows on this layout whose position is still below zero, which is the mark
            // left by BeginProcessingQuery.
            PreparedStatement stmt = con.prepareStatement(
               "delete from module_layout where position<0 and layout_pk1=?");
            Bb5Util.setId(stmt, 1, _layoutId);
            
            return stmt;
        }
    }

}
