/*
 * Maps one row of data_intgr_log_counts, which holds per-level counters (debug, info, warning,
 * error) for one integration. Each row also holds the times of the last clear and the last entry.
 * DataIntegrationLogManager declares getLogCountsByDataIntegrationId to load these rows and
 * clearDataIntegrationCounts for the same integration id.
 */
package blackboard.platform.dataintegration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table(DataIntegrationLogCounts.DATA_TYPE_STR)
public class DataIntegrationLogCounts extends AbstractIdentifiable {

	public static final String DATA_TYPE_STR = "data_intgr_log_counts";

	public static final DataType DATA_TYPE = new DataType(
			DataIntegrationLogCounts.class);

	/**
	 * The integration id is the link to DataIntegration, so the manager methods select and clear
	 * rows by this value.
	 */
	@Column("data_intgr_pk1")
	@RefersTo(DataIntegration.class)
	private Id _dataIntegrationId;

	@Column("debug_count")
	private int _debugCount;
	
	@Column("info_count")
	private int _infoCount;
	
	/**
	 * The field and its accessors say "warning" while the column is warn_count.
	 */
	@Column("warn_count")
	private int _warningCount;
	
	@Column("error_count")
	private int _errorCount;

	/**
	 * Both dates are Calendar objects kept by reference, so a caller that later changes the
	 * instance it passed in also changes this object.
	 */
	@Column("last_clear_dt")
	private Calendar _lastClear;

    @Column("last_entry_dt")
    private Calendar _lastEntry;

	public Id getDataIntegrationId() {
		return _dataIntegrationId;
	}

	public void setDataIntegrationId(Id dataIntegrationId) {
		this._dataIntegrationId = dataIntegrationId;
	}

	public int getDebugCount() {
		return _debugCount;
	}
	
	public void setDebugCount(int debugCount) {
		_debugCount = debugCount;
	}
	
	public int getInfoCount() {
		return _infoCount;
	}

	public void setInfoCount(int infoCount) {
		_infoCount = infoCount;
	}

	public int getWarningCount() {
		return _warningCount;
	}

	public void setWarningCount(int warningCount) {
		_warningCount = warningCount;
	}

	public int getErrorCount() {
		return _errorCount;
	}
	
	public void setErrorCount(int errorCount) {
		_errorCount = errorCount;
	}

	public Calendar getLastClear() {
		return _lastClear;
	}

	public void setLastClear(Calendar lastClear) {
		_lastClear = lastClear;
	}
	
    public Calendar getLastEntry() {
		return _lastEntry;
	}

	public void setLastEntry(Calendar lastEntry) {
		_lastEntry = lastEntry;
	}
}
