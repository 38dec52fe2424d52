package blackboard.platform.dataintegration.mapping.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.datasource.DataSourceManagerFactory;

/**
 * Legacy (snapshot) form of the SingleSISObjectTypeBatchProcessor: only objects of the integration's own
 * data source are accepted, and the batch queries are the legacy ones.
 */
public class SingleSISObjectTypeLegacyBatchProcessor extends SingleSISObjectTypeBatchProcessor
{
  public SingleSISObjectTypeLegacyBatchProcessor(String sisObjectType, DataIntegration di)
  {
    super(sisObjectType, di);
  }

  /**
   * @throws RuntimeException if the integration has no data source batch uid
   */
  @Override
  public boolean validateDataSource(Id dataSourceId) throws IllegalStateException
  {
    enforceDataIntegrationBatchUidSet(null);
    try
    {
      return DataSourceManagerFactory.getInstance().getDataSourceId(_dataIntegration.getDataSourceBatchUid())
          .equals(dataSourceId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  @Override
  protected String appendBatchQuerySuffix(String sqlSprocName)
  {
    return sqlSprocName + ".legacy";
  }
}
