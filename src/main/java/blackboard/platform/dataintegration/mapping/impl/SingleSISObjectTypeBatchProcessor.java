/*
 * Limits feed batch handling to one SIS object type, using the _sisObjectType and _dataIntegration
 * fields inherited from the base processor. start runs an external modification query bound to
 * that type, the integration's id and the batch operation id, and handleProcessed passes only
 * matching items on to the base class.
 */
package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.platform.dataintegration.DataIntegration;

public class SingleSISObjectTypeBatchProcessor extends BaseFeedBatchProcessor
{
  public SingleSISObjectTypeBatchProcessor(String sisObjectType, DataIntegration di)
  {
    super(sisObjectType, di);
  }

  @Override
  protected void start(String batchOpId)
  {
    try
    {
      ExternalModificationQuery q = ExternalQueryFactory.getInstance().loadModify("data_integration/batch_processor/prepare.batch.singletype");
      q.setValue("sis_object_type", _sisObjectType);
      q.setValue("data_intgr_pk1", _dataIntegration.getId());
      q.setValue("batch_op_id", batchOpId);

      q.run();
    }catch(PersistenceException e)
    {
      // A persistence failure reaches callers as an unchecked exception.
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  public void handleProcessed(String sisObjectType, String batchUid)
  {
    // only items of this processor's SIS object type are tracked
    if(_sisObjectType.equals(sisObjectType))
    {
      super.handleProcessed(sisObjectType, batchUid);
    }
  }
}
