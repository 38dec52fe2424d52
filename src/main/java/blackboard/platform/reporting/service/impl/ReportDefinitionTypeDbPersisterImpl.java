/*
 * Stores ReportDefinitionType rows through the shared map of ReportDefinitionTypeMappingFactory,
 * and can delete every type of one report definition at once.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DefaultIdentifiableDbPersister;
import blackboard.persist.impl.DeleteQuery;
import blackboard.platform.reporting.service.ReportDefinitionTypeDbPersister;

import java.sql.Connection;

/**
 * Implementation of database persister for the report types of report definitions.
 *
 */
public class ReportDefinitionTypeDbPersisterImpl
    extends DefaultIdentifiableDbPersister<ReportDefinitionType>
    implements ReportDefinitionTypeDbPersister
{
  public ReportDefinitionTypeDbPersisterImpl()
  {
    super(ReportDefinitionTypeMappingFactory.getMap(), false);
  }

  public void deleteAllTypesByResourceDefinition(final Id defId, final Connection db)
      throws KeyNotFoundException, PersistenceException
  {
    DeleteQuery q = new DeleteQuery(ReportDefinitionTypeMappingFactory.getMap());
    // The criterion names the property reportDefinitionId, which the map ties to column
    // report_def_pk1. Every matching row is deleted, and a definition without types matches none.
    q.getCriteria().add(q.getCriteria().equal("reportDefinitionId", defId));
    runQuery(q, db);
  }
}
