/*
 * Writes changes to module_layout rows in four ways: saving a whole ModuleLayout through the
 * ModuleLayoutDbMap mapping, setting the minimized flag of one module on one layout, deleting one
 * module's placement on one layout, and deleting it on every layout of a layout family. Each
 * operation has an overload that takes a Connection; the other overload passes null. Saving goes
 * through the inherited doPersist, and every other operation builds one query object and runs it
 * through the inherited runQuery.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.ModuleLayoutDbPersister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class ModuleLayoutDbPersisterImpl extends NewBaseDbPersister<ModuleLayout> implements ModuleLayoutDbPersister
{

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#persist(blackboard.portal.data.ModuleLayout)
     */
    public void persist(ModuleLayout target) throws ValidationException, PersistenceException
    {
        persist(target, null);
    }
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#persist(blackboard.portal.data.ModuleLayout, java.sql.Connection)
     */
    public void persist(ModuleLayout target, Connection con) throws ValidationException, PersistenceException
    {
        // All save logic is inherited from doPersist; this method only supplies the map.
        super.doPersist(ModuleLayoutDbMap.MAP, target, con);
    }
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#minimizeByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public void minimizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException
    {
        minimizeByModuleIdAndLayoutId(mId, lId, null);
    }
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#minimizeByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public void minimizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException
    {
        // Minimize and maximize share one query and differ only in the boolean, which is true here
        // and false in maximizeByModuleIdAndLayoutId.
        ModuleLayoutMinimizationQuery query = new ModuleLayoutMinimizationQuery(mId,lId , true);
        super.runQuery(query, con);
    }
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#maximizeByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public void maximizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException
    {
        maximizeByModuleIdAndLayoutId(mId, lId, null);
    }
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#maximizeByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public void maximizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException
    {
        ModuleLayoutMinimizationQuery query = new ModuleLayoutMinimizationQuery(mId,lId , false);
        super.runQuery(query, con);
    }
    
    
    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#deleteByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public void deleteByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException
    {
        deleteByModuleIdAndLayoutId(mId, lId, null);
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#deleteByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException
    {
        // "ModuleId" and "LayoutId" are property names resolved through ModuleLayoutDbMap, so they
        // must match that map's entries.
        SimpleDeleteQuery query = new SimpleDeleteQuery(ModuleLayoutDbMap.MAP);
        query.addWhere("ModuleId", mId);
        query.addWhere("LayoutId", lId);
        
        super.runQuery(query, con);
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#deleteByModuleIdAndLayoutFamilyId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId) throws KeyNotFoundException, PersistenceException
    {
        deleteByModuleIdAndLayoutFamilyId(moduleId, layoutFamilyId, null);
    }

    /**
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#deleteByModuleIdAndLayoutFamilyId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId, Connection con) throws KeyNotFoundException, PersistenceException
    {
        DeleteByModuleIdAndLayoutFamilyIdQuery query = new DeleteByModuleIdAndLayoutFamilyIdQuery(moduleId, layoutFamilyId);
        super.runQuery(query, con);
    }
    
    /**
     * Deletes the module's placement on every layout of the given family in a single statement,
     * using a subquery on layout; a family with no layouts, or a module placed on none of them,
     * deletes nothing.
     */
    private class DeleteByModuleIdAndLayoutFamilyIdQuery extends ModificationQuery
    {
        private Id _moduleId;
        private Id _layoutFamilyId;
        
        public DeleteByModuleIdAndLayoutFamilyIdQuery(Id moduleId, Id layoutFamilyId)
        {
            _moduleId = moduleId;
            _layoutFamilyId = layoutFamilyId;
        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
            PreparedStatement stmt = con.prepareStatement(
                "DELETE FROM module_layout " +
                "WHERE module_pk1 = ? AND layout_pk1 IN ( " +
                "SELECT pk1 FROM layout WHERE layout_family_pk1 = ?  " +
                ")");
            Bb5Util.setId(stmt, 1, _moduleId);
            Bb5Util.setId(stmt, 2, _layoutFamilyId);
            
            return stmt;
        }
    }
    
    /**
     * Sets minimized_ind on the placement that matches both the module and the layout; the flag
     * value is written through DbUtil.booleanToYN.
     */
    class ModuleLayoutMinimizationQuery extends ModificationQuery
    {
        private boolean _blnMinimize;

        private Id _modId;

        private Id _lytId;

        public ModuleLayoutMinimizationQuery(Id modId, Id lytId, boolean bln)
        {
            _modId = modId;
            _lytId = lytId;
            _blnMinimize = bln;

        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
            PreparedStatement stmt = con
                    .prepareStatement("update module_layout set minimized_ind=? where module_pk1=? and layout_pk1=?");

            // 1:minimized_ind, 2:module_pk1, 3:layout_pk1
            DbUtil.setString(stmt, 1, DbUtil.booleanToYN(_blnMinimize));
            Bb5Util.setId(stmt, 2, _modId);
            Bb5Util.setId(stmt, 3, _lytId);

            return stmt;
        }

    }

}
