package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsService;

/**
 * DAO class for {@link WsService} object used in the Web Service Authentication.
 *
 * @see WsService
 */
public class WsServiceDAO extends SimpleDAO<WsService>
{
    /**
     * Please use this method to instantiate the DAO object.
     *
     * @return a new <code>WsServiceDAO</code> instance.
     */
    public static WsServiceDAO get()
    {
        return new WsServiceDAO();
    }

    /**
     * Please use the instantiation of this class using the static {@link #get()} method.
     */
    public WsServiceDAO()
    {
        super(WsService.class);
        getDAOSupport().setPermissionTarget("WsService");
    }

    /**
     * Maps {@code WsService} attributes to its table.
     *
     * The attributes are mapped through the annotation.
     */
    public DbObjectMap getMap()
    {
        DbObjectMap map = AnnotationMappingFactory.getMap(WsService.class);
        return map;
    }


    /**
     * Retrieves a WsService instance by its name.
     *
     * @param serviceName the required service name that is registered in the db
     * @return WsService instance if found , null otherwise.
     */
    public WsService loadByName(String serviceName) throws PersistenceException
    {
        // This uses the same named query as doesServiceExists; changing it here affects both.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            "webservice/webservice/load.by.webservice.name", getMap());

        query.setValue(WsDef.NAME, serviceName);
        query.run();

        // A missing service is returned as null, while a query failure is thrown as
        // PersistenceException.
        if (null == query.getResult())
        {
            return null;
        }
        return (WsService) query.getResult();
    }



    /**
     * This method will decide wether the webservice refered by 'serviceName' param
     * already exists on the DB.
     *
     * @param serviceName the specified name of the webservice
     * @return false if not found, true otherwise.
     */
    public boolean doesServiceExists(String serviceName) throws PersistenceException
    {
        // This loads the whole row just to test for existence; it is true whenever the name query
        // gives any result.
        ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect(
            "webservice/webservice/load.by.webservice.name", getMap());

        query.setValue(WsDef.NAME, serviceName);
        query.run();
        if (null == query.getResult())
        {
            return false;
        }
        return true;
    }

}
