/*
 * Loads and persists WsSession rows through an annotation-based mapping. get() builds a new DAO on
 * each call, and loadBySessionId runs a named external query with the session id bound.
 */
package blackboard.platform.ws.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.ws.WsSession;

public class WsSessionDAO extends SimpleDAO<WsSession>
{
    public static WsSessionDAO get()
    {
        return new WsSessionDAO();
    }
    
    public WsSessionDAO()
    {
        super(WsSession.class);
        getDAOSupport().setPermissionTarget("WsSession");
    }
    
    public DbObjectMap getMap()
    {
    	DbObjectMap map = AnnotationMappingFactory.getMap(WsSession.class);
    	return map;
    }
    
    
    /**
     * Binds the session id to the query's "session_id" value and returns the single result cast to
     * WsSession, or null when the query finds nothing.
     */
    public WsSession loadBySessionId(String sessionId) throws PersistenceException
    {
		ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect( "webservice/webservice/load.session.by.sessionid", getMap() );		        	
    	query.setValue("session_id", sessionId);
    	query.run();

    	if (null == query.getResult())
    		return null;
    	else
    		return (WsSession)query.getResult();
    }
}
