/*
 * Loads the report publications for a report together with their work-context details.
 * loadByReportId joins the publication map to the work-context-info map on the publication's
 * workContextId and filters on the report id. It hands the raw rows to unmarshalHeavyLoad, which
 * merges them into one publication per id with its work context attached.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultLoadAllIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportPublication;
import blackboard.platform.reporting.service.ReportPublicationDbLoader;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *  Implementation for ReportPublicationDbLoader interface
 *
 */
public class ReportPublicationDbLoaderImpl
extends DefaultLoadAllIdentifiableDbLoader<ReportPublication> implements ReportPublicationDbLoader
{
  private static final String REPORT_PUBLICATION_ALIAS = "rp";
  private static final String WORK_CONTEXT_INFO_ALIAS = "wci";

  /**
   * Constructor
   */
  public ReportPublicationDbLoaderImpl()
  {
    super(ReportPublicationMappingFactory.getMap());
  }

  /**
   * {@inheritDoc}
   */
  public List<ReportPublication> loadByReportId(Id reportId)
    throws KeyNotFoundException, PersistenceException
  {
    // Delegates with a null connection.
    return loadByReportId(reportId, null);
  }

  /**
   * {@inheritDoc}
   */
  public List<ReportPublication> loadByReportId(Id reportId, Connection connection)
    throws KeyNotFoundException, PersistenceException
  {
    SimpleJoinQuery query = new SimpleJoinQuery(ReportPublicationMappingFactory.getMap(), REPORT_PUBLICATION_ALIAS);
    // Inner join, so publications without a matching work-context-info row are not returned.
    query.addJoin(SimpleJoinQuery.JoinType.Inner, WorkContextInfoDbMapFactory.getMap(),
      WORK_CONTEXT_INFO_ALIAS, "id", "workContextId", true);

    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(ReportPublicationDef.REPORT_ID, reportId));

    QueryLoader<List<?>> loader = new QueryLoader<List<?>>();
    List<List<?>> results = loader.loadList(this, query, connection);

    return unmarshalHeavyLoad(results);
  }

  private List<ReportPublication> unmarshalHeavyLoad(List<List<?>> results)
  {
    // The list keeps first-seen order while the map detects repeats of the same publication id.
    List<ReportPublication> pubs = new ArrayList<ReportPublication>();
    Map<Id, ReportPublication> pubHash = new HashMap<Id, ReportPublication>();
    for (List<?> row : results)
    {
      ReportPublication currentPub = null;
      for (Object obj : row)
      {
        // Later rows for a known id switch to the instance already kept, so any attachment lands
        // on the object in the returned list.
        if (obj instanceof ReportPublication)
        {
          currentPub = (ReportPublication) obj;
          if (!pubHash.containsKey(currentPub.getId()))
          {
            pubs.add(currentPub);
            pubHash.put(currentPub.getId(), currentPub);
          }
          else
          {
            currentPub = pubHash.get(currentPub.getId());
          }
          continue;
        }

        if (obj instanceof WorkContextInfo)
        {
          // A work context is attached only to the publication read earlier in the same row, and
          // only if it has none yet, so the first one wins; e.g. rows [P1, W1], [P1, W2], [P2, W3]
          // give P1 with W1 and P2 with W3.
          if (currentPub == null || currentPub.getWorkContextInfo() != null)
          {
            // nothing to do
            continue;
          }
          currentPub.setWorkContextInfo((WorkContextInfo) obj);
        }
        // We are ignoring all other types.
      }
    }

    return pubs;
  }
}
