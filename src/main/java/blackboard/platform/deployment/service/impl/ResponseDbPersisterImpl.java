/*
 * Writes and deletes Response rows using the shared ResponseDbMap.MAP, so property names such as
 * id, deploymentId and receivedDate must match the mappings defined there. persist hands the whole
 * object to the base class, while the two deletes build their queries by id or by deployment.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.internal.ResponseDbPersister;

import java.sql.Connection;

public class ResponseDbPersisterImpl extends NewBaseDbPersister<Response>
  implements ResponseDbPersister
{
  public ResponseDbPersisterImpl()
  {
    super(false);
  }

  public void deleteById(Id id, Connection con) throws PersistenceException {
    SimpleDeleteQuery query = new SimpleDeleteQuery(ResponseDbMap.MAP);
    query.addWhere("id", id);
    super.runQuery(query, con);
  }

  /**
   * Adds two conditions to one criteria, the deployment id and a null received date, so responses
   * that have a recorded received date are left in place.
   */
  public void deleteUnusedResponses(Id deploymentId, Connection con) throws PersistenceException
  {
    DeleteQuery query = new DeleteQuery(ResponseDbMap.MAP);
    query.getCriteria().add(query.getCriteria().equal("deploymentId", deploymentId));

    query.getCriteria().add(query.getCriteria().isNull("receivedDate"));

    super.runQuery(query, con);
  }

  public void persist(Response response, Connection con) throws ValidationException, PersistenceException
  {
    super.doPersist(ResponseDbMap.MAP, response, con);
  }
}
