package blackboard.persist.role.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.data.role.PortalRole;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteProcedureQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.role.PortalRoleDbPersister;
import blackboard.platform.security.SecurityUtil;

import java.sql.Connection;

/**
 * Database persister for PortalRole objects.
 *
 */
public class PortalRoleDbPersisterImpl extends NewBaseDbPersister<PortalRole> implements PortalRoleDbPersister
{

    /**
     * Check create / modify permission.
     */
    private PersistPermission _persistPermission = new PersistPermission("PortalRole", "persist");

    /**
     * Check delete permission.
     */
    private PersistPermission _deletePermission = new PersistPermission("PortalRole", "delete");

    /**
     * Construction only. init supplies the persistence manager.
     */
    public PortalRoleDbPersisterImpl()
    {
        super();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void init(BbPersistenceManager pm, AppVersion appVersion)
    {
        // Only forwards to the base class.
        super.init(pm, appVersion);
    }

    public void persist(PortalRole role) throws ValidationException, PersistenceException
    {
    	// Delegates with a null connection.
    	persist(role, null);
    }

    public void persist(PortalRole role, Connection con) throws ValidationException, PersistenceException
    {
        // The permission check comes before any write, so a caller without permission changes
        // nothing.
        SecurityUtil.checkPermission(_persistPermission);

        // Runs the write through the shared PortalRoleDbMap mapping.
        super.doPersist(PortalRoleDbMap.MAP, role, con);

        // Notify the cache so we know to update the
        // cached lists that contain this object
        notifyCache();
    }

    public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
    {
    	// Delegates with a null connection.
    	deleteById(id, null);
    }

    public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
    {
        // Deleting needs its own "delete" permission, which is separate from the one for
        // persisting.
        SecurityUtil.checkPermission(_deletePermission);
        DeleteProcedureQuery query = new DeleteProcedureQuery(PortalRoleDbMap.MAP);
        // The "id" parameter name matches the id mapping in PortalRoleDbMap.
        query.addParameter("id", id);

        super.runQuery(query, con);

        // Notify the cache so we know to update the
        // cached lists that contain this object
        notifyCache();
    }

    /**
     * Notify caching framework that this object has been
     * persisted or deleted.
     *
     * @throws PersistenceException
     */
    private void notifyCache() throws PersistenceException
    {
        // This clears every cached entry from the loader, including the single-role lookups as
        // well as the lists.
        _pm.refreshLoader("PortalRoleDbLoader");
    }
}
