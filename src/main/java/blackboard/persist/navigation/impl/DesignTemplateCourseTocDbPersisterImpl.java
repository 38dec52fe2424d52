/*
 * Writes DesignTemplateCourseToc rows through DesignTemplateCourseTocDbMap: it inserts or updates
 * through the base doPersist, deletes by id, and moves an item with a stored procedure. init
 * creates the create, modify and delete permissions before the base class is initialised.
 * deleteById and reposition check their permission before building a query. Each overload without
 * a connection passes null to the form that takes one.
 */
package blackboard.persist.navigation.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.navigation.DesignTemplateCourseToc;
import blackboard.db.DbUtil;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.StoredProcedureQuery;
import blackboard.persist.navigation.DesignTemplateCourseTocDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DesignTemplateCourseTocDbPersisterImpl
    extends NewBaseDbPersister<DesignTemplateCourseToc>
    implements DesignTemplateCourseTocDbPersister
{
    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        // These fields are assigned only here, and deleteById and reposition read them, so init
        // must run before either of those methods.
        _createPermission = new PersistPermission(
                "DesignTemplateCourseToc", "create");
        _modifyPermission = new PersistPermission(
                "DesignTemplateCourseToc", "modify");
        _deletePermission = new PersistPermission(
                "DesignTemplateCourseToc", "delete");
        super.init(pm, appVersion);
    }

    public void persist(DesignTemplateCourseToc target)
        throws ValidationException, PersistenceException
    {
        persist(target, null);
    }

    public void persist(DesignTemplateCourseToc target, Connection con)
        throws ValidationException, PersistenceException
    {
        // This class makes no permission check here, unlike deleteById and reposition; the whole
        // write is left to the base doPersist with this map.
        super.doPersist(DesignTemplateCourseTocDbMap.MAP, target, con);
    }

    public void deleteById(Id id)
        throws KeyNotFoundException, PersistenceException
    {
        deleteById(id, null);
    }

    public void deleteById(Id id, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        // The delete permission is checked before any query is built or run.
        SecurityUtil.checkPermission(_deletePermission);

        // The delete query takes its table and key from the map; "id" is the property the map
        // binds to pk1.
        DeleteProcedureQuery query = new DeleteProcedureQuery(
            DesignTemplateCourseTocDbMap.MAP);
        query.addParameter("id", id);
        super.runQuery(query, con);
    }

    public void reposition(Id id, int newPosition)
        throws KeyNotFoundException, PersistenceException
    {
        reposition(id, newPosition, null);
    }

    public void reposition(Id id, int newPosition, Connection con)
        throws KeyNotFoundException, PersistenceException
    {
        SecurityUtil.checkPermission(_modifyPermission);

        // The shift itself is done by the stored procedure; this method does no range check on
        // newPosition and passes it through as given.
        RepositionDesignTemplateItemQuery query = new RepositionDesignTemplateItemQuery(
                id, newPosition);
        super.runQuery(query, con);
    }

    /**
     * Calls reposition_design_template_itm with two inputs: the item's key and its new position.
     */
    class RepositionDesignTemplateItemQuery extends StoredProcedureQuery
    {
        private static final String ITEM_ID_PARAMETER = "design_template_item_pk1";
        private static final String NEW_POSITION_PARAMETER = "new_position";
        private Id _itemId;
        private int _newPosition;

        public RepositionDesignTemplateItemQuery(Id itemId, int newPosition)
        {
            super("reposition_design_template_itm");
            // The names registered here are the keys marshallParams passes to getColumnPosition,
            // so both sides use the same constants to stay in step.
            addInputParameter(ITEM_ID_PARAMETER);
            addInputParameter(NEW_POSITION_PARAMETER);
            _itemId = itemId;
            _newPosition = newPosition;
        }

        @Override
        protected void marshallParams(CallableStatement stmt)
            throws SQLException
        {
            // Each value is bound at the index looked up by its parameter name, so the binding
            // does not depend on the order of these two calls.
            Bb5Util.setId(stmt, getColumnPosition(ITEM_ID_PARAMETER), _itemId);
            DbUtil.setInteger(stmt, getColumnPosition(NEW_POSITION_PARAMETER),
                _newPosition);
        }
    }
}
