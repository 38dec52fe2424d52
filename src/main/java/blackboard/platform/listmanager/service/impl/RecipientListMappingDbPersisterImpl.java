/*
 * Writes and removes deployment_mat_list rows through RecipientListMappingDbMap on the caller's
 * connection, either by row id or by a deployment and list pair.
 */
package blackboard.platform.listmanager.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;

import java.sql.Connection;

public class RecipientListMappingDbPersisterImpl extends NewBaseDbPersister<RecipientListMapping> implements RecipientListMappingDbPersister
{
  public RecipientListMappingDbPersisterImpl()
  {
    super(false);
  }

  @Override
  public void deleteById(Id id, Connection con) throws PersistenceException
  {
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientListMappingDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  @Override
  public void delete(Id deploymentId, Id listId, Connection con) throws PersistenceException
  {
    // Both conditions go into one delete on deployment_mat_list only, so the materialized_list row
    // itself is not touched.
    SimpleDeleteQuery query = new SimpleDeleteQuery(RecipientListMappingDbMap.MAP);
    query.addWhere("deploymentId", deploymentId);
    query.addWhere("recipientListId", listId);
    super.runQuery(query, con);
  }

  @Override
  public void persist(RecipientListMapping mapping, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(RecipientListMappingDbMap.MAP, mapping, con);
  }
}
