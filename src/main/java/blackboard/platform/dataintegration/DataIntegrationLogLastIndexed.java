/*
 * Maps one row of data_intgr_log_index_log, a marker that pairs a log entry id with a date. The
 * log manager declares loadLastIndexedPk1 to fetch the marker and loadAfterLastIndexed, which
 * takes an id and a date of the same types.
 */
package blackboard.platform.dataintegration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table(DataIntegrationLogLastIndexed.DATA_TYPE_STR)
public class DataIntegrationLogLastIndexed extends AbstractIdentifiable{
	 
	public static final String DATA_TYPE_STR = "data_intgr_log_index_log";
	    
	public static final DataType DATA_TYPE = new DataType(
			DataIntegrationLogLastIndexed.class);
	
	/**
	 * This id refers to a DataIntegrationLogEntry row, not to an integration.
	 */
	@Column("last_index_pk1")
	@RefersTo(DataIntegrationLogEntry.class)	
    private Id _lastIndexPk1;
	 
	@Column("last_index_dt")
    private Calendar _lastIndexDate;
	
	public Id getLastIndexPk1() {
		return _lastIndexPk1;
	}

	public void setLastIndexPk1(Id lastIndexPk1) {
		this._lastIndexPk1 = lastIndexPk1;
	}

	public void setLastIndexDate(Calendar lastIndexDate) {
		_lastIndexDate = lastIndexDate;
	}
	public Calendar getLastIndexDate(){
		return _lastIndexDate;
	}
}
