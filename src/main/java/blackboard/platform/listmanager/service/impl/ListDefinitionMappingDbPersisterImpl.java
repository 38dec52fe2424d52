/*
 * Deletes deployment-to-list-definition mappings through the shared map from
 * ListDefinitionMappingDbMapFactory: either every row for one deployment, or the rows that match
 * both a deployment and a list definition. Saving and other operations come from
 * DefaultIdentifiableDbPersister, which is built with that map and a false flag.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbPersister;

import java.sql.Connection;

/**
 * ListDefinitionMappingDbPersisterImpl implementation.
 *
 */
public class ListDefinitionMappingDbPersisterImpl extends DefaultIdentifiableDbPersister<ListDefinitionMapping>
    implements ListDefinitionMappingDbPersister
{
  /**
   * constructor method
   */
  public ListDefinitionMappingDbPersisterImpl()
  {
    super(ListDefinitionMappingDbMapFactory.getMap(), false);
  }

  /** 
   * {@inheritDoc}
   */
  public void deleteByDeploymentId(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery sdq = new SimpleDeleteQuery(ListDefinitionMappingDbMapFactory.getMap());
    // Every mapping row for the deployment is removed, whichever list definitions it names.
    sdq.addWhere("deploymentId", deploymentId);
    runQuery(sdq, con);
  }

  /** 
   * {@inheritDoc}
   */
  public void delete(Id deploymentId, Id listDefinitionId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    SimpleDeleteQuery sdq = new SimpleDeleteQuery(ListDefinitionMappingDbMapFactory.getMap());

    // Both conditions are added to the same query, so only rows pairing this deployment with this
    // list definition are deleted.
    sdq.addWhere("deploymentId", deploymentId);
    sdq.addWhere("listDefinitionId", listDefinitionId);

    runQuery(sdq, con);
  }
}
