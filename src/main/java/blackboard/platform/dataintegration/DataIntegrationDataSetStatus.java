/*
 * Maps one row of data_intgr_data_set_status, which holds the state of a single data set of one
 * integration. Each row records its first and last entry times and its completed and queued
 * counts. The annotations tie each field to a column and tie the integration id to a
 * DataIntegration record. DataIntegrationEndpointUtil loads these rows by data set uid and copies
 * them into its XML reply.
 */
package blackboard.platform.dataintegration;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.Calendar;

@Table(DataIntegrationDataSetStatus.DATA_TYPE_STR)
public class DataIntegrationDataSetStatus extends AbstractIdentifiable {

    public static final String DATA_TYPE_STR = "data_intgr_data_set_status";
    
    public static final DataType DATA_TYPE = new DataType(DataIntegrationDataSetStatus.class);
    
    @Column("data_intgr_pk1")
    @RefersTo(DataIntegration.class)
    private Id _dataIntegrationId;
    
    /**
     * The status endpoint looks rows up by this value taken from the request URL, not by primary
     * key.
     */
    @Column("data_set_uid")
    private String _dataSetUid;
    
    @Column("first_entry_dt")
    private Calendar _firstEntry;
    
    @Column("last_entry_dt")
    private Calendar _lastEntry;
    
    /**
     * Both counts are plain ints, so a new object starts at 0 rather than null.
     */
    @Column("completed_count")
    private int _completedCount;
    
    @Column("queued_count")
    private int _queuedCount;
    
    public Id getDataIntegrationId() {
        return _dataIntegrationId;
    }

    public void setDataIntegrationId(Id dataIntegrationId) {
        this._dataIntegrationId = dataIntegrationId;
    }
    
    public void setDataSetUid(String dataSetUid) {
        this._dataSetUid = dataSetUid;
    }

    public String getDataSetUid() {
        return _dataSetUid;
    }
    
    /**
     * The start-date accessors read and write _firstEntry, which is stored in first_entry_dt, and
     * no accessor carries the field's own name.
     */
    public Calendar getStartDate() {
        return _firstEntry;
    }

    public void setStartDate(Calendar startDate) {
        this._firstEntry = startDate;
    }
    
    public Calendar getLastEntryDate() {
        return _lastEntry;
    }

    public void setLastEntryDate(Calendar lastEntryDate) {
        _lastEntry = lastEntryDate;
    }
    
    public int getCompletedCount() {
        return _completedCount;
    }

    public void setCompletedCount(int completedCount) {
        _completedCount = completedCount;
    }
    
    public int getQueuedCount() {
        return _queuedCount;
    }

    public void setQueuedCount(int queuedCount) {
        _queuedCount = queuedCount;
    }
    
}
