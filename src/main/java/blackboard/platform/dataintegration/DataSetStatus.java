/*
 * An XML-bindable snapshot of one data set's progress: the integration id, data set uid, first and
 * last entry dates, and completed, queued, error and warning counts. assignInfo fills it from a
 * stored DataIntegrationDataSetStatus, copying the counts and dates it holds. The error and
 * warning counts are not stored there, so they are recomputed from the data set's log entries on
 * each call.
 */
package blackboard.platform.dataintegration;

import blackboard.persist.Id;
import blackboard.platform.dataintegration.impl.DataIntegrationDataSetStatusManager;

import java.util.Calendar;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DataSetStatus 
{
	private Id _dataIntegrationId;
	private String _dataSetUid;
	
	/**
	 * Exposed as the start date through getStartDate and setStartDate.
	 */
	private Calendar _firstEntry;
	/**
	 * Exposed as the last entry date through getLastEntryDate and setLastEntryDate.
	 */
	private Calendar _lastEntry;
	 
	private int _completedCount;
	private int _queuedCount;
	private int _errorCount;
	private int _warningCount;
	
	public Id getDataIntegrationId() {
		return _dataIntegrationId;
	}
	
	@XmlElement
	public void setDataIntegrationId(Id dataIntegrationId) {
		_dataIntegrationId = dataIntegrationId;
	}

	@XmlElement
	public void setDataSetUid(String dataSetUid) {
		_dataSetUid = dataSetUid;
	}
	
	public String getDataSetUid() {
		return _dataSetUid;
	}
	
	public Calendar getStartDate() {
		return _firstEntry;
	}
	@XmlElement
	public void setStartDate(Calendar startDate) {
		_firstEntry = startDate;
	}
	public Calendar getLastEntryDate() {
		return _lastEntry;
	}
	@XmlElement
	public void setLastEntryDate(Calendar lastEntryDate) {
		_lastEntry = lastEntryDate;
	}
	public int getCompletedCount() {
		return _completedCount;
	}
	@XmlElement
	public void setCompletedCount(int completedCount) {
		_completedCount = completedCount;
	}
	public int getQueuedCount() {
		return _queuedCount;
	}
	@XmlElement
	public void setQueuedCount(int queuedCount) {
		_queuedCount = queuedCount;
	}
	public int getErrorCount() {
		return _errorCount;
	}
	@XmlElement
	public void setErrorCount(int errorCount) {
		_errorCount = errorCount;
	}
	public int getWarningCount() {
		return _warningCount;
	}
	@XmlElement
	public void setWarningCount(int warningCount) {
		_warningCount = warningCount;
	}
	
	/**
	 * 
	 * @param status object containing the information we are going to transfer to this status
	 */
	public void assignInfo(DataIntegrationDataSetStatus status) {
		this.setCompletedCount(status.getCompletedCount());
		this.setDataIntegrationId(status.getDataIntegrationId());
		// Must run before the log lookup below, which reads _dataSetUid from this object rather
		// than from the status argument.
		this.setDataSetUid(status.getDataSetUid());
		this.setQueuedCount(status.getQueuedCount());
	    this.setLastEntryDate(status.getLastEntryDate());
	    this.setStartDate(status.getStartDate());
	    
		int errCnt = 0;
		int warnCnt = 0;
			
		// Loads every log entry for the data set, so the cost grows with the size of the data
		// set's log.
		List<DataIntegrationLogEntry> list = DataIntegrationDataSetStatusManager.Factory.getInstance().loadLogsByDataSet(_dataSetUid);
		// Counts only exact ERROR and WARNING levels and ignores all other levels; for example,
		// entries ERROR, WARNING, ERROR, INFORMATION give errors 2 and warnings 1.
		for (DataIntegrationLogEntry entry : list) {
			if (entry.getLogLevel().equals(LogLevel.ERROR)) {
				errCnt++;
			} 
			else if (entry.getLogLevel().equals(LogLevel.WARNING)){
				warnCnt++;
			}
		}
		this.setErrorCount(errCnt);
		this.setWarningCount(warnCnt);		
	}
}
