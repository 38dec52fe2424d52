/*
 * Reads and writes WsToolEntitlements rows through SimpleDAO. The column mapping is built from the
 * annotations on the entity class. The two delete methods remove rows that match a client key or a
 * plug-in key together with a usage type. The load method runs a named external select query keyed
 * on the client. Every query is built on the map that getMap() returns, and the class itself
 * declares no fields.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsToolEntitlements;

import java.util.List;

public class WsToolEntitlementsDAO extends SimpleDAO<WsToolEntitlements>
{


    /**
     * Builds a new DAO on every call rather than handing out a shared instance.
     */
    public static WsToolEntitlementsDAO get()
    {
        return new WsToolEntitlementsDAO();
    }

    public WsToolEntitlementsDAO()
    {
        super(WsToolEntitlements.class);
        getDAOSupport().setPermissionTarget("WsToolEntitlements");
    }

    public DbObjectMap getMap()
    {
        // The mapping is rebuilt from WsToolEntitlements' annotations on each call, and each query
        // below calls this method once.
        DbObjectMap map = AnnotationMappingFactory.getMap(WsToolEntitlements.class);
        return map;
    }

    public void deleteAllForClient(int clid, WsToolEntitlements.UsageType usage)
            throws PersistenceException
    {
        DeleteQuery query = new DeleteQuery(getMap());
        // Filters on the client key column, comparing against the boxed clid, and also on the
        // usage column.
        query.getCriteria().add(query.getCriteria().equal("ws_client_pk1", Integer.valueOf(clid)));
        query.getCriteria().add(query.getCriteria().equal("usage", usage));
        // Runs the query directly, so a failure surfaces as the declared PersistenceException.
        // deleteAllForPlugin instead passes its query to getDAOSupport().execute and declares no
        // checked exception.
        query.run();
    }

    /**
     * Deletes every entitlement row of one plug-in and usage type.
     */
    public void deleteAllForPlugin(Id pluginId, WsToolEntitlements.UsageType usage)
    {
        DeleteQuery query = new DeleteQuery(getMap());
        query.getCriteria().add(query.getCriteria().equal("plugins_pk1", pluginId));
        query.getCriteria().add(query.getCriteria().equal("usage", usage));
        getDAOSupport().execute(query);
    }

    public List<WsToolEntitlements> loadByClientId(int clid)
            throws PersistenceException
    {
        // Loads the named query from the external query factory and binds clid to the
        // ws_client_pk1 parameter before running it.
        ExternalSelectQuery query = ExternalQueryFactory.
                getInstance().loadSelect("webservice/webservice/load.entitlements.by.client.id", getMap());
        query.setValue("ws_client_pk1", clid);
        query.run();
        // Returns the results list exactly as the query produced it.
        List<WsToolEntitlements> entitlements = query.getResults();
        return entitlements;
    }


}
