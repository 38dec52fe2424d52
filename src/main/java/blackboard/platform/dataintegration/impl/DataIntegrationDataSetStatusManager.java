package blackboard.platform.dataintegration.impl;

import blackboard.base.IFactory;
import blackboard.base.SingletonFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.dataintegration.DataIntegrationDataSetStatus;
import blackboard.platform.dataintegration.DataIntegrationLogEntry;
import blackboard.platform.dataintegration.LogLevel;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The shared instance is obtained through Factory, and the DAOs are fields of that instance.
 */
public class DataIntegrationDataSetStatusManager {
	public static final IFactory<DataIntegrationDataSetStatusManager> Factory = SingletonFactory
	.getFactory(new DataIntegrationDataSetStatusManager());
	
	protected DataIntegrationLogDAO _dilDAO = new DataIntegrationLogDAO();
	private DataIntegrationDataSetStatusDAO _didssDAO = new DataIntegrationDataSetStatusDAO();
	
	/**
	 * Creates a {@code DataIntegrationDataSetStatus} entry if none exists yet
	 * @param dataIntegrationId
	 * @param dataSetUid
	 */
	public void initializeDataSetStatus(Id dataIntegrationId, String dataSetUid) {
		// A null or empty uid stores nothing, since the uid is the lookup key.
		if (StringUtil.isEmpty(dataSetUid)) {
			return;
		}
		try {
			//try to load first -- always completed 0 and queued 0 if loading a new status
			DataIntegrationDataSetStatus dds = loadDataSetStatus(dataSetUid);
			// Covers a load that returns null instead of throwing. Both paths create the status
			// with zero completed and queued counts.
			if(null == dds) {
				saveDataSetStatus(dataIntegrationId, dataSetUid, 0, 0);
			}
		} catch (KeyNotFoundException e) {
			saveDataSetStatus(dataIntegrationId, dataSetUid, 0, 0);
		}
	}

	/**
	 * Store information regarding a dataSet
	 * 
	 * 
	 * @param dataIntegrationId
	 *            the id of the integration
	 * @param dataSetUid
	 *            the uid that identifies the DataSet
	 * @param completedCount
	 *            number of completed items for the dataset
	 * @param queuedCount
	 *            number of waiting items for the dataset
	 */
	public void saveDataSetStatus(Id dataIntegrationId, String dataSetUid,
			int completedCount, int queuedCount) {
		// Upserts by uid. An existing row keeps its start date and gets the given counts, while a
		// new row gets the current time as its start date.
		DataIntegrationDataSetStatus status = null;
		try {
			status = _didssDAO.loadDataSetStatusByUid(dataSetUid);
		} catch (KeyNotFoundException e) {
			status = new DataIntegrationDataSetStatus();
			status.setStartDate(Calendar.getInstance());
		}

		status.setDataIntegrationId(dataIntegrationId);
		status.setCompletedCount(completedCount);
		status.setDataSetUid(dataSetUid);
		status.setQueuedCount(queuedCount);

		// The last entry date is set to the current time on every save.
		status.setLastEntryDate(Calendar.getInstance());

		_didssDAO.persist(status);
	}

	/**
	 * Gets the status for a dataSet
	 * 
	 * 
	 * @param dataSetUid
	 * @return DataIntegrationDataSetStatus - may be null
	 */
	public DataIntegrationDataSetStatus loadDataSetStatus(String dataSetUid) throws KeyNotFoundException {
		// A missing uid is reported by the DAO as KeyNotFoundException.
		return _didssDAO.loadDataSetStatusByUid(dataSetUid);
	}

	/**
	 * Return a list of all the log entries for the given data set
	 * 
	 * @param dataSetUid
	 * @return List<DataIntegrationLogEntry>
	 */
	public List<DataIntegrationLogEntry> loadLogsByDataSet(String dataSetUid) {
		return _dilDAO.loadByDataSetUid(dataSetUid);
	}
	
	/**
	 * Return a list of all the log entries for the given data set filtering out all levels less than warning (remove debug and info)
	 * 
	 * @param dataSetUid
	 * @return List<DataIntegrationLogEntry>
	 */
	public List<DataIntegrationLogEntry> loadLogsByDataSetOnlyErrorWarning(
			String dataSetUid) {
		List<DataIntegrationLogEntry> list = new ArrayList<DataIntegrationLogEntry>();
		List<DataIntegrationLogEntry> logs = loadLogsByDataSet(dataSetUid);
		for (DataIntegrationLogEntry log : logs) {
			// Relies on LogLevel's declaration order, so WARNING and every level declared after it
			// are kept.
			if (log.getLogLevel().compareTo(LogLevel.WARNING) >= 0)
				list.add(log);
		}
		return list;
	}
}
