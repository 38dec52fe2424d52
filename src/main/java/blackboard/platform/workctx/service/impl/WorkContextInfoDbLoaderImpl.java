/*
 * Loads read-only WorkContextInfo records through the map from WorkContextInfoDbMapFactory. There
 * are three kinds of lookup: by owner id, by search object, and by owner type plus batch uid. The
 * owner-id and search lookups have an overload taking a Connection and one that passes null.
 * Loading by id comes from the DefaultLoadAllIdentifiableDbLoader base class, built over the same
 * map in the constructor.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.WorkContextInfoDbLoader;
import blackboard.platform.workctx.service.WorkContextInfoSearch;

import java.sql.Connection;
import java.util.List;

public class WorkContextInfoDbLoaderImpl extends DefaultLoadAllIdentifiableDbLoader<WorkContextInfo> implements WorkContextInfoDbLoader
{
  @Override
  public WorkContextInfo loadByOwnerId(Id ownerId, Connection conn)  throws PersistenceException 
  {
    // The query is aliased "w" and filters on the mapped ownerId property. It is marked
    // single-object, so at most one record is expected.
    SimpleJoinQuery q = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(),"w");
    q.setSingleObject(true);
    q.getCriteria().add(q.getCriteria().equal("ownerId",ownerId));
    return loadObject(q,conn);
  }
  
  @Override
  public WorkContextInfo loadByOwnerId(Id ownerId)  throws PersistenceException 
  {
    return loadByOwnerId(ownerId, null);
  }
  
  /**
   * The query comes wholly from the search object, so its filters and sorting are decided there.
   */
  @Override
  public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search, Connection con)
      throws KeyNotFoundException, PersistenceException 
  {
    return loadList(search.getQuery(),con);
    
  }
  
  @Override
  public List<WorkContextInfo> loadBySearch(WorkContextInfoSearch search)
      throws KeyNotFoundException, PersistenceException 
  {
    return loadBySearch(search, null);
  }

  /**
   * Hands the shared view map to the base class so its inherited loads use the same columns.
   */
  public WorkContextInfoDbLoaderImpl() 
  {
    super(WorkContextInfoDbMapFactory.getMap());
  }

  /**
   * Has no connection parameter and always loads with a null connection, so it cannot join a
   * caller's transaction.
   */
  @Override
  public WorkContextInfo loadByTypeAndBatchUid(WorkContextInfo.Type type, String batchUid) throws KeyNotFoundException, PersistenceException 
  {
    SimpleJoinQuery q = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(),"w");
    q.setSingleObject(true);
    // Matches the owner type through the type's getTypeId value, and the batch uid as given. Both
    // criteria must hold.
    q.getCriteria().add(q.getCriteria().equal("ownerType",type.getTypeId()));
    q.getCriteria().add(q.getCriteria().equal("batchUid",batchUid));
    return loadObject(q,null);
  }
}
