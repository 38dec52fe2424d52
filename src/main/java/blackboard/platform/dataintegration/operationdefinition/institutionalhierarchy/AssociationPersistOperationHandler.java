/*
 * Shared base for association persist handlers that decides which data source id an association is
 * stored under. It uses the operation's data source and replacement data source batch uids
 * together with whether the association already exists.
 */
package blackboard.platform.dataintegration.operationdefinition.institutionalhierarchy;

import blackboard.persist.Id;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.dataintegration.operationdefinition.BaseOperationHandler;
import blackboard.platform.dataintegration.operationdefinition.BatchUIDOperation;
import blackboard.platform.dataintegration.operationdefinition.OperationHandlerUtil;
import blackboard.platform.datasource.DataSourceManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;

public abstract class AssociationPersistOperationHandler<T extends BatchUIDOperation> extends BaseOperationHandler<T>
{
   /**
    * A null batchUid means the association is new. A new association takes the data source named
    * by dataSourceBatchUid, while an existing one takes only the replacement data source. For
    * example, an existing association without a replacement set leaves dsId null and throws
    * IllegalStateException. With a replacement set but no existing association, the replacement
    * source is removed, and dsId keeps the value from dataSourceBatchUid.
    */
   protected Id setDataSourceId( String batchUid, BatchUIDOperation op ) throws Exception
   {
      //If no batchUid exists yet and dataSourceBatchUid is set
      Id dsId = null;
      if ( null == batchUid && op.getDataSourceBatchUid().isSet() )
      {
         Id ds = OperationHandlerUtil.getDataSourceId( op.getDataSourceBatchUid().get() );
         dsId = ds;
      }

      if ( op.getReplacementDataSourceBatchUid().isSet() )
      {
         Id ds = OperationHandlerUtil.getDataSourceId( op.getReplacementDataSourceBatchUid().get() );

         if ( null == batchUid )
         {
            try
            {
               // A failed removal is ignored, and the data source chosen earlier still decides the
               // result.
               DataSourceManagerFactory.getInstance().removeDataSource( ds );
            }
            catch ( PersistenceRuntimeException pre )
            {
               // Data Source could not be removed or doesn't exist --- Just proceed
            }

         }
         else
            dsId = ds;
      }

      //Data source ID is not valid
      if ( !Id.isValid( dsId ) )
      {
         // The message comes from the data_integration bundle. Callers such as the course handler
         // log this exception's message as a warning.
         BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle( "data_integration" );
         throw new IllegalStateException( bundle.getString( "di.error.dataSource.isSet" ) );
      }

      return dsId;
   }
}
