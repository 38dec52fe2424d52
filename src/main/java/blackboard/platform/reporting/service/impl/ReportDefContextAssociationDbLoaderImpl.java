/*
 * Loads the work contexts a report definition is linked to. It joins work-context info to the
 * association table and filters on the definition id. Only direct links are supported. The
 * two-argument overload delegates with a null connection.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbLoader;
import blackboard.persist.impl.QueryLoader;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbLoader;
import blackboard.platform.workctx.WorkContextInfo;
import blackboard.platform.workctx.service.impl.WorkContextInfoDbMapFactory;

import java.sql.Connection;
import java.util.List;

/**
 * Implementation of database loader for ReportDefContextAssociation objects.
 *
 */
public class ReportDefContextAssociationDbLoaderImpl
    extends DefaultIdentifiableDbLoader<ReportDefContextAssociation>
    implements ReportDefContextAssociationDbLoader
{
  public ReportDefContextAssociationDbLoaderImpl()
  {
    super(ReportDefContextAssociationMappingFactory.getMap());
  }

  /**
   * @see ReportDefContextAssociationDbLoader#loadAssociationsByReportDef(Id, boolean, Connection).
   */
  public List<WorkContextInfo> loadAssociationsByReportDef(Id defId,
                                                           boolean includeChildren,
                                                           Connection conn)
      throws PersistenceException
  {
    // Checked before any query is built, so callers must pass false to get a result.
    if (includeChildren)
    {
      // Any request for the full hierarchy fails immediately.
      throw new UnsupportedOperationException("Loading the full hierarchy not currently supported");
    }

    // The query is rooted at work-context info rather than the loader's own association map, so
    // the list holds WorkContextInfo objects and not associations.
    SimpleJoinQuery q = new SimpleJoinQuery(WorkContextInfoDbMapFactory.getMap(), "w");
    // This matches the QueryLoader<WorkContextInfo> below, which yields one typed object per
    // result.
    q.setSingleObject(true);
    // An inner join where association.workContextId equals w.id, so contexts with no association
    // row drop out.
    SimpleJoinQuery.Join assoc = q.addJoin(SimpleJoinQuery.JoinType.Inner,
                                           ReportDefContextAssociationMappingFactory.getMap(), "a",
                                           "workContextId", "id", false);

    // The definition filter sits in the join's criteria. With an inner join this keeps only
    // contexts linked to defId.
    assoc.getCriteria().add(assoc.getCriteria().equal(ReportDefContextAssociationDef.
                                                          REPORT_DEFINITION_ID,
                                                      defId));

    return new QueryLoader<WorkContextInfo>().loadList(this, q, conn);
  }

  /**
   * @see ReportDefContextAssociationDbLoader#loadAssociationsByReportDef(Id, boolean).
   */

  public List<WorkContextInfo> loadAssociationsByReportDef(Id defId, boolean includeChildren)
      throws PersistenceException
  {
    return loadAssociationsByReportDef(defId, includeChildren, null);
  }
}
