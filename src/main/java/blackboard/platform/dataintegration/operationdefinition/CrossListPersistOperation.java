package blackboard.platform.dataintegration.operationdefinition;

import blackboard.data.SettableValue;
import blackboard.data.ValidationWarning;
import blackboard.platform.dataintegration.mapping.Attribute;
import blackboard.platform.log.Log;

import java.util.List;

/**
 * Data integration operation that links a child course to a parent course by their batch uids.
 */
public class CrossListPersistOperation
        extends BatchUIDOperation
{

    /** The operation handler for this operation. */
    private CrossListPersistOperationHandler _handler = new CrossListPersistOperationHandler();

    /**
     * Creates the operation.
     */
    public CrossListPersistOperation()
    {
        super(CrossListPersistOperation.class.getSimpleName());
    }

    /**
     * Attribute specifying the child course's batch uid.
     * 
     * @return The child course's batch uid.
     */
    public SettableValue<String> getChildBatchUid()
    {
        return _childBatchUid;
    }

    /**
     * Locked and marked as a dependency. It is required on insert and names the child course by
     * batch uid.
     */
    @Attribute(value = "childBatchUid", locked = true, dependency = true, requiredForInsert = true,
        bundle = "course", bundleKey = "props.batchuid.course.label")
    private SettableValue<String> _childBatchUid = new SettableValue<String>();

    /**
     * Attribute specifying the parent course's batch uid.
     * 
     * @return The parent course's batch uid.
     */
    public SettableValue<String> getParentBatchUid()
    {
        return _parentBatchUid;
    }

    /**
     * Uses the same settings and label key as childBatchUid, so both ends of the link must be
     * given on insert.
     */
    @Attribute(value = "parentBatchUid", locked = true, dependency = true, requiredForInsert = true,
        bundle = "course", bundleKey = "props.batchuid.course.label")
    private SettableValue<String> _parentBatchUid = new SettableValue<String>();

    /**
     * Attribute specifying the data source's batch uid.
     * 
     * @return The data source's batch uid.
     */
    @Override
    public SettableValue<String> getDataSourceBatchUid()
    {
        return _dataSourceBatchUid;
    }

    /**
     * Overrides the base getter. Required on insert.
     */
    @Attribute(value = "dataSourceBatchUid", requiredForInsert = true,
            bundle = "data_integration", bundleKey = "sis.field.data.source")
    private SettableValue<String> _dataSourceBatchUid = new SettableValue<String>();

    /**
     * Attribute specifying the row status.
     * 
     * @return The row status.
     */
    public SettableValue<Boolean> getRowStatus()
    {
        return _rowStatus;
    }

    /**
     * Not nullable. It may be left unset but may not be set to null.
     */
    @Attribute(value = "rowStatus", nullable = false, bundle = "data_integration",
        bundleKey = "sis.field.row.status")
    private SettableValue<Boolean> _rowStatus = new SettableValue<Boolean>();


    @Override
    public void execute(Log log)
    {
        _handler.handleOperation(this, log);
    }

    @Override
    public List<ValidationWarning> validate()
    {
        return _handler.validateOperation(this);
    }
}
