package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.mapping.BatchProcessor;

/**
 * A BatchProcessor implementation that does nothing.
 */
public class NoOpBatchProcessor implements BatchProcessor
{

  /**
   * Used by the single-object persist and delete overloads, so completions there are discarded.
   */
  @Override
  public void handleProcessed(String sisObjectType, String batchUid)
  {
    // does nothing
  }

  @Override
  public void finish()
  {
    // does nothing
  }

  @Override
  public void cleanup()
  {
    // does nothing
  }

  @Override
  public boolean validateDataSource(Id dataSourceId) throws IllegalStateException
  {
    return true;
  }

  
}
