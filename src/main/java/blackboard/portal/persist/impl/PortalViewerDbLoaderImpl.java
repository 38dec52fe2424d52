/*
 * Loads PortalViewer records either by primary key or by the user they belong to. Both lookups
 * build a SimpleSelectQuery on PortalViewerDbMap, and the one-argument overloads pass a null
 * connection to the two-argument versions. Nothing is cached, so every call queries the database.
 */
package blackboard.portal.persist.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.portal.data.PortalViewer;
import blackboard.portal.persist.PortalViewerDbLoader;

import java.sql.Connection;

/**
 * PortalViewer database Loader implementation
 * 
 */
public class PortalViewerDbLoaderImpl extends NewBaseDbLoader<PortalViewer> implements PortalViewerDbLoader
{
    /* (non-Javadoc)
     * @see blackboard.portal.persist.PortalViewerDbLoader#loadById(blackboard.persist.Id)
     */
    public PortalViewer loadById(Id id) throws KeyNotFoundException, PersistenceException
    {
        return loadById(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.portal.persist.PortalViewerDbLoader#loadById(blackboard.persist.Id, java.sql.Connection)
     */
    public PortalViewer loadById(Id id, Connection con)
                throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortalViewerDbMap.MAP);
        query.addWhere("id", id);
        // The generic base loader already returns PortalViewer, so no cast is needed, unlike the
        // extra-info loader.
        return loadObject(query, con);
    }

    /* (non-Javadoc)
     * @see blackboard.portal.persist.PortalViewerDbLoader#loadByUserId(blackboard.persist.Id)
     */
    public PortalViewer loadByUserId(Id id)
                throws KeyNotFoundException, PersistenceException
    {
        return loadByUserId(id, null);
    }

    /* (non-Javadoc)
     * @see blackboard.portal.persist.PortalViewerDbLoader#loadByUserId(blackboard.persist.Id, java.sql.Connection)
     */
    public PortalViewer loadByUserId(Id id, Connection con)
                throws KeyNotFoundException, PersistenceException
    {
        SimpleSelectQuery query = new SimpleSelectQuery(PortalViewerDbMap.MAP);
        // The user id is matched against the "UserId" property of the viewer map.
        query.addWhere("UserId", id);
        // Also requiring the viewer type USER restricts the match to user viewers, so a viewer of
        // another type that carries the same id is not returned.
        query.addWhere("PortalViewerType", PortalViewer.Type.USER);
        return loadObject(query, con);
    }

}
