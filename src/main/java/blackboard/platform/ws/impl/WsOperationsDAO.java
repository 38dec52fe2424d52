package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WebserviceLogger;
import blackboard.platform.ws.WsOperations;

import java.util.List;

/**
 * DAO class for {@link WsOperations} object used in the Web Service Authentication.
 *
 * @see WsOperations
 */
public class WsOperationsDAO extends SimpleDAO<WsOperations>
{
    /** The log used by this class. */
    private static final WebserviceLogger LOG = WebserviceLogger.getInstance();
    /**
     * Please use this method to instantiate the DAO object.
     *
     * @return a new <code>WsOperationsDAO</code> instance.
     */
    public static WsOperationsDAO get()
    {
        return new WsOperationsDAO();
    }

    /**
     * Please use the instantiation of this class using the static {@link #get()} method.
     */
    public WsOperationsDAO()
    {
        super(WsOperations.class);
        getDAOSupport().setPermissionTarget("WsOperations");
    }



    /**
     * Maps {@code WsOperations} attributes to its table.
     *
     * The attributes are mapped through the annotation.
     */
    public DbObjectMap getMap()
    {
        DbObjectMap map = AnnotationMappingFactory.getMap(WsOperations.class);
        return map;
    }


    /**
     * Get list of all operations for the given webservice id
     *
     * @param wspk1 the webservice bbid
     * @return list of wsoperations
     * @throws PersistenceException
     */
    List<WsOperations> loadAllByWebserviceId(int wspk1) throws PersistenceException
    {
        // This method is package-private, so it is only reachable from
        // blackboard.platform.ws.impl.
        ExternalSelectQuery query =
            ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.operations.by.webservice.pk", getMap());

        query.setValue("ws_service_pk1", wspk1);
        query.run();
        List<WsOperations> operations = (List<WsOperations>) query.getResults();
        return operations;
    }


    /**
     * Get the individual operation
     *
     * @param wspk1 the webservice id
     * @param operation the operation name
     * @return the operation, or null if it is not found or loading fails
     */
    WsOperations loadByName(int wspk1, String operation)
    {
        // This method is package-private too; unlike loadAllByWebserviceId, it catches persistence
        // errors instead of throwing them.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance()
                                                        .loadSelect("webservice/webservice/load.operation.by.name",
                                                                    getMap());
        query.setValue("ws_service_pk1", wspk1);
        // The operation name is bound by the WsDef constant, so its value must match the
        // placeholder in the named query.
        query.setValue(WsDef.OPERATION_NAME, operation);

        try
        {
            query.run();
        } catch (PersistenceException pe)
        {
            LOG.logError("Failed to load operation '"+ operation +"' for "+wspk1, pe);
            return null;
        }
        
        // This returns null when no operation matches that service and name.
        WsOperations operations = (WsOperations) query.getResult();
        return operations;
    }
}
