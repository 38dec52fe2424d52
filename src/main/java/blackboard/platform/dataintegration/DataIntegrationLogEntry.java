/*
 * Maps one row of data_intgr_log, a single message logged for a data integration with its date,
 * level and a data set uid. The log manager declares the saving, searching, counting and purging
 * of these rows. getTruncatedLogMessage gives a form of the message cut to 75 characters.
 */
package blackboard.platform.dataintegration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.util.StringUtil;

import java.util.Calendar;

@Table(DataIntegrationLogEntry.DATA_TYPE_STR)
@SuppressWarnings("serial")
public class DataIntegrationLogEntry extends AbstractIdentifiable {
	
	public static final String DATA_TYPE_STR = "data_intgr_log";
	
	public static final DataType DATA_TYPE = new DataType(
			DataIntegrationLogEntry.class);

	@Column("log_date")
	private Calendar _logDate;
	
	@Column("data_intgr_pk1")
	@RefersTo(DataIntegration.class)
	private Id _dataIntegrationId;
	
	/**
	 * The level is held as the LogLevel enum, the same type the manager's search methods accept as
	 * enumLevel.
	 */
	@Column("log_level")
	private LogLevel _logLevel;
	
	/**
	 * This is the only string column flagged multiByte in its mapping.
	 */
	@Column(value = "log_message", multiByte = true)
	private String _logMessage;
	
	/**
	 * The manager's search and searchCount methods can filter on this value.
	 */
	@Column("data_set_uid")
	private String _dataSetUid;

	public Calendar getLogDate() {
		return _logDate;
	}

	public void setLogDate(Calendar logDate) {
		this._logDate = logDate;
	}

	public Id getDataIntegrationId() {
		return _dataIntegrationId;
	}

	public void setDataIntegrationId(Id dataIntegrationId) {
		this._dataIntegrationId = dataIntegrationId;
	}

	public LogLevel getLogLevel() {
		return _logLevel;
	}

	public void setLogLevel(LogLevel logLevel) {
		this._logLevel = logLevel;
	}

	public String getLogMessage() {
		return _logMessage;
	}

	public void setLogMessage(String logMessage) {
		this._logMessage = logMessage;
	}
	
	/**
	 * StringUtil.truncate is applied on each call, and the stored message stays whole.
	 */
	public String getTruncatedLogMessage() {
		return StringUtil.truncate(_logMessage, 75);
	}
	
	public void setDataSetUid(String dataSetUid){
		_dataSetUid = dataSetUid;
	}
	
	public String getDataSetUid(){
		return _dataSetUid;
	}
}
