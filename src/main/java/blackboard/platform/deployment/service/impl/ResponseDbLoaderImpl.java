/*
 * Reads Response rows through the shared ResponseDbMap.MAP, building a SimpleSelectQuery with
 * alias "r" and filtering by property name. The three loaders report a missing row differently:
 * loadById lets KeyNotFoundException through, while loadByStatus and loadByToken turn it into a
 * null return.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.internal.ResponseDbLoader;

import java.sql.Connection;
import java.util.List;

public class ResponseDbLoaderImpl extends NewBaseDbLoader<Response>
  implements ResponseDbLoader
{
  public Response loadById(Id responseId, Connection con)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ResponseDbMap.MAP, "r");
    query.addWhere("id", responseId);
    return (Response)super.loadObject(query, con);
  }

  /**
   * Both filters apply, status and deployment id. A KeyNotFoundException gives null rather than an
   * empty list, so callers must check for null.
   */
  public List<Response> loadByStatus(Id deploymentId, Response.Status status, Connection con)
    throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ResponseDbMap.MAP, "r");
    query.addWhere("status", status);
    query.addWhere("deploymentId", deploymentId);

    List responses = null;
    try {
      responses = super.loadList(query, con);
    }
    catch (KeyNotFoundException kfn) {
      return null;
    }

    return responses;
  }

  /**
   * Returns null when no response carries the token.
   */
  public Response loadByToken(String token, Connection con) throws PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ResponseDbMap.MAP, "r");
    query.addWhere("token", token);
    try
    {
      return (Response)super.loadObject(query, con);
    }
    catch (KeyNotFoundException kfn) {
    }
    return null;
  }
}
