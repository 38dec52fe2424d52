/*
 * Prepares a batch operation covering a whole integration instead of one SIS object type. The
 * constructor gives the base processor no SIS type, and start runs a named external modification
 * query with the integration's id and the batch operation id.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.dataintegration.DataIntegration;

/**
 * Batch Processor that prepares the batch operation for the entire integration
 * rather than a single SIS object type.
 */
public class FullIntegrationBatchProcessor extends BaseFeedBatchProcessor
{
  public FullIntegrationBatchProcessor(DataIntegration dataIntegration)
  {
    super(null, dataIntegration);
  }

  @Override
  protected void start(String batchOpId)
  {
    try
    {
      // A PersistenceException from loading or running the query is rethrown unchecked, since
      // start declares no checked exceptions.
      ExternalModificationQuery q = ExternalQueryFactory.getInstance().loadModify("data_integration/batch_processor/prepare.batch.fullintegration");
      q.setValue("data_intgr_pk1", _dataIntegration.getId());
      q.setValue("batch_op_id", batchOpId);
      q.run();
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}
