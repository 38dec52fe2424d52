/*
 * Deletes report-definition to work-context association rows through the generic identifiable
 * persister built on the association mapping.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.DeleteQuery;
import blackboard.platform.reporting.ReportDefContextAssociation;
import blackboard.platform.reporting.service.ReportDefContextAssociationDbPersister;

import java.sql.Connection;

/**
 * Implementation of database persister for ReportDefContextAssociation objects.
 *
 */
public class ReportDefContextAssociationDbPersisterImpl
    extends DefaultIdentifiableDbPersister<ReportDefContextAssociation>
    implements ReportDefContextAssociationDbPersister
{
  public ReportDefContextAssociationDbPersisterImpl()
  {
    super(ReportDefContextAssociationMappingFactory.getMap(), false);
  }

  /**
   * A convenience overload that passes null as the connection.
   */
  public void deleteByDefAndContext(Id reportDef, Id workContext)
      throws PersistenceException
  {
    deleteByDefAndContext(reportDef, workContext, null);
  }

  public void deleteByDefAndContext(Id reportDef, Id workContext, Connection conn)
      throws PersistenceException
  {
    DeleteQuery q = new DeleteQuery(ReportDefContextAssociationMappingFactory.getMap());
    // Both criteria are added to the same delete, so only rows matching this definition and this
    // context are removed. Links from the definition to other contexts stay.
    q.getCriteria().add(q.getCriteria().equal(ReportDefContextAssociationDef.REPORT_DEFINITION_ID,
                                              reportDef)) ;
    q.getCriteria().add(q.getCriteria().equal(ReportDefContextAssociationDef.WORK_CONTEXT_ID,
                                              workContext));
    // Runs the built DELETE through the base persister on the given connection.
    runQuery(q, conn);
  }
}
