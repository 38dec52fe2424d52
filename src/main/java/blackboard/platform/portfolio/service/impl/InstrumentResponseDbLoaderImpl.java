/*
 * Loads the deployment that owns a given instrument response, and lists response views for a
 * search. The lookup inner-joins the response map (alias "r") to the deployment map (alias "d"),
 * matching each response's deploymentId to a deployment id. It then filters on the response id and
 * loads one deployment. The search hands the search object's own query to a query loader.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseDbMap;
import blackboard.platform.portfolio.service.InstrumentResponseDbLoaderEx;
import blackboard.platform.portfolio.service.InstrumentResponseSearch;
import blackboard.platform.portfolio.service.InstrumentResponseView;
import blackboard.platform.query.Criteria;

import java.sql.Connection;
import java.util.List;

public class InstrumentResponseDbLoaderImpl extends NewBaseDbLoader<Deployment>
    implements InstrumentResponseDbLoaderEx
{
  public Deployment loadDeploymentForResponse(Id responseId, Connection con)
      throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(
        DeploymentMappingFactory.getLoaderMap(), "d");
    Criteria jc = query
        .addJoin(SimpleJoinQuery.JoinType.Inner, ResponseDbMap.MAP, "r",
            "deploymentId", "id", false)
        .getCriteria();
    // The filter targets the joined response alias, so the match is on the response's id, not the
    // deployment's.
    jc.add(jc.createBuilder("r").equal("id", responseId));

    // One response points at one deployment, so one object is loaded rather than a list.
    query.setSingleObject(true);
    return loadObject(query, con);
  }

  public Deployment loadDeploymentForResponse(Id responseId)
      throws KeyNotFoundException, PersistenceException
  {
    // The overload passes a null connection and leaves the connection choice to loadObject.
    return loadDeploymentForResponse(responseId, null);
  }

  @SuppressWarnings("unchecked")
  public List<InstrumentResponseView> search(InstrumentResponseSearch search)
      throws PersistenceException
  {
    // The search object supplies the whole query, and this loader only runs it.
    return new QueryLoader<InstrumentResponseView>().loadList(this, 
        search.getQuery(), null);

  }
}
