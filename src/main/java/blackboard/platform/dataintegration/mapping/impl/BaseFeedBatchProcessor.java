package blackboard.platform.dataintegration.mapping.impl;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.RowHandler;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.external.ExternalModificationQuery;
import blackboard.persist.impl.external.ExternalQueryFactory;
import blackboard.persist.impl.external.ExternalSelectQuery;
import blackboard.platform.dataintegration.DataIntegration;
import blackboard.platform.dataintegration.DataIntegrationLogFactory;
import blackboard.platform.dataintegration.mapping.BatchProcessor;
import blackboard.platform.dataintegration.mapping.DataIntegrationMappingException;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManager;
import blackboard.platform.dataintegration.mapping.DataIntegrationObjectMappingManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.Log;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Sets up the BatchProcessor with a base implementation supplying the utility methods required 
 * to support batch operations.  
 *
 */
public abstract class BaseFeedBatchProcessor implements BatchProcessor
{
	protected String _sisObjectType;
	protected DataIntegration _dataIntegration;
	protected String _batchOpUid;

	/**
	 * Creates a batch processor for the sisObjectType using the specified DataIntegration object
	 * which is valid for the duration of the feed operation.
	 *  
	 * @param sisObjectType
	 * @param dataIntegration
	 */
	public BaseFeedBatchProcessor(String sisObjectType, DataIntegration dataIntegration)
	{
		// Defaults to auto-start, so start is called during construction.
		this(sisObjectType, dataIntegration, true);
	}

	/**
	 * Creates a batch processor for the sisObjectType using the specified DataIntegration object
	 * that may be valid for the duration of the feed operation.  If isAutoStart is true, the start
	 * method is called on the batch processor.
	 * 
	 * @param sisObjectType
	 * @param dataIntegration
	 * @param isAutoStart
	 */
	public BaseFeedBatchProcessor(String sisObjectType, DataIntegration dataIntegration, boolean isAutoStart)
	{
		_sisObjectType = sisObjectType;
		_dataIntegration = dataIntegration;
		// A new uid is generated for every instance, so each processor covers exactly one feed
		// operation; finish and cleanup both select by this value.
		_batchOpUid = UuidFactory.createUuid();

		// start runs inside the superclass constructor, before any subclass field initializers or
		// constructor body, so a subclass start must not rely on its own instance fields.
		if(isAutoStart){
			start(_batchOpUid);
		}
	}

	/**
	 * Each instance of the batch processor will be valid only for a single feed operation.  
	 * The start method should mark a record in the database that identifies the batchUid and 
	 * it should perform any other necessary allocations. 
	 * 
	 * @param batchUid the uid uniquely identifying this batch operation.
	 */
	protected abstract void start(String batchUid);

	/**
	 * The base accepts every data source and never throws; subclasses override this to restrict.
	 */
	@Override
	public boolean validateDataSource(Id dataSourceId) throws IllegalStateException
	{
		return true;
	}
	
	/**
	 * Verifies that the Data Source Batch Uid has been set into the Data Integration POJO.  If it
	 * has not, a runtime exception will be thrown.
	 * @param errorMsg 
	 */
	protected void enforceDataIntegrationBatchUidSet(String errorMsg){
		//if the datasource batchuid is not set, throw an error as the concrete implementation has
		//not set a value.
		if (StringUtil.isEmpty(_dataIntegration.getDataSourceBatchUid()))
		{
			// A caller-supplied message takes precedence over the bundled default text.
			if(StringUtil.notEmpty(errorMsg)){
				throw new RuntimeException(errorMsg);
			}else{
			    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("data_integration");
				throw new RuntimeException(bundle.getString("di.error.batchProcessor.noBatchUid"));
			}
		}
	}
	
	/**
	 * Subclasses can override this method to append other verbs to the query
	 * verb in order to change the behavior of the process.
	 * 
	 * @param sqlSprocName
	 * @return sqlSprocName without changes.
	 */
	protected String appendBatchQuerySuffix(String sqlSprocName){
		return sqlSprocName;
	}
	
	/**
	 * Returns the row handler used during the process of finishing up a feed operation.
	 * 
	 * @return an implementation of RowHandler that will remove those objects that weren't present
	 *                 in the feed.
	 */
	protected RowHandler getFinishRowHandler()
	{
		final DataIntegrationObjectMappingManager mappingManager = DataIntegrationObjectMappingManagerFactory
				.getInstance();
		final Log log = DataIntegrationLogFactory
				.getInstanceByDataIntegration(_dataIntegration);
		return new RowHandler()
		{
			@Override
			public Object processRow(SelectQuery query, ResultSet rst) throws SQLException, PersistenceException
			{
				// The untouched-mappings query must return these two columns for each row.
				final String sisObjectType = DbUtil.getString(rst, "sis_object_type");
				final String batchUid = DbUtil.getString(rst, "batch_uid");

				// Failures are handled per row so that one bad object does not stop removal of the
				// remaining rows. Mapping exceptions are dropped silently and anything else is
				// logged.
				try
				{
					mappingManager.deleteSISObject(sisObjectType, batchUid, _dataIntegration);
				}
				catch (DataIntegrationMappingException error)
				{
					// mapping errors are ignored here
				}
				catch (Exception error)
				{
					log.logError(String.format("Unexpected error removing sis object: [%s, %s]", sisObjectType, batchUid),
							error);
				}

				// Nothing is collected from the rows; this handler only deletes.
				return null;
			}
		};
	}

	@Override
	public void handleProcessed(final String sisObjectType, final String batchUid)
	{
		try
		{
			// We need to remove the mapping from the batch process
			ExternalModificationQuery query = ExternalQueryFactory
					.getInstance().loadModify(appendBatchQuerySuffix("data_integration/batch_processor/handle.processed"));
			// The processed mapping is identified by object type and batch uid, scoped to this
			// data integration's id.
			query.setValue("sis_object_type", sisObjectType);
			query.setValue("batch_uid", batchUid);
			query.setValue("data_intgr_pk1", _dataIntegration.getId());
			query.run();
		}
		catch (PersistenceException exception)
		{
			throw new PersistenceRuntimeException(exception);
		}
	}

	@Override
	public void finish()
	{
		try
		{
			// Aggregation starts before the header is set so the removal messages are grouped
			// under it; the finally block always closes it, even if the query fails.
			DataIntegrationLogFactory.startAggregating(_dataIntegration);

			DataIntegrationLogFactory.getAggregatingLogger(_dataIntegration).setMessageHeader(
					"Removing objects not present in feed.");

			// load the sis object mappings this batch process didn't touch
			// and remove their sis objects
			ExternalSelectQuery query = ExternalQueryFactory
					.getInstance().loadSelect(appendBatchQuerySuffix("data_integration/batch_processor/load.batch.untouched.mappings"));
			// Selects by this processor's batch op uid, not by the data integration's data source
			// batch uid.
			query.setValue("batch_op_id", _batchOpUid);
			query.setRowHandler(getFinishRowHandler());
			query.run();
		}
		catch (PersistenceException exception)
		{
			// Checked persistence errors are rethrown unchecked, because these overrides declare
			// no checked exceptions.
			throw new PersistenceRuntimeException(exception);
		}
		finally
		{
			DataIntegrationLogFactory.finishAggregating(_dataIntegration, true);
		}
	}

	@Override
	public void cleanup()
	{
		try
		{
			ExternalModificationQuery query = ExternalQueryFactory
					.getInstance().loadModify(appendBatchQuerySuffix("data_integration/batch_processor/cleanup.batch"));
			// Removes the batch records keyed by this instance's batch op uid; call it after
			// finish, because finish selects by the same uid.
			query.setValue("batch_op_id", _batchOpUid);
			query.run();
		}
		catch (PersistenceException exception)
		{
			throw new PersistenceRuntimeException(exception);
		}
	}
}
