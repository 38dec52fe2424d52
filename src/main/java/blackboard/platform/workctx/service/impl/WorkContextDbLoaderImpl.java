/*
 * Loads WorkContext records through the generic identifiable loader, configured with the work
 * context mapping. It adds a lookup for the work context that some other mapped entity points to.
 * The three-argument form joins that entity's mapping to work contexts through the workContextId
 * and id fields. It then filters on the given entity id and expects one result. The two-argument
 * form delegates with a null connection.
 */
package blackboard.platform.workctx.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.workctx.WorkContext;
import blackboard.platform.workctx.service.WorkContextDbLoader;

import java.sql.Connection;

public class WorkContextDbLoaderImpl extends DefaultLoadAllIdentifiableDbLoader<WorkContext>
    implements WorkContextDbLoader
{
  private static final String CTX_AWARE_ENTITY_ALIAS = "c";
  private static final String WORK_CONTEXT_ALIAS = "w";

  public WorkContextDbLoaderImpl()
  {
    super(WorkContextDbMap.MAP);
  }

  @Override
  public WorkContext loadByWorkContextAwareEntityId(DbObjectMap workContextAwareEntityDbMap, Id workContextAwareEntityId, Connection con)
      throws PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(WorkContextDbMap.MAP, WORK_CONTEXT_ALIAS);
    // Single-object mode makes loadObject return one WorkContext instead of a list.
    query.setSingleObject(true);
    SimpleJoinQuery.Join entityJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, workContextAwareEntityDbMap, CTX_AWARE_ENTITY_ALIAS,
        "workContextId", "id", false);
    // The criterion is built from the join's own criteria, so the id is matched on the joined
    // entity and not on the work context.
    entityJoin.getCriteria().add(entityJoin.getCriteria().equal("id", workContextAwareEntityId));
    return super.loadObject(query, con);
  }

  @Override
  public WorkContext loadByWorkContextAwareEntityId(DbObjectMap workContextAwareEntityDbMap, Id workContextAwareEntityId)
    throws PersistenceException
  {
    return loadByWorkContextAwareEntityId(workContextAwareEntityDbMap, workContextAwareEntityId, null);
  }
}
