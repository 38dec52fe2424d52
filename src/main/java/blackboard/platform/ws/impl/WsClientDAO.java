package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsClient;

/**
 * DAO class for {@link WsClient} object used in the Web Service Authentication.
 *
 * @see WsClient
 */
public class WsClientDAO extends SimpleDAO<WsClient>
{
    /**
     * Please use this method to instantiate the DAO object.
     *
     * @return a new <code>WsClientDAO</code> instance.
     */
    public static WsClientDAO get()
    {
        return new WsClientDAO();
    }

    /**
     * Please use the instantiation of this class using the static {@link #get()} method.
     */
    public WsClientDAO()
    {
        super(WsClient.class);
        // The permission target string is what the DAO support uses for access checks on this
        // type.
        getDAOSupport().setPermissionTarget("WsClient");
    }


    /**
     * Retrieves the client information for the given program and vendor
     *
     * @param vendorId the vendor id
     * @param programId the program id
     * @return the matching client, or null if none is found
     */
    public WsClient loadByProgram(String vendorId, String programId) throws PersistenceException
    {
        // Load by vendor and program, using the named query with the map from getMap(), so column
        // names must match the annotated fields of WsClient.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance(). loadSelect(
            "webservice/webservice/load.by.vendor.program", getMap());

        // The parameter names must match the placeholders in the named query, or the values are
        // not bound.
        query.setValue("vendor_id", vendorId);
        query.setValue("program_id", programId);
        query.run();

        // An empty result is returned as null rather than raised as an error; callers must check
        // for null.
        if (null == query.getResult())
        {
            return null;
        }
        return (WsClient) query.getResult();
    }


    /**
     * Maps {@code WsClient} attributes to its table.
     *
     * The attributes are mapped through the annotation.
     */
    public DbObjectMap getMap()
    {
        DbObjectMap map = AnnotationMappingFactory.getMap(WsClient.class);

        return map;
    }
}
