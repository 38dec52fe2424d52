/*
 * Reads and deletes WsIpFilter records on top of SimpleDAO, keyed either by a web service id or by
 * a client id. Every query is built from the annotation-derived map that getMap returns, so the
 * column names used here must match the columns declared on WsIpFilter.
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
import blackboard.platform.ws.WsIpFilter;

import java.util.List;

public class WsIpFilterDAO extends SimpleDAO<WsIpFilter>
{
  
  /**
   * Returns a new instance on every call; this class declares no fields of its own.
   */
  public static WsIpFilterDAO get()
  {
    return new WsIpFilterDAO();
  }

  
  public WsIpFilterDAO()
  {
    super(WsIpFilter.class, "WsIpFilter");
  }
  
  public DbObjectMap getMap()
  {
    DbObjectMap map = AnnotationMappingFactory.getMap(WsIpFilter.class);
    return map;
  }
  
  public void deleteAllByWebserviceFk(Id wsId) throws PersistenceException
  {
    // Removes only rows whose client column is null, so a filter that also names a client stays in
    // place even when its service column matches wsId.
    DeleteQuery query = new DeleteQuery(getMap());
    query.getCriteria().add(query.getCriteria().isNull("ws_client_pk1"));
    query.getCriteria().add(query.getCriteria().equal("ws_service_pk1", wsId));
    query.run();
  }
  
  public List<WsIpFilter> loadAllByWebserviceId(Id wsId) throws PersistenceException
  {
    // The SQL comes from the named external query. Its ws_service_pk1 parameter must be set before
    // run, and getResults then yields the mapped filters.
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.filter.by.webservice.pk", getMap());
    query.setValue("ws_service_pk1", wsId);
    query.run();
    List<WsIpFilter> filters = query.getResults();
    return filters;
  }
  
  
  public void deleteAllByClientFk(Id clId) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(getMap());
    // This mirrors the service delete: any row that carries a service id is kept.
    query.getCriteria().add(query.getCriteria().isNull("ws_service_pk1"));
    query.getCriteria().add(query.getCriteria().equal("ws_client_pk1", clId));
    query.run();
  }
  
  public List<WsIpFilter> loadAllByClientId(Id clId) throws PersistenceException
  {
    ExternalSelectQuery query = ExternalQueryFactory.getInstance().loadSelect("webservice/webservice/load.filter.by.client.pk", getMap());
    query.setValue("ws_client_pk1", clId);
    query.run();
    List<WsIpFilter> filters = query.getResults();
    return filters;
  }
}
