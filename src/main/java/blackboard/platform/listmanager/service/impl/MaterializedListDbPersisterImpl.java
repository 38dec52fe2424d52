/*
 * Persists MaterializedList objects through the generic identifiable persister, using the map from
 * MaterializedListMappingFactory. deleteOrphans builds one DeleteQuery whose criteria select lists
 * that have no parent list definition and that no recipient list mapping refers to, then runs it
 * on the caller's connection.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;

import java.sql.Connection;

/**
 * MaterializedListDbPersisterImpl
 */
public class MaterializedListDbPersisterImpl extends DefaultIdentifiableDbPersister<MaterializedList>
                                              implements MaterializedListDbPersister
{
  /* (non-Javadoc)
   * @see blackboard.platform.listmanager.service.MaterializedListDbPersister#deleteOrphans(java.sql.Connection)
   */
  public void deleteOrphans(Connection con) throws KeyNotFoundException, PersistenceException
  {
    DeleteQuery dq = new DeleteQuery(MaterializedListMappingFactory.getMap());
    Criteria criteria = dq.getCriteria();
    CriterionBuilder builder = criteria.createBuilder();
    
    /*
     * create materialized list orphans query
     */
    // parent list id is null
    Criterion ldCriterion = builder.isNull(MaterializedListDef.PARENT_LIST_DEFINITION_ID);
    // The first condition: a list still attached to a list definition is never deleted here.
    criteria.add(criteria.and(ldCriterion));
    
    // no recipient list mapping references the materialized list
    DbObjectMapSubquery depMatListSubQuery = new DbObjectMapSubquery(dq, RecipientListMappingDbMap.MAP, "map", "recipientListId");
    // The second condition: a list whose id appears as recipientListId in any recipient list
    // mapping row is kept, even when its parent is null.
    Criterion depMatListCriterion = builder.not(builder.in(MaterializedListDef.ID, depMatListSubQuery));
    criteria.add(criteria.and(depMatListCriterion));
    
    // The delete runs once on the given connection; all matching rows go in that single statement.
    runQuery(dq, con);
  }

  /**
   * Constructor
   */
  public MaterializedListDbPersisterImpl()
  {
    super(MaterializedListMappingFactory.getMap(), false);
  }
}
